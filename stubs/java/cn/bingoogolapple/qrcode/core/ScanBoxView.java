package cn.bingoogolapple.qrcode.core;

/*
 * Stand-in for the scan box of the BGAQRCode scanner (cn.bingoogolapple.qrcode, not served): what
 * the scanner view's getScanBoxView() returns. It shows the tip text in the middle of the preview.
 */

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows only the tip text, whereas the library's box also draws its frame and scan line.
 */
public class ScanBoxView extends TextView {
    private String tipText = "";

    ScanBoxView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText == null ? "" : tipText;
        setText(this.tipText);
    }
}
