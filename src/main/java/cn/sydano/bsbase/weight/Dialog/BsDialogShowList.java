/*
 * Presents a list of express-company entries in a dialog that runs in one of two modes. The
 * constructor stores the list, the activity and a mode flag, and onCreate inflates the layout.
 * initView then shows or hides the extra row and title for the chosen mode, builds an
 * ExpressAdapter over the list and wires the clicks. Clicks on tv_benci, tv_all and list items
 * read their listeners only when they happen, so those setters work before or after showing.
 * setExpTitle and setData touch views and the adapter, which exist only after onCreate.
 */
package cn.sydano.bsbase.weight.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydano.bsbase.R;
import cn.sydano.bsbase.adapter.ExpressAdapter;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.model.ExpressYzInfo;
import cn.sydano.bsbase.utils.LogUtils;

import java.util.ArrayList;

public class BsDialogShowList extends Dialog {
    private ArrayList<ExpressYzInfo.ExpArrayBean> mList;
    private RecyclerView rc_list;
    private TextView tv_exp_a, tv_title, tv_benci, tv_all;
    private LinearLayout ll_hulue;
    private String mTitle;
    private BaseActivity mContext;
    private OnBsCancelListener mOnCancelListener;
    private OnHuLueListener mOnBenciListener;
    private OnHuLueListener mOnAllListener;
    private ExpressAdapter.OnExpressItemListener mOnItemClickListener;
    private ExpressAdapter adapter;
    /**
     * With showTitle true, ll_hulue and tv_title are shown and the prompt asks whether to replace
     * the courier. With false, both are hidden and the prompt asks the user to pick a courier.
     */
    private boolean showTitle = false;

    public BsDialogShowList(BaseActivity context,ArrayList<ExpressYzInfo.ExpArrayBean> list,boolean isShowTitle){
        super(context);
        showTitle = isShowTitle;
        mList = list;
        mContext = context;
    }

    /**
     * tv_title is found only in initView, so this must be called after the dialog has been shown.
     * The parameter shadows the field, and only the view receives the text.
     */
    public void setExpTitle(String mTitle) {
         tv_title.setText(mTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list_layout);
        initView();
    }

    private void initView(){
        rc_list = (RecyclerView)findViewById(R.id.rc_list);
        tv_exp_a = (TextView)findViewById(R.id.tv_exp_a);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_benci = (TextView)findViewById(R.id.tv_benci);
        tv_all = (TextView)findViewById(R.id.tv_all);
        ll_hulue = (LinearLayout)findViewById(R.id.ll_hulue);
        if(showTitle){
            ll_hulue.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.VISIBLE);
            tv_exp_a.setText("是否替换为系统识别快递？");
        }else {
            ll_hulue.setVisibility(View.GONE);
            tv_title.setVisibility(View.GONE);
            tv_exp_a.setText("请选择快递公司:");
        }
        // mList must not be null: size() is called on it here, before the adapter is built.
        LogUtils.debug("size","size:"+mList.size());
        adapter = new ExpressAdapter(mContext,mList);
        rc_list.setAdapter(adapter);
        rc_list.setLayoutManager(new LinearLayoutManager(mContext));
        // initClick registers a listener on the adapter, so it must run after the adapter is
        // created above.
        initClick();
    }
    /**
     * Hands the adapter the same list reference stored by the constructor, so callers change that
     * list in place and then call this to redraw. Before onCreate the adapter is null.
     */
    public void setData(){
        adapter.setExpArrays(mList);
        adapter.refresh();
    }
    private void initClick(){
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button checks for its listener when clicked, so a tap does nothing until
                // the matching setter has been called.
                if(mOnAllListener!=null){
                    mOnAllListener.onHuLue();
                }
            }
        });
        tv_benci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnBenciListener!=null){
                    mOnBenciListener.onHuLue();
                }
            }
        });
        // Item clicks go through this wrapper, so setOnItemClickListener also works after the
        // adapter exists.
        adapter.setListener(new ExpressAdapter.OnExpressItemListener() {
            @Override
            public void onItem(ExpressYzInfo.ExpArrayBean bean) {
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onItem(bean);
                }
            }
        });
    }
    public void setOnBenciListener(OnHuLueListener onBenciListener){
        mOnBenciListener = onBenciListener;
    }
    public void setOnAllListener(OnHuLueListener onAllListener){
        mOnAllListener = onAllListener;
    }

    public void setOnBsCancelListener(OnBsCancelListener onCancelListener){
        mOnCancelListener = onCancelListener;
    }
    public void setOnItemClickListener(ExpressAdapter.OnExpressItemListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }
    public interface OnBsCancelListener {
        void onCancel();
    }
    public interface OnHuLueListener{
        void onHuLue();
    }
}
