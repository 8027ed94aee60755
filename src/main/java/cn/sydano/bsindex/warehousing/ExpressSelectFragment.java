/*
 * Warehousing fragment whose picker offers only the companies the activity reports as selected. A
 * choice updates the name and id views, is stored in the "User" preferences and is announced by
 * speech. After a scan it speaks the phone number. resetText does nothing here, so the views keep
 * the last chosen company.
 */
package cn.sydano.bsindex.warehousing;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydano.bsbase.model.ExpressInfo;
import cn.sydano.bsbase.utils.LogUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.weight.PopupSpinnerWindow;

import com.baidu.tts.bsspeak.BaiduSpeakUtils;

import java.util.ArrayList;

public class ExpressSelectFragment extends BaseOcrWarehousingFragment {

    /**
     * Intentionally empty, so whatever company the picker last set stays in the name and id views.
     */
    @Override
    protected void resetText() {

    }

    /**
     * Speaks the phone rather than the scanned code.
     */
    @Override
    protected void speakResult(String code, String phone) {
        BaiduSpeakUtils.getInstance(activity).bsSpeak(phone);
    }

    @Override
    protected void showExpressPicker(TextView expressNameView, TextView expressIdView, LinearLayout anchorLayout) {
        ArrayList<ExpressInfo> expressInfos = activity.getSelectedExpressCompanies();
        ArrayList<String> labels = new ArrayList<>();
        // labels and ids are parallel lists: index i in both refers to company i, and the listener
        // relies on this to pair a tapped label with its id.
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < expressInfos.size(); i++) {
            labels.add(expressInfos.get(i).getExpName());
            ids.add(expressInfos.get(i).getExpId() + "");
        }
        PopupSpinnerWindow popupSpinnerWindow = new PopupSpinnerWindow(activity);
        popupSpinnerWindow.show(anchorLayout, labels);
        popupSpinnerWindow.setOnItemSelectedListenter(new PopupSpinnerWindow.OnItemSelectedListenter() {
            @Override
            public void onItemSelected(View view, int position) {
                String select = labels.get(position);
                expressNameView.setText(select);
                expressIdView.setText(ids.get(position));
                // Stores the name and id under the "User" preference group.
                // WarehousingOcrFragment's picker does not store the choice.
                SpUtils.putStringPref("User", activity, "scanExpCompress", select);
                SpUtils.putStringPref("User", activity, "scanExpCompressId", ids.get(position));
                // Speaks a Chinese sentence announcing that the express company is now the
                // selected one.
                BaiduSpeakUtils.getInstance(activity).bsSpeak(String.format("快递公司已切换成%s", select));
                LogUtils.debug("scanExpCompressId", ids.get(position));
            }
        });
    }

}
