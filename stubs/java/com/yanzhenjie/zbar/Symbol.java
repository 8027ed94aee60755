package com.yanzhenjie.zbar;

/*
 * Stand-in for yanzhenjie's ZBar port (com.yanzhenjie.zbar: served, but its decoder is native
 * code). A code that ImageScanner found: its symbology (zbar's numbers) and its text.
 */

public class Symbol {

    public static final int QRCODE = 64;
    public static final int CODE128 = 128;

    private final int type;
    private final String data;

    Symbol(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
