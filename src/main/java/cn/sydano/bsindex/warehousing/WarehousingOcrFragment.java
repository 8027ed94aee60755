/*
 * Warehousing fragment that turns a scanned code into a submission tied to an express company.
 * Patterns from the express.json asset are parsed once with Gson and cached, then each is matched
 * against the code. The picker puts an auto-detect entry with id "0000" ahead of the activity's
 * selected companies. After a scan, if the name view shows the auto label, a "YT" code is
 * submitted with id "202" and other codes go to chooseExpress. Otherwise submitWithCode decides
 * from the shown id and the matches. Every submission goes through submitWarehousing with an empty
 * first argument.
 */
package cn.sydano.bsindex.warehousing;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydano.bsbase.adapter.ExpressAdapter;
import cn.sydano.bsbase.model.ExpressInfo;
import cn.sydano.bsbase.model.ExpressYzInfo;
import cn.sydano.bsbase.utils.LogUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.weight.Dialog.BsDialogShowList;
import cn.sydano.bsbase.weight.Dialog.BsDialogShowTxt;
import cn.sydano.bsbase.weight.PopupSpinnerWindow;

import com.baidu.tts.bsspeak.BaiduSpeakUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class WarehousingOcrFragment extends BaseOcrWarehousingFragment {
    String tag3 = "WarehousingOcrJSFragment";
    /**
     * This exact text marks auto mode. resetText writes it, and speakResult and submitWithCode
     * compare against it.
     */
    private String autoLabel = "自动识别";
    private String defaultId = "0000";
    String numberPattern = "^(10|11|12|13|14|15|16|17|19|18|50|55|58|80|88|66|31|77|39)[0-9]{11}$|^[0-9]{13}$";
    String verifyPattern = "^[A-Z]{2}[0-9]{9}[A-Z]{2}$|^(10|11)[0-9]{11}$|^(50|51)[0-9]{11}$|^(95|97)[0-9]{11}$";
    private boolean manualInput = false;
    /**
     * Filled lazily by matchExpresses on first use and then reused for every later code.
     */
    private ExpressYzInfo expressYzInfo;

    /**
     * Puts the views back into auto mode: label "自动识别" and id "0000".
     */
    @Override
    protected void resetText() {
        expressNameText.setText(autoLabel);
        expressIdText.setText(defaultId);
    }

    @Override
    protected void speakResult(String code, String phone) {
        if (StringUtils.isNotBlank(code)) {
            // Matching runs before the mode check, so the asset is loaded on the first non-blank
            // scan even for "YT" codes.
            ArrayList<ExpressYzInfo.ExpArrayBean> list = matchExpresses(code);
            Log.e("express", "express====:" + code.matches(verifyPattern));
            if (autoLabel.equals(expressNameText.getText().toString())) {
                // codes starting with "YT" go straight to express id 202
                if (code.startsWith("YT")) {
                    submitWarehousing("", "202");
                } else {
                    chooseExpress(list);
                }
            } else {
                // A concrete company is shown, so submitWithCode normally submits the id in
                // expressIdText.
                submitWithCode(list);
            }
        }
    }

    @Override
    protected void showExpressPicker(TextView expressNameView, TextView expressIdView, LinearLayout anchorLayout) {
        ArrayList<ExpressInfo> expressInfos = activity.getSelectedExpressCompanies();
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        // The loop runs size + 1 times: index 0 is the auto entry and index i maps to company i -
        // 1. For example, companies A(5) and B(9) give labels [auto, A, B] and ids ["0000", "5",
        // "9"].
        for (int i = 0; i <= expressInfos.size(); i++) {
            if (i == 0) {
                labels.add(autoLabel);
                ids.add(defaultId);
            }else {
                labels.add(expressInfos.get(i - 1).getExpName());
                ids.add(expressInfos.get(i - 1).getExpId() + "");
            }
        }
        PopupSpinnerWindow popupSpinnerWindow = new PopupSpinnerWindow(activity);
        popupSpinnerWindow.show(anchorLayout, labels);
        popupSpinnerWindow.setOnItemSelectedListenter(new PopupSpinnerWindow.OnItemSelectedListenter() {
            @Override
            public void onItemSelected(View view, int position) {
                // Unlike ExpressSelectFragment, the choice is not written to preferences, so it
                // lasts only as long as the views.
                String select = labels.get(position);
                expressNameView.setText(select);
                expressIdView.setText(ids.get(position));
                BaiduSpeakUtils.getInstance(activity).bsSpeak(String.format("快递公司已切换成%s", select));
                LogUtils.debug("scanExpCompressId", ids.get(position));
            }
        });
    }

    /**
     * Returns every asset entry whose verification pattern fully matches the code, in file order.
     * The result may be empty or hold several entries.
     */
    private ArrayList<ExpressYzInfo.ExpArrayBean> matchExpresses(String code) {
        if (expressYzInfo == null) {
            expressYzInfo = new Gson().fromJson(readAsset("express.json"), ExpressYzInfo.class);
        }
        ArrayList<ExpressYzInfo.ExpArrayBean> matchedExpresses = new ArrayList<>();
        for (int i = 0; i < expressYzInfo.getExpArray().size(); i++) {
            // String.matches requires the whole code to match the pattern, not just a substring.
            if (code.matches(expressYzInfo.getExpArray().get(i).getVerificationCode())) {
                matchedExpresses.add(expressYzInfo.getExpArray().get(i));
            }
        }
        return matchedExpresses;
    }


    /**
     * Chooses by match count. One match is submitted directly or after a confirmation dialog.
     * Several matches open a list of those matches. No match opens a list of all selected
     * companies.
     */
    private void chooseExpress(ArrayList<ExpressYzInfo.ExpArrayBean> expresses) {
        if (expresses.size() == 1) {
            if (expressNameText.getText().equals(expresses.get(0).getExpName()) || expressNameText.getText().equals(autoLabel)) {
                submitWarehousing("",expresses.get(0).getExpId());
            } else {
                // The text dialog shows the matched company name. OK submits that company's id;
                // cancel only closes the dialog, so nothing is submitted.
                BsDialogShowTxt dialog = new BsDialogShowTxt(activity, "运单号为:" + expresses.get(0).getExpName());
                dialog.show();
                dialog.setOnOkListener(new BsDialogShowTxt.OnOkListener() {
                    @Override
                    public void onOK() {
                        submitWarehousing("",expresses.get(0).getExpId());
                        dialog.dismiss();
                    }
                });
                dialog.setOnBsCancelListener(new BsDialogShowTxt.OnBsCancelListener() {
                    @Override
                    public void onCancel() {
                            dialog.dismiss();
                    }
                });
            }
        } else if (expresses.size() > 1) {
            // Tapping an entry submits that company's id and closes the list.
            BsDialogShowList list = new BsDialogShowList(activity, expresses, false);
            list.show();
            list.setOnItemClickListener(new ExpressAdapter.OnExpressItemListener() {
                @Override
                public void onItem(ExpressYzInfo.ExpArrayBean bean) {
                    submitWarehousing("",bean.getExpId());
                    list.dismiss();
                }
            });
        } else {
            // With no pattern match, the user picks from every company the activity reports as
            // selected.
            ArrayList<ExpressYzInfo.ExpArrayBean> allExpresses = buildAllExpresses();
            BsDialogShowList list = new BsDialogShowList(activity, allExpresses, false);
            list.show();
            list.setOnItemClickListener(new ExpressAdapter.OnExpressItemListener() {
                @Override
                public void onItem(ExpressYzInfo.ExpArrayBean bean) {
                    submitWarehousing("",bean.getExpId());
                    list.dismiss();
                }
            });
        }
    }

    /**
     * Confirms with the trimmed expressIdText text. Nothing is submitted only when there are several
     * matches, or one differing from the shown name, while the name is the auto label or empty.
     */
    private void submitWithCode(ArrayList<ExpressYzInfo.ExpArrayBean> expresses) {
        // When manualInput is true, the shown id is submitted without looking at the matches.
        if (manualInput) {
            submitWarehousing("",expressIdText.getText().toString().trim());
            return;
        }
        // A single match that agrees with the shown name confirms the shown id.
        if (expresses.size() == 1 && expressNameText.getText().toString().equals(expresses.get(0).getExpName())) {
            submitWarehousing("",expressIdText.getText().toString().trim());
            return;
        }
        // With no pattern match, the picker's id is submitted as is.
        if (expresses.size() < 1) {
            submitWarehousing("", expressIdText.getText().toString().trim());
            return;
        }

        // Reaching here means two or more matches, or one match that disagrees with the shown
        // name.
        if (autoLabel.equals(expressNameText.getText().toString()) || TextUtils.isEmpty(expressNameText.getText().toString())) {
        }else {
            submitWarehousing("", expressIdText.getText().toString().trim());
        }
    }

    /**
     * Converts the activity's selected companies into beans with only id and name set, keeping
     * their order. The int id becomes a string, so 5 gives "5".
     */
    private ArrayList<ExpressYzInfo.ExpArrayBean> buildAllExpresses() {
        ArrayList<ExpressInfo> expressCompanies = activity.getSelectedExpressCompanies();
        ArrayList<ExpressYzInfo.ExpArrayBean> allBeans = new ArrayList<>();
        for (int i = 0; i < expressCompanies.size(); i++) {
            ExpressYzInfo.ExpArrayBean bean = new ExpressYzInfo.ExpArrayBean();
            bean.setExpId(expressCompanies.get(i).getExpId() + "");
            bean.setExpName(expressCompanies.get(i).getExpName());
            allBeans.add(bean);
        }
        return allBeans;
    }

    /**
     * Reads a UTF-8 asset and concatenates its lines without separators, so lines "{" and "}"
     * become "{}".
     */
    public String readAsset(String fileName) {
        StringBuilder result = new StringBuilder();
        AssetManager assetManager = activity.getAssets();
        // 打开文件
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName), "utf-8"))) {

            String line;

            while ((line = bf.readLine()) != null) {
                result.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
