/*
 * Generic callback that receives one value of type T through accept.
 */
package cn.sydano.bsbase.callback;

public interface ValueCallback<T> {
	 void accept(T value);
}
