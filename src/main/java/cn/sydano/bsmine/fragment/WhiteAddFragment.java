package cn.sydano.bsmine.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.sydano.bsbase.callback.ValueCallback;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.activity.WhiteNameActivity;
import cn.sydano.bsmine.model.MineModel;
import cn.sydano.bsmine.model.impl.MineModelImpl;

import com.baidu.tts.bsspeak.BaiduSpeakUtils;

/**
 * Holds a form for adding a white-list entry. On submit it checks the phone number and, if it
 * passes, sends address, remark, name and phone to MineModel.addWhiteInfo. When the model calls
 * back, the response text is shown and spoken, the form is cleared and the host activity goes
 * back. The fragment must be hosted by a WhiteNameActivity, because onCreateView casts its
 * activity to that type.
 */
public class WhiteAddFragment extends Fragment {

    private EditText addressEdit;
    private EditText remarkEdit;
    private EditText usernameEdit;
    private EditText mobileEdit;
    private TextView commitView;
    private WhiteNameActivity activity;
    private MineModel model = new MineModelImpl();
    /**
     * The same text is used both for the toast and for the spoken message.
     */
    private String invalidPhoneMessage = "联系电话不正确！";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.white_add_layout, container, false);
        activity = (WhiteNameActivity) getActivity();
        addressEdit = view.findViewById(R.id.tv_address);
        remarkEdit = view.findViewById(R.id.tv_remark);
        usernameEdit = view.findViewById(R.id.tv_wusername);
        mobileEdit = view.findViewById(R.id.tv_wusermobile);
        commitView = view.findViewById(R.id.tv_commit);

        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWhiteName();
            }
        });

        return view;
    }

    private void submitWhiteName() {
        activity.getUser();
        String mobile = mobileEdit.getText().toString();
        // Both checks must pass: a 10-digit entry fails the length test before isMobilePhone is
        // called, and 11 digits that isMobilePhone rejects also fail.
        if (mobile.length() != 11 || !StringUtils.isMobilePhone(mobile)) {
            ToastUtils.showMessage(invalidPhoneMessage);
            BaiduSpeakUtils.getInstance(activity).bsSpeak(invalidPhoneMessage);
        } else {
            // The four texts are passed in the order address, remark, name, mobile, which must
            // match the parameter order of addWhiteInfo. The form is cleared only inside the
            // callback, so it keeps its text until the model reports back.
            model.addWhiteInfo(activity, new ValueCallback<String>() {
                @Override
                public void accept(String response) {
                    ToastUtils.showMessage(response);
                    BaiduSpeakUtils.getInstance(activity).bsSpeak(response);
                    addressEdit.setText("");
                    remarkEdit.setText("");
                    usernameEdit.setText("");
                    mobileEdit.setText("");
                    // goBack runs after the fields are cleared, so the cleared form is left behind
                    // when the activity goes back.
                    activity.goBack();
                }
            },
                    addressEdit.getText().toString(),
                    remarkEdit.getText().toString(),
                    usernameEdit.getText().toString(),
                    mobileEdit.getText().toString());
        }
    }
}
