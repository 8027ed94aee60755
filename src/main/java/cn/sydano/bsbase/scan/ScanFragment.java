/*
 * Barcode scanning fragment built on ZBarView. initData binds the scanner, torch and rescan views
 * and registers this fragment as the scan delegate; onStart and onStop start and stop the camera.
 * Decoded results are filtered by length and passed, with the stored request code, to a
 * ScanResultListener, after which the camera is stopped and a beep plays. setRequestCode must be
 * called before setScanCallback, which throws otherwise.
 */
package cn.sydano.bsbase.scan;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dalviza.zbar.core.IconFontTextView;
import cn.dalviza.zbar.core.ScanResultListener;
import cn.dalviza.zbar.util.ScanLog;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;
import cn.sydano.bsbase.AppResources;
import cn.sydano.bsbase.core.BaseFragment;
import cn.sydano.bsbase.utils.AppUtils;
import cn.sydano.bsbase.utils.SpeechHelper;

import java.util.Map;

public class ScanFragment extends BaseFragment implements QRCodeView.Delegate {

    /**
     * Null until initData runs, which is why the lifecycle methods and rescan check it first.
     */
    private ZBarView scanView;
    private IconFontTextView torchView;
    /**
     * Passed to ZBarView.setRuku in initData; the no-argument constructor leaves it false.
     */
    private boolean warehouseMode = false;
    private Context context;
    private RescanListener rescanListener;

    public ScanFragment() {
        super();
    }

    public ScanFragment(boolean warehouseMode) {
        super();
        this.warehouseMode = warehouseMode;
    }

    public ZBarView getScanView() {
        return scanView;
    }

    public interface RescanListener {
        void onRescan();
    }

    private int requestCode = -1;
    private ScanResultListener scanCallback;

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        View view = getView();
        context = getContext();
        scanView = (ZBarView) view.findViewById(AppResources.ViewIds.zbarview);
        scanView.setRuku(warehouseMode);
        torchView = (IconFontTextView) view.findViewById(AppResources.ViewIds.ictv_torch);
        IconFontTextView rescanView = (IconFontTextView) view.findViewById(AppResources.ViewIds.ictv_rescan);
        scanView.setDelegate(this);
        scanView.changeToScanBarcodeStyle();
        rescanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AppUtils.checkLiteralMismatch returns true, the fragment restarts
                // recognition itself; otherwise it hands the rescan to rescanListener, and does
                // nothing if none is set.
                if (AppUtils.checkLiteralMismatch()){
                    rescan();
                } else {
                    if(rescanListener != null)
                        rescanListener.onRescan();
                }
            }
        });

        torchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A throwaway TextView resolves the torch-off icon string so it can be compared
                // with the current text. Showing the off icon means the light is off, so a tap
                // turns it on and switches the icon.
                TextView torchOffView = new TextView(context);
                torchOffView.setText(AppResources.StringIds.iconfont_torch_off);
                if (torchView.getText().equals(torchOffView.getText())) {
                    scanView.openFlashlight();
                    torchView.setText(AppResources.StringIds.iconfont_torch_on);
                } else {
                    torchView.setText(AppResources.StringIds.iconfont_torch_off);
                    scanView.closeFlashlight();
                }
            }
        });
    }



    public void setRescanListener(RescanListener rescanListener){
        this.rescanListener = rescanListener;
    }

    /**
     * Resumes recognition after a result; startSpotAndShowRect also brings back the scan box.
     */
    public void rescan() {
        if (scanView != null) {
            scanView.startSpot();
            scanView.startSpotAndShowRect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (scanView != null) {
            scanView.startCamera();
            scanView.startSpotAndShowRect();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (scanView != null) {
            scanView.stopCamera();
        }

    }

    @Override
    public void onDestroy() {
        if (scanView != null) {
            scanView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return AppResources.LayoutIds.fragment_sacn_zbar;
    }

    @Override
    public void onDataLoaded(Map<String, Object> data, Boolean status) {

    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup container) {
        return null;
    }

    @Override
    public void onScanQRCodeSuccess(String result,Bitmap bitmap) {
        ScanLog.d("" + result);
        if(scanCallback != null && !TextUtils.isEmpty(result)){
            // Only results of 8 to 19 characters are delivered. A 12-character code passes, while
            // a 25-character one restarts recognition. The callback is also skipped while
            // requestCode is -1. onStop runs first so the camera stops before the listener acts on
            // the result.
            if(result.length()>7 && result.length()<20){
                if(requestCode !=-1) {
                    onStop();
                    scanCallback.onScanResult(result,bitmap, requestCode);
                    SpeechHelper.playSound(AppResources.RawIds.zxing_beep);
                }
            }else {
                scanView.startSpot();
            }
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tipText = scanView.getScanBoxView().getTipText();
        if(isDark){
            // The low-light hint is appended only once. When the light improves, the tip is cut
            // back to the text before the hint's first occurrence.
            if (!tipText.contains("\n环境过暗，请打开闪光灯")) {
                scanView.getScanBoxView().setTipText(tipText+"\n环境过暗，请打开闪光灯");
            }
        }else {
            if (tipText.contains("\n环境过暗，请打开闪光灯")) {
                String newTip = tipText.substring(0, tipText.indexOf("\n环境过暗，请打开闪光灯"));
                scanView.getScanBoxView().setTipText(newTip);
            }
        }


    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ScanLog.e("打开相机出错了");
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Enforces call order: the request code must already differ from -1.
     */
    public void setScanCallback(ScanResultListener scanCallback) {
        if(requestCode==-1){
            throw  new RuntimeException("请先设置mRequestCode的值");
        }
        this.scanCallback = scanCallback;
    }
}
