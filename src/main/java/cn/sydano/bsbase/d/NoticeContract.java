/*
 * Empty marker interface; NoticePresenter implements it, and it declares no methods.
 */
package cn.sydano.bsbase.d;

public interface NoticeContract {
}
