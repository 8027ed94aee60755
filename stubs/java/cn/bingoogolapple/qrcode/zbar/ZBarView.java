package cn.bingoogolapple.qrcode.zbar;

/*
 * Stand-in for the BGAQRCode ZBar scanner view (cn.bingoogolapple.qrcode, not served): the
 * scanner view of the layouts. All the work is in the base QRCodeView (which see: the camera
 * frame comes from QRCodeView.setFrameFile). setRuku records the warehousing ("入库") mode of the
 * project's fork; stopScanning() stops the camera and spotting, and the next startCamera()/
 * startSpotAndShowRect() starts them again.
 */

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * Decodes through the base class's zxing reader, whereas the library's ZBarView uses ZBar.
 */
public class ZBarView extends QRCodeView {
    private boolean ruku;

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRuku(boolean ruku) {
        this.ruku = ruku;
    }

    public void stopScanning() {
        stopCamera();
    }
}
