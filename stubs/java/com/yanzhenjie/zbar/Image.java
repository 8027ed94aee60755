package com.yanzhenjie.zbar;

/*
 * Stand-in for yanzhenjie's ZBar port (com.yanzhenjie.zbar, native decoder): an image to scan, its
 * size, its format (a fourcc name such as "Y800" or "GREY" for 8-bit grey) and its bytes. See
 * ImageScanner.
 */

public class Image {

    private final int width;
    private final int height;
    private final String format;
    private byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    String getFormat() {
        return format;
    }

    byte[] getData() {
        return data;
    }
}
