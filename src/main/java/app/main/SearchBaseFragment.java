/*
 * Base class for search screens that keeps the search hints and the chosen search type in static
 * fields. These values are shared by every instance and subclass, not held per fragment. It can
 * switch between two linear layouts, and it can show a dialog for picking one of three search
 * types. Picking an item writes the label both to a given TextView and to the shared searchType.
 */
package app.main;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydano.bsbase.core.NavFragment;
import cn.sydano.bsbase.weight.Dialog.CircleDialog;
import cn.sydano.bsbase.weight.Dialog.callback.ConfigButton;
import cn.sydano.bsbase.weight.Dialog.callback.ConfigDialog;
import cn.sydano.bsbase.weight.Dialog.callback.ConfigItems;
import cn.sydano.bsbase.weight.Dialog.callback.ConfigTitle;
import cn.sydano.bsbase.weight.Dialog.params.ButtonParams;
import cn.sydano.bsbase.weight.Dialog.params.DialogParams;
import cn.sydano.bsbase.weight.Dialog.params.ItemsParams;
import cn.sydano.bsbase.weight.Dialog.params.TitleParams;
import cn.sydano.bsnotice.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class SearchBaseFragment extends NavFragment {
    /**
     * Static, so a value set through any instance is seen by all instances and subclasses.
     */
    protected static String waybillHint;//运单号提示
    protected static String pickupCodeHint;//取件码提示
    protected static String phoneHint;//手机号提示
    protected static String searchType;//搜索类型
    /**
     * Hides the second layout and shows the first; showSecondLayout does the reverse, so exactly
     * one of the pair is visible after either call.
     */
    public void showFirstLayout(LinearLayout firstLayout, LinearLayout secondLayout){
        secondLayout.setVisibility(View.GONE);
        firstLayout.setVisibility(View.VISIBLE);
    }
    public void showSecondLayout(LinearLayout firstLayout, LinearLayout secondLayout){
        secondLayout.setVisibility(View.VISIBLE);
        firstLayout.setVisibility(View.GONE);
    }
    /**
     * Although this is an instance method, it writes the shared static field.
     */
    public void setWaybillHint(String waybillHint) {
        SearchBaseFragment.waybillHint = waybillHint;
    }
    public void setPickupCodeHint(String pickupCodeHint) {
        SearchBaseFragment.pickupCodeHint = pickupCodeHint;
    }
    public void setSearchType(String searchType) {
        SearchBaseFragment.searchType = searchType;
    }
    public void showSearchTypeDialog(final TextView searchTypeTextView){
        // The list order fixes the positions: 0 is phone number, 1 is waybill number, 2 is pickup
        // code. The stored search type is this displayed Chinese label itself, not a code.
        final List<String> searchTypes = new ArrayList<>(Arrays.asList("手机号", "运单号", "取件码"));
        // Shown through getFragmentManager(), and the config callbacks call getResources(), so the
        // fragment must be attached when this runs.
        new CircleDialog.Builder()
                .configDialog(new ConfigDialog() {
                    @Override
                    public void onConfig(DialogParams params) {
                        //dialog 样式配置
                        params.backgroundColorPress = getResources().getColor(R.color.bgColor_alert_button_press);
                        params.animStyle = R.style.dialogWindowAnim;
                        params.backgroundColor = Color.WHITE;
                    }
                })
                .setTitle("选择搜索类型")
                .setItems(searchTypes, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Tapping position 1, for example, sets both the TextView text and
                        // searchType to "运单号".
                        searchTypeTextView.setText(searchTypes.get(position));
                        setSearchType(searchTypes.get(position));
                    }
                })
                .setNegative("取消", null)
                .configNegative(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textColor = getResources().getColor(R.color.base_color);
                        params.styleText = Typeface.BOLD;
                        params.textSize = 50;
                    }
                })
                .configItems(new ConfigItems() {
                    @Override
                    public void onConfig(ItemsParams params) {
                        params.textColor = getResources().getColor(R.color.base_color);
                        params.bottomMargin = 20;
                    }
                })
                .configTitle(new ConfigTitle() {
                    @Override
                    public void onConfig(TitleParams params) {
                        params.textSize = 50;
                    }
                })
                .show(this.getFragmentManager());
    }
    /**
     * Like the other setters, this updates the static hint shared by all instances.
     */
    public void setPhoneHint(String phoneHint) {
        SearchBaseFragment.phoneHint = phoneHint;
    }

}
