package cn.bingoogolapple.qrcode.zbar;

/*
 * Stand-in for the BGAQRCode ZBar scanner view (cn.bingoogolapple.qrcode, not served): the
 * scanner view of the layouts. All the work is in the base e (which see: the camera frame comes
 * from e.setFrameFile). setRuku records the warehousing ("入库") mode of the project's fork;
 * stopScanning() stops the camera and spotting, and the next d()/i() starts them again.
 */

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.e;

public class ZBarView extends e {
    private boolean ruku;

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRuku(boolean ruku) {
        this.ruku = ruku;
    }

    public void stopScanning() {
        e();
    }
}
