/*
 * Contract for a holder whose value is stored by set and dropped by clear.
 */
package cn.sydano.bsbase;

public interface ValueHolder<V> {

    void set(V value);

    void clear();

}
