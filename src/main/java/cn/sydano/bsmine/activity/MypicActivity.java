/*
 * Lets the user set a profile picture with the camera or from the gallery, and shows the result in
 * userImage. Each button starts its activity for a result with its own request code, 10 for the
 * camera and 0 for the gallery. onActivityResult uses that code to choose how to read the returned
 * intent: a thumbnail bitmap for the camera, a content Uri for the gallery. Results from canceled
 * activities are ignored.
 */
package cn.sydano.bsmine.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.scan.ToolbarConfig;
import cn.sydano.bsmine.R;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/bsmine/activity/mypic")
public class MypicActivity extends BaseActivity {

    private ImageView userImage;
    private TextView takeButton;
    private TextView chooseButton;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_mypic;
    }

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);
        // Must run before the listener setup, which attaches to the buttons found here.
        findViews();
        initToolbar();
        setTakePhotoListener();
        setChooseListener();
    }

    private void initToolbar() {
        ToolbarConfig config = new ToolbarConfig();
        config.backIcon = R.string.iconfont_back;
        config.titleResId = R.string.setting_mypic;
        config.showBack = true;
        setupToolbar(R.id.mypic_toolbar, config);
    }

    private void findViews() {
        userImage = findViewById(R.id.UserImage);
        takeButton = findViewById(R.id.take);
        chooseButton = findViewById(R.id.choose);
    }

    private void setTakePhotoListener() {
        takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // No EXTRA_OUTPUT is given, so the camera app returns only a small bitmap in the
                // result's "data" extra, read under code 10.
                startActivityForResult(takePhoto, 10);
            }
        });
    }

    private void setChooseListener() {
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The gallery picker returns the chosen image as a content Uri, read under code 0.
                startActivityForResult(pick, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than 0 and 10 are passed to the base class and not handled here. Any
        // result other than RESULT_OK leaves the image unchanged.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    userImage.setImageURI(uri);
                }
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    Bitmap bmp = (Bitmap) data.getExtras().get("data");
                    userImage.setImageBitmap(bmp);
                }
                break;
        }
    }
}
