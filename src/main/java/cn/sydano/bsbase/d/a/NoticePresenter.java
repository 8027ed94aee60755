/*
 * Presenter that keeps the NoticeView it is given and builds its own NoticeServiceImpl in the
 * constructor, declaring nothing else.
 */
package cn.sydano.bsbase.d.a;

import cn.sydano.bsbase.d.NoticeContract;
import cn.sydano.bsbase.d.NoticeService;

public class NoticePresenter implements NoticeContract {

    private NoticeService service;
    private NoticeView view;
    public NoticePresenter(NoticeView view)
    {
        this.view = view;
        service = new NoticeServiceImpl();
    }
}
