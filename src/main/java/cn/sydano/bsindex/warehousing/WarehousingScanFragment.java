/*
 * Reads a waybill from a camera frame and fills the express-code and phone fields with what it
 * finds. initViews creates a ScanFragment, places it in its container and then configures it in
 * bindViews. The lifecycle hooks rescan on resume and forward pause and destroy. For a frame of
 * type 3, the callback marks a band of the image, runs WorksheetRecognizer on it, passes both
 * results through barcodeParser.encode, speaks a confirmation and starts the next scan.
 */
package cn.sydano.bsindex.warehousing;

import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dalviza.zbar.core.ScanCallback;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.scan.ScanFragment;
import cn.sydano.bsbase.utils.FragmentSwitcher;
import cn.sydano.bsbase.weight.ClearEditText;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.d.bridge.NativeBridge;
import cn.sydano.bsindex.presenter.IndexPresenter;

import com.baidu.tts.bsspeak.BaiduSpeakUtils;
import com.garrirel.wsreco.util.ImageRotator;

import net.garrirel.worksheetrecognizer.RecognitionResult;
import net.garrirel.worksheetrecognizer.WorksheetRecognizer;

public class WarehousingScanFragment extends KeyboardAdjustFragment {
    private View rootView;
    private ScanFragment scanner;
    private ClearEditText expressCodeInput, phoneInput;

    private BaseActivity activity;

    /**
     * Both recognized strings pass through this before display; it is an IndexPresenter used
     * through the NativeBridge.Encoder interface.
     */
    private NativeBridge.Encoder barcodeParser = new IndexPresenter();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_warehousing_realtime;
    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layout, ViewGroup container) {
        return null;
    }

    @Override
    public void initViews() {
        rootView = getView();
        activity = (BaseActivity) getActivity();

        FragmentSwitcher switcher = new FragmentSwitcher(activity);
        // The scanner must exist before bindViews, which configures it.
        scanner = new ScanFragment(true);
        switcher.switchFragment(R.id.ll_in_scan_comp, scanner, null);

        bindViews();
    }

    @Override
    public void initListeners() {}

    private void bindViews() {
        expressCodeInput = (ClearEditText) rootView.findViewById(R.id.clet_order_in_expcode);
        phoneInput = (ClearEditText) rootView.findViewById(R.id.clet_order_in_userphone1);

        scanner.setRequestCode(3);
        scanner.setScanCallback(scanCallback);
    }

    @Override
    public void loadData() {}

    @Override
    public void onKeyboardVisibilityChanged(boolean keyboardShown) {}

    @Override
    public void onResume() {
        super.onResume();
        // scanner stays null until initViews runs, so each hook checks it first.
        if (scanner != null) {
            scanner.rescan();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scanner != null) {
            scanner.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scanner != null) {
            scanner.onDestroy();
        }
    }

    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(String result, Bitmap bitmap, int type) {
            // Other types, or a result with no bitmap, are ignored, and no rescan is started here.
            if (type == 3 && bitmap != null) {
                // Landscape frames are turned 90 degrees so the band below is measured on a
                // portrait image.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    bitmap = ImageRotator.rotate(90, bitmap);
                }

                // 截取条码及条码下方数字区域
                RectF region = new RectF();
                // For a 1080x1920 frame, margin is 67 (1080/16 in integer division), so left is
                // 67, right 1013, top 480 and bottom 720. That is the band from two to three
                // eighths of the height. The products are taken in int before they are stored as
                // floats.
                int margin = bitmap.getWidth() / 16;
                region.left = margin;
                region.right = bitmap.getWidth() - margin;
                region.bottom = bitmap.getHeight() * 3 / 8;
                region.top = bitmap.getHeight() * 2 / 8;

                // A new recognizer is built for every frame.
                WorksheetRecognizer recognizer = new WorksheetRecognizer(activity);
                RecognitionResult res = recognizer.inference(bitmap, region);

                String barcode = barcodeParser.encode(res.barcode);
                String toPhone = barcodeParser.encode(res.toPhone);

                expressCodeInput.setText(barcode);
                phoneInput.setText(toPhone);
                BaiduSpeakUtils.getInstance(activity).bsSpeak("识别成功");

                // The bitmap is recycled only after recognition and encoding are done, since
                // recycle frees its pixels. Both recycle and rescan are skipped when scanner is
                // null.
                if (scanner != null) {
                    bitmap.recycle();
                    scanner.rescan();
                }
            }
        }
    };
}
