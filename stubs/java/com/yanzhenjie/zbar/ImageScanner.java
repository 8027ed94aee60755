package com.yanzhenjie.zbar;

/*
 * Stand-in for yanzhenjie's ZBar port (com.yanzhenjie.zbar: served, but its decoder is native code
 * that does not load on the JVM). The scanner decodes with zxing instead: an 8-bit grey image
 * ("Y800"/"GREY") is read for the symbologies that are enabled (CODE128 and QRCODE map to zxing's
 * CODE_128 and QR_CODE; all are enabled at first, as in zbar). setConfig(symbol, 0, value) is zbar's
 * ENABLE setting, symbol 0 meaning every symbology; other settings are ignored. scanImage returns
 * the number of codes found (getResults lists them), or -1 for an image zbar could not read (another
 * format, or too few bytes).
 */

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageScanner {

    private static final int CFG_ENABLE = 0;

    /**
     * Only CODE128 and QRCODE can ever be enabled; zbar also reads other symbologies such as
     * EAN-13, which are on by default there.
     */
    private final Set<BarcodeFormat> enabled = EnumSet.of(BarcodeFormat.CODE_128, BarcodeFormat.QR_CODE);
    private List<Symbol> results = Collections.emptyList();

    public void setConfig(int symbol, int config, int value) {
        if (config != CFG_ENABLE) {
            return;
        }
        List<BarcodeFormat> formats = new ArrayList<>();
        // Any other symbology number leaves the set unchanged, where zbar would switch that
        // symbology.
        if (symbol == 0 || symbol == Symbol.CODE128) {
            formats.add(BarcodeFormat.CODE_128);
        }
        if (symbol == 0 || symbol == Symbol.QRCODE) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        if (value != 0) {
            enabled.addAll(formats);
        } else {
            enabled.removeAll(formats);
        }
    }

    public int scanImage(Image image) {
        results = Collections.emptyList();
        String format = image.getFormat();
        byte[] data = image.getData();
        int width = image.getWidth();
        int height = image.getHeight();
        if (!("Y800".equals(format) || "GREY".equals(format)) || data == null
                || width <= 0 || height <= 0 || data.length < width * height) {
            return -1;
        }
        if (enabled.isEmpty()) {
            return 0;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(enabled));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        List<Symbol> found = new ArrayList<>();
        try {
            Result[] decoded = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
            for (Result result : decoded) {
                int type = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? Symbol.QRCODE : Symbol.CODE128;
                found.add(new Symbol(type, result.getText()));
            }
        } catch (ReaderException nothingFound) {
            return 0;
        }
        results = found;
        return found.size();
    }

    public List<Symbol> getResults() {
        return results;
    }
}
