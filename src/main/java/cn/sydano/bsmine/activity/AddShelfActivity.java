/*
 * Adds or edits a shelf. It reads a title, a shelf id and optional prefilled values from the
 * launch extras, and shows the values in three edit fields. On save it posts the fields, together
 * with the user's session values, as a multipart form through ShelfApi.saveShelf. Callers pass the
 * Bundle through start(), and initViews reads it before findViews fills the fields. The reply is a
 * JSON string: code 0 closes the screen, and the msg is toasted for every reply.
 */
package cn.sydano.bsmine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.ClearEditText;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.api.ShelfApi;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import rx.Observable;

public class AddShelfActivity extends BaseActivity {
    private ClearEditText shelfNameEdit;
    private ClearEditText shelfTelEdit;
    private ClearEditText shelfAddrEdit;
    private TextView saveView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_addshelf;
    }

    /**
     * Copies every entry of data into the Intent extras. The keys read later are title, id, and a
     * nested Bundle under data holding shelfName, shelfTel and shelfAddr.
     */
    public static void start(Activity context, Bundle data) {
        Intent starter = new Intent();
        starter.setClass(context, AddShelfActivity.class);
        starter.putExtras(data);
        context.startActivity(starter);
    }

    /**
     * Values from the launch Bundle. id is sent back as shelfId on save, while the three shelf
     * values only prefill the fields.
     */
    private String title, id, shelfName, shelfTel, shelfAddr;

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);
        Bundle bundle = getIntentExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            id = bundle.getString("id");
            // The nested data Bundle is optional; without it the three shelf values stay null and
            // the fields start empty.
            Bundle dataBundle = bundle.getBundle("data");
            if (dataBundle != null) {
                 shelfName = dataBundle.getString("shelfName");
                 shelfTel = dataBundle.getString("shelfTel");
                 shelfAddr = dataBundle.getString("shelfAddr");
            }
            // The toolbar is set only when extras exist, since its title comes from them.
            setupToolbar(true, title, R.id.add_shelf_toolbar);
        }
        findViews();
    }

    private void findViews() {
        shelfNameEdit = findViewById(R.id.clet_shelf_name);
        shelfTelEdit = findViewById(R.id.clet_shelf_tel);
        shelfAddrEdit = findViewById(R.id.clet_shelf_addr);
        saveView = findViewById(R.id.tv_shelf_save);

        shelfNameEdit.setText(shelfName);
        shelfTelEdit.setText(shelfTel);
        shelfAddrEdit.setText(shelfAddr);
        saveView.setOnClickListener(saveClickListener);
    }

    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submit(id);
        }
    };

    /**
     * The three fields are read trimmed, so leading and trailing spaces are never sent. Only the
     * shelf name is required; the phone and address may go out as empty strings.
     */
    private void submit(String id) {
        String shelfName = shelfNameEdit.getText().toString().trim();
        String shelfTel = shelfTelEdit.getText().toString().trim();
        String shelfAddr = shelfAddrEdit.getText().toString().trim();

        // A blank name stops here with a toast, and no request is made.
        if (StringUtils.isBlank(shelfName)) {
            ToastUtils.showMessage("货架编号不能为空");
            return;
        }
        User user = getUser();
        // The user's two session values go first, then shelfId carrying the id from the launch
        // extras, then the three trimmed field values under the server's key names.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("shelfId", id)
                .addFormDataPart("shelfName", shelfName)
                .addFormDataPart("shelfAddress", shelfAddr)
                .addFormDataPart("shelfTelephone", shelfTel);

        Observable observable = ApiFactory.getInstance()
                .createApi(ShelfApi.class, Defaults.STRING_TYPE)
                .saveShelf(builder.build());
        // Hands the request to ApiFactory bound to this activity; the reply arrives in the
        // callback below as a raw string.
        ApiFactory.getInstance().setObservable(this, observable,
                false, true, new RxCallback<String>() {

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String data) {
                        JsonObject jsonObject = JsonUtils.parseJson(data);
                        int code = JsonUtils.getInt(jsonObject, "code");
                        String msg = JsonUtils.getString(jsonObject, "msg");
                        // Code 0 means the shelf was saved and the screen closes. The server's msg
                        // is toasted either way: {"code":0,...} closes and toasts, while any other
                        // code only toasts.
                        if (code == 0) {
                            finish();
                        }
                        ToastUtils.showMessage(msg);

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
