/*
 * Keeps a value through a SoftReference, which the garbage collector may clear under memory
 * pressure. ref stays null until set is called.
 */
package cn.sydano.bsbase;

import java.lang.ref.SoftReference;

public class SoftReferenceHolder<V> implements ValueHolder<V> {

    protected SoftReference<V> ref;

    @Override
    public void set(V value) {
        ref = new SoftReference<>(value);
    }

    @Override
    public void clear() {
        ref.clear();
    }

}
