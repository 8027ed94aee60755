/*
 * Receives each item, the failure, and completion from ApiFactory.setObservable.
 */
package cn.sydano.bsbase.http.callback;

public interface RxCallback<T> {

    void onNext(T value);

    void onError(Throwable throwable);

    void onComplete();
}
