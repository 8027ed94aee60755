/*
 * Lets a user dispatch a parcel to a chosen courier by scanning or typing its express code.
 * initViews embeds a ScanFragment page in the layout, keeps it in scanFragment, and registers a
 * scan callback and a click listener. A scan stops the scanner, fills the code field and calls
 * submitExpress, which the submit button also calls. The select-courier button fetches staff
 * through storeStaff and lists them in a dialog. Picking a courier sets staffId and courierName,
 * and submitExpress refuses to post to the dispatch endpoint until staffId is set.
 */
package cn.sydano.bsindex.warehousing;

import android.app.Dialog;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalviza.zbar.core.ScanCallback;
import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.core.NavFragment;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.scan.ScanFragment;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.SpeechHelper;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.ClearEditText;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.activity.ScanActivity;
import cn.sydano.bsindex.adapter.TextListAdapter;
import cn.sydano.bsindex.api.MobileApi;
import cn.sydano.bsindex.model.ItemRecord;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import rx.Observable;

@Route(path = "/bsindex/fragment/dispatchscan")
public class DispatchScanFragment extends NavFragment {
  private View rootView;

  private LinearLayout scanContainer;
  private ClearEditText expressCodeInput;
  private EditText courierInput;

  private TextView submitButton, selectCourierButton;

  private ScanActivity activity;

  /**
   * Empty until a row is picked in the courier dialog, which fills it from the bundle's "data"
   * entry. It is sent as the staffId form field.
   */
  private String staffId = "";
  /**
   * Shown in courierInput only; it is never sent with a request.
   */
  private String courierName = "";
  /**
   * Reused across loads and handed to the dialog's adapter as the same list instance.
   */
  ArrayList<ItemRecord> couriers = new ArrayList<>();

  @Override
  public int getLayoutId() {
    return R.layout.fragment_dispatch_scan;
  }

  @Override
  public void initViews() {
    rootView = getView();
    activity = (ScanActivity) getActivity();

    // Must run before bindListeners, which uses the scanFragment assigned here.
    bindViews();

    bindListeners();
  }

  private void bindViews() {
    scanContainer = (LinearLayout) rootView.findViewById(R.id.ll_dispatch_scan_comp);
    expressCodeInput = (ClearEditText) rootView.findViewById(R.id.clet_order_sign_expCode);
    courierInput = (EditText) rootView.findViewById(R.id.et_order_courier);
    submitButton = (TextView) rootView.findViewById(R.id.tv_order_dispatch_submit);
    selectCourierButton = (TextView) rootView.findViewById(R.id.tv_dispatch_select_courier);

    // commitPages returns keys for the committed pages, and attachScanner looks each one up with
    // getCached.
    addPage(ScanFragment.class, R.id.ll_dispatch_scan_comp);

    attachScanner(commitPages());
  }

  /**
   * Makes scanFragment the cached page that is a ScanFragment. If several match, the last one wins.
   * If none match, scanFragment keeps its previous value.
   */
  private void attachScanner(List<String> list) {
    for (String fname: list) {
      Object obj = getCached(fname);
      if (obj instanceof ScanFragment) {
        scanFragment = (ScanFragment) obj;
      }
    }
  }

  private void bindListeners() {
    // This dereferences scanFragment, so it throws if attachScanner found no ScanFragment page.
    scanFragment.setRequestCode(7);
    scanFragment.setScanCallback(scanCallback);
    submitButton.setOnClickListener(clickListener);
    selectCourierButton.setOnClickListener(clickListener);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The same onStart call is how the request callbacks and the refusal branches restart
    // scanning.
    scanFragment.onStart();
  }

  @Override
  public void onPause() {
    super.onPause();
    scanFragment.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    scanFragment.onDestroy();
  }

  ScanCallback scanCallback = new ScanCallback() {
    @Override
    public void onScanResult(String expressCode, Bitmap bitmap, int type) {
      // Scanning stays stopped while the dispatch request runs. onComplete or onError restarts it,
      // and so does a refused courier or code.
      scanFragment.getScanView().stopScanning();

      expressCodeInput.setText(expressCode);
      submitExpress();
    }
  };

  private void submitExpress() {
    // The code is read back from the field rather than the scan result, so typed and scanned codes
    // take one path. trim drops surrounding spaces before the checks.
    String expCode = expressCodeInput.getText().toString().trim();

    User user = activity.getUser();
    // Without a logged-in user, nothing is sent.
    if (user == null) {
      ToastUtils.showError("登录过期，请重新登录");
      return;
    }
    if (StringUtils.isBlank(staffId)) {
      ToastUtils.showError("必须选择快递员");
      scanFragment.onStart();
      return;
    }

    if (StringUtils.isBlank(expCode)) {
      ToastUtils.showError("面单号不能为空");
      return;
    }
    // The trimmed code must be 7 to 20 characters long: a 6-character code is refused, and a 7- or
    // 20-character one goes on.
    if (expCode.length() < 7 || expCode.length() > 20) {
      ToastUtils.showError("请输入正确的条码");
      scanFragment.onStart();
      return;
    }

    // The form carries the user's two session fields, the courier id and a single code in
    // expCodes.
    MultipartBody body = new MultipartBody.Builder()
      .setType(MultipartBody.FORM)
      .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
      .addFormDataPart("_sydano_web_", user.get_sydano_web_())
      .addFormDataPart("staffId", staffId)
      .addFormDataPart("expCodes", expCode)
      .build();

    // The response comes back as a raw string (Defaults.STRING_TYPE) and is parsed by hand in
    // onNext.
    Observable<String> observable = ApiFactory.getInstance()
      .createApi(MobileApi.class, Defaults.STRING_TYPE)
      .dispatch(body);

    ApiFactory.getInstance().setObservable(activity, observable, true, true, new RxCallback<String>() {
      @Override
      public void onNext(String s) {
        Log.d(tag, "外派扫描 subMit:");
        JsonObject jsonObject = JsonUtils.parseJson(s);
        int code = JsonUtils.getInt(jsonObject, "code");
        String msg = JsonUtils.getString(jsonObject, "msg");

        // A top-level code of 0 means the request was accepted. The per-parcel outcome is read
        // from the first expInfo element only, and any further elements are ignored.
        if (code == 0) {
          JsonArray array = jsonObject.getAsJsonArray("expInfo");
          if (array != null && array.size() > 0) {
            String reason = JsonUtils.getStringFromElement(array.get(0), "reason");
            int itemCode = JsonUtils.getInt(array.get(0).getAsJsonObject(), "code");
            // An item code of 0 is a successful dispatch. The field is cleared for the next
            // parcel, and a blank reason becomes the default success text so the toasts below show
            // it.
            if (itemCode == 0) {
              expressCodeInput.setText("");
              SpeechHelper.playSound(R.string.success);
              if (StringUtils.isBlank(reason)) {
                reason = "外派成功";
              }
            } else {
              SpeechHelper.playSound(R.string.error);
              ToastUtils.showMessage(reason);
            }
            if (StringUtils.isNotBlank(reason)) {
              ToastUtils.showMessage(reason);
            }
            Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
          } else {
            Toast.makeText(activity, "无外派信息", Toast.LENGTH_LONG).show();
          }
        } else {
          // A non-zero top-level code shows msg only when the server sent a non-blank one.
          if (StringUtils.isNotBlank(msg)) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
          }
        }
      }
      @Override
      public void onError(Throwable e){
        ToastUtils.showMessage(String.valueOf(e.getMessage()));
        scanFragment.onStart();
      }

      @Override
      public void onComplete() {
        // This runs after onNext finishes, so scanning resumes whatever the item outcome was.
        scanFragment.onStart();
      }
    });
  }

  private void loadCouriers() {
    User user = activity.getUser();
    // Without a user, no list is fetched and no dialog opens.
    if (user == null) return;

    MultipartBody body = new MultipartBody.Builder()
      .setType(MultipartBody.FORM)
      .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
      .addFormDataPart("_sydano_web_", user.get_sydano_web_())
      .build();

    Observable<String> observable = ApiFactory.getInstance()
      .createApi(MobileApi.class, Defaults.STRING_TYPE)
      .storeStaff(body);

    ApiFactory.getInstance().setObservable(activity, observable, true, true, new RxCallback<String>() {
      @Override
      public void onNext(String s) {
        JsonObject obj = JsonUtils.parseJson(s);
        int code = JsonUtils.getInt(obj, "code");
        String msg = JsonUtils.getString(obj, "msg");

        if (code == 0) {
          // Each deliveryStaff entry becomes an ItemRecord: id goes to itemId, mobile to itemCode
          // and name to itemName.
          JsonArray array = JsonUtils.getJsonArray(obj, "deliveryStaff");
          // Clearing first keeps a second tap from listing every courier twice.
          couriers.clear();
          for (int i = 0; i < array.size(); i++) {
            ItemRecord record = new ItemRecord();
            record.setItemId(JsonUtils.getInt(array.get(i).getAsJsonObject(), "id"));
            record.setItemCode(JsonUtils.getString(array.get(i).getAsJsonObject(), "mobile"));
            record.setItemName(JsonUtils.getString(array.get(i).getAsJsonObject(), "name"));
            couriers.add(record);
          }
          if (couriers != null) {
            showCourierDialog(couriers);
          }
        } else {
          ToastUtils.showMessage(msg);
        }
      }

      @Override
      public void onComplete() {
        // Scanning resumes once the staff request completes.
        scanFragment.onStart();
      }

      @Override
      public void onError(Throwable e) {}
    });
  }

  /**
   * Both buttons share this listener, and it branches on the clicked view's id.
   */
  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      int id = view.getId();
      if (id == R.id.tv_order_dispatch_submit) {
        submitExpress();
      } else if (id == R.id.tv_dispatch_select_courier) {
        loadCouriers();
      }
    }
  };

  private void showCourierDialog(ArrayList<ItemRecord> couriers) {
    // A new dialog is built on every call over the list passed in.
    final Dialog dialog = new Dialog(activity, R.style.dialog);
    dialog.setContentView(R.layout.courier_dialog);
    ListView listView = (ListView) dialog.findViewById(R.id.lv_couier);
    TextView addCourier = (TextView) dialog.findViewById(R.id.tv_add_courier);

    final TextListAdapter adapter = new TextListAdapter();
    adapter.setData(activity, couriers);
    listView.setAdapter(adapter);

    addCourier.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The add-courier link opens another page and closes the dialog without changing the
        // current selection.
        openPage("/bsindex/activity/addcourier");
        dialog.dismiss();
      }
    });

    dialog.show();

    adapter.setListener(new ViewItemClickListener() {
      @Override
      public void onItemClick(View view, int position, Bundle bundle) {
        // A tap copies the row's "data" entry into staffId and its "title" into courierName and
        // the courier field, then closes the dialog.
        staffId = bundle.getString("data");
        courierName = bundle.getString("title");
        courierInput.setText(courierName);
        dialog.dismiss();
      }
    });
  }

  @Override
  public ViewDataBinding createBinding(LayoutInflater inflater, int layout, ViewGroup container) {
    // No data binding is made; views are found with findViewById on getView().
    return null;
  }

  @Override
  public void loadData() {}

  @Override
  public void initListeners() {}
}
