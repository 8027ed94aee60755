/*
 * Empty view interface that NoticePresenter receives and stores; it declares no methods.
 */
package cn.sydano.bsbase.d.a;

public interface NoticeView {
}
