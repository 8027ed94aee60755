/*
 * Shows a caller-supplied list of back-reason entries in a plain dialog. The constructor keeps the
 * list reference, and when the dialog is first created it inflates its layout, binds a vertical
 * RecyclerView to a BackReasonAdapter over that same list, and passes on any selection listener
 * already stored.
 */
package cn.sydano.bsbase.weight.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.sydano.bsbase.R;
import cn.sydano.bsbase.adapter.BackReasonAdapter;
import cn.sydano.bsbase.model.BackReasonResp;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 一个简单的列表
 */
public class BsBackReasonListDialog extends Dialog {
    private Context mContext;
    /**
     * The empty list here is always replaced by the constructor argument, so the adapter works on
     * the caller's own list reference.
     */
    private List<BackReasonResp.BackReasonInfo> mBackReasonList = new ArrayList<>();
    private BackReasonAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private BackReasonAdapter.OnReasonSelectListener mOnBackReasonItemListener;

    public BsBackReasonListDialog(Context context, List<BackReasonResp.BackReasonInfo> backReasonList) {
        super(context);
        mContext = context;
        mBackReasonList = backReasonList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById only finds rc_list once the
        // content view exists.
        setContentView(R.layout.dialog_bakreason_list);
        initView();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rc_list);
        mAdapter = new BackReasonAdapter(mContext, mBackReasonList);
        // The listener reaches the adapter only here, so setOnBackReasonItemListener must be
        // called before the dialog is first shown. Setting it later never reaches the list.
        if(mOnBackReasonItemListener!=null){
            mAdapter.setListener(mOnBackReasonItemListener);
        }
        // LinearLayoutManager with only a context lays rows out vertically, one reason per row.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
    }
    public void setOnBackReasonItemListener(BackReasonAdapter.OnReasonSelectListener onBackReasonItemListener){
        mOnBackReasonItemListener = onBackReasonItemListener;
    }

}
