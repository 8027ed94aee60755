/*
 * Shows a text message with cancel and OK buttons in a dialog as wide as the screen. The
 * constructor stores the text and widens the window. onCreate inflates the layout, stops outside
 * touches from cancelling, sets the text and wires both buttons to whichever listener is set when
 * they are clicked. Neither button dismisses the dialog itself, so the listeners decide whether to
 * call dismiss.
 */
package cn.sydano.bsbase.weight.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sydano.bsbase.R;
import cn.sydano.bsbase.core.BaseActivity;

public class BsDialogShowTxt extends Dialog {
    private TextView bsCancel,tv_txt,ok;
    private String  mTitle;
    private OnBsCancelListener mOnCancelListener;
    private OnOkListener mOnOkListener;
    /**
     * The window width is set here, before onCreate, so it holds from the first show. On a display
     * 1080 pixels wide, p.width becomes 1080.
     */
    public BsDialogShowTxt(BaseActivity context, String title){
        super(context);
        mTitle = title;
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = context.getWindowManager().getDefaultDisplay().getWidth();    //宽度设置为屏幕宽度
        getWindow().setAttributes(p);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_txt_layout);
        // Only outside touches are blocked; cancelability is left at the Dialog default, so the
        // back key can still cancel.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView(){
        bsCancel = (TextView)findViewById(R.id.tv_pop_cancel);
        tv_txt = (TextView)findViewById(R.id.tv_txt);
        ok = (TextView)findViewById(R.id.tv_pop_ok);
        // The constructor's title argument is shown as the body text in tv_txt.
        tv_txt.setText(mTitle);
        initClick();
    }
    private void initClick(){
        bsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnCancelListener!=null){
                    mOnCancelListener.onCancel();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnOkListener!=null){
                    mOnOkListener.onOK();
                }
            }
        });
    }

    public void setOnOkListener(OnOkListener onOkListener){
        mOnOkListener = onOkListener;
    }
    public void setOnBsCancelListener(OnBsCancelListener onCancelListener){
        mOnCancelListener = onCancelListener;
    }
    public interface OnBsCancelListener {
        void onCancel();
    }
    public interface OnOkListener{
        void onOK();
    }
}
