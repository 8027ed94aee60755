/*
 * A deprecated activity registered under an ARouter path. It supplies the fragment_home layout,
 * and initViews sets up nothing, so none of its fields are read or written by the code shown.
 */
package cn.sydano.bsindex.activity;

import cn.sydano.bsbase.model.OrderList;
import cn.sydano.bsindex.R;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;

@Deprecated
@Route(path = "/bsindex/activity/nonotification")
public class NONotificationActivity extends BaseIndexActivity {
    private ArrayList<OrderList> orders = new ArrayList<>();

    private ArrayList<OrderList> selectedOrders = new ArrayList<>();

    private boolean pendingLoad = false;

    private boolean pendingRefresh = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews() {

    }

}
