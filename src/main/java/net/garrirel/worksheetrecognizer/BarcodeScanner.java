/*
 * Extracts a barcode string from an Android bitmap with two independent decoders. scanBarcode
 * turns the pixels into one luminance byte each and gives them to ZBar up to four times with
 * different preprocessing, returning the first non-empty result. decodeZxing instead runs ZXing's
 * multi-barcode reader on the raw pixels. The ZBar scanner and the ZXing reader with its hints are
 * built once in the constructor and reused by every call.
 */
package net.garrirel.worksheetrecognizer;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.yanzhenjie.zbar.Image;
import com.yanzhenjie.zbar.ImageScanner;
import com.yanzhenjie.zbar.Symbol;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BarcodeScanner {

    private ImageScanner scanner;
    private MultiFormatReader reader;
    private Map<DecodeHintType, Object> hints;

    private static final Pattern groupPattern = Pattern.compile("");

    BarcodeScanner() {
        scanner = new ImageScanner();
        // Symbol 0 with config 0 (enable) set to 0 turns every symbology off, so only Code 128 and
        // QR, re-enabled on the next lines, are reported.
        scanner.setConfig(0, 0, 0);
        scanner.setConfig(Symbol.CODE128, 0, 1);
        scanner.setConfig(Symbol.QRCODE, 0, 1);

        reader = new MultiFormatReader();
        hints = new EnumMap<>(DecodeHintType.class);
        Collection<BarcodeFormat> decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
        decodeFormats.addAll(EnumSet.of(BarcodeFormat.CODE_128));
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.TRY_HARDER, true);
    }

    /**
     * Compares bytes as unsigned values 0..255, since pixel values above 127 are stored as
     * negative bytes. Example: (byte)200 is -56, so isLessUnsigned(-56, 100) is false, while
     * isLessUnsigned(100, -56) is true through the second clause. Pairs with the same sign use the
     * plain signed order.
     */
    private static boolean isLessUnsigned(byte n1, byte n2) {
        return (n1 < n2 && (n2 < 0 || n1 >= 0)) || (n1 >= 0 && n2 < 0);
    }

    // Maximum filter with a size x size kernel.
    private static byte[] erode(byte[] src, int w, int h, int size) {
        byte[] dstData = new byte[w * h];
        // Window cells outside the image are skipped, so border pixels use a smaller window.
        // Because r = size / 2, an even size acts like size + 1.
        int r = size / 2;

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                byte max = src[y * w + x];

                for (int ky = y - r; ky <= y + r; ky++) {
                    for (int kx = x - r; kx <= x + r; kx++) {
                        if (ky >= 0 && ky < h && kx >= 0 && kx < w) {
                            byte k = src[ky * w + kx];
                            if (isLessUnsigned(max, k)) {
                                max = k;
                            }
                        }
                    }
                }
                dstData[y * w + x] = max;
            }
        }
        return dstData;
    }

    // Minimum filter with a size x size kernel.
    private static byte[] dilate(byte[] src, int w, int h, int size) {
        // Uses the same window and border handling as erode but keeps the unsigned minimum, and
        // src is left unchanged.
        byte[] dstData = new byte[w * h];
        int r = size / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                byte min = src[y * w + x];

                for (int ky = y - r; ky <= y + r; ky++) {
                    for (int kx = x - r; kx <= x + r; kx++) {
                        if (ky >= 0 && ky < h && kx >= 0 && kx < w) {
                            byte k = src[ky * w + kx];
                            if (isLessUnsigned(k, min)) {
                                min = k;
                            }
                        }
                    }
                }
                dstData[y * w + x] = min;
            }
        }
        return dstData;
    }

    /**
     * Applies the minimum filter first and the maximum filter second. This removes bright details
     * narrower than the window, while larger regions keep roughly their extent.
     */
    private static byte[] open(byte[] src, int w, int h, int size) {
        return erode(dilate(src, w, h, size), w, h, size);
    }

    private static byte[] toGrayscale(Bitmap srcBmp) {
        return toWeightedGray(srcBmp, 0.2989f, 0.5870f, 0.1140f);
    }

    /**
     * Takes the red, green and blue bytes of each ARGB pixel (alpha ignored), weights them, caps
     * the sum at 255 and truncates it to a byte, so values above 127 wrap to negative. Example:
     * 0xFF804020 gives 128*0.2989 + 64*0.5870 + 32*0.1140 = 79.48, which is stored as 79.
     */
    private static byte[] toWeightedGray(Bitmap srcBmp, float rWeight, float gWeight, float bWeight) {
        int w = srcBmp.getWidth();
        int h = srcBmp.getHeight();
        int[] pixels = new int[w * h];
        srcBmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] dstData = new byte[w * h];

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int pixel = pixels[w * y + x];
                dstData[w * y + x] = (byte) Math.min(((pixel & 0x00FF0000) >> 16) * rWeight +
                                                     ((pixel & 0x0000FF00) >> 8) * gWeight +
                                                     (pixel & 0x000000FF) * bWeight, 255.0f);
            }
        }

        return dstData;
    }

    /**
     * The results are read only when scanImage returns non-zero. The first Code 128 symbol of 7 or
     * more characters, or the first QR symbol that groupPattern matches, is appended and the loop
     * stops, so the result is either empty or one symbol's text.
     */
    private String decodeZbar(Image zImage, byte[] data) {
        String str = "";

        zImage.setData(data);
        int result = scanner.scanImage(zImage);

        if (result != 0) {
            for (Symbol sym : scanner.getResults()) {
                int symType = sym.getType();
                String symData = sym.getData();
                Log.d("BarcodeScanner", String.format("Symbol(type='%d', data='%s')", symType, symData));

                if (symType == Symbol.CODE128 && symData.length() >= 7) {
                    str += symData;
                    break;
                } else if (symType == Symbol.QRCODE) {
                    Matcher matcher = groupPattern.matcher(symData);
                    if (matcher.find()) {
                        str += matcher.group(1);
                        break;
                    }
                }
            }
            Log.d("BarcodeScanner", String.format("get barcode %s", str));
        }

        return str;
    }

    /**
     * Tries four preprocessings in a fixed order and returns the first non-empty ZBar result, or
     * an empty string if all fail. The single Image is reused, and each attempt replaces its data.
     */
    String scanBarcode(Bitmap srcBmp) {
        int w = srcBmp.getWidth();
        int h = srcBmp.getHeight();
        Image zImage = new Image(w, h, "");
        byte[] data;
        String barcodeInfo = "";

        // 0-th try
        data = toGrayscale(srcBmp);
        barcodeInfo = decodeZbar(zImage, data);
        if (!barcodeInfo.isEmpty())
            return barcodeInfo;

        // 1-st try
        Log.d("BarcodeScanner", "Try eliminate red mark");
        // Uses the red channel only, scaled by 0.12, so values stay within 0..30 (255 * 0.12 =
        // 30.6).
        data = toWeightedGray(srcBmp, 0.12f, 0, 0);
        barcodeInfo = decodeZbar(zImage, data);
        if (!barcodeInfo.isEmpty())
            return barcodeInfo;

        // 2-nd try
        Log.d("BarcodeScanner", "Try opening 3x3");
        data = open(toGrayscale(srcBmp), w, h, 3);
        barcodeInfo = decodeZbar(zImage, data);
        if (!barcodeInfo.isEmpty())
            return barcodeInfo;

        // 3-rd try
        Log.d("BarcodeScanner", "Try opening 5x5");
        data = open(toGrayscale(srcBmp), w, h, 5);
        barcodeInfo = decodeZbar(zImage, data);
        if (!barcodeInfo.isEmpty())
            return barcodeInfo;

        return "";
    }

    /**
     * Among the decoded Code 128 texts of at least 7 characters, the longest wins, and on a tie
     * the earlier one is kept. When nothing is found ZXing throws a ReaderException, which is
     * turned into an empty string.
     */
    String decodeZxing(Bitmap barcodeBmp) {
        int w = barcodeBmp.getWidth();
        int h = barcodeBmp.getHeight();
        int[] intData = new int[w * h];
        barcodeBmp.getPixels(intData, 0, w, 0, 0, w, h);
        RGBLuminanceSource source = new RGBLuminanceSource(barcodeBmp.getWidth(), barcodeBmp.getHeight(), intData);
        BinaryBitmap binaryMap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            GenericMultipleBarcodeReader multiReader = new GenericMultipleBarcodeReader(reader);
            Result[] results = multiReader.decodeMultiple(binaryMap, hints);

            String info = "";

            for (Result r : results) {
                String text = r.getText();
                Log.d("BarcodeScanner", "Get barcode with ZXing " + r.toString());
                if (text.length() >= 7 && text.length() > info.length())
                    info = text;
            }
            return info;
        } catch (ReaderException e) {
            return "";
        }
    }
}
