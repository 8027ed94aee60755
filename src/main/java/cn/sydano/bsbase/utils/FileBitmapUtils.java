/*
 * Measures file or directory sizes in a chosen unit and shrinks a Bitmap by re-encoding it as
 * JPEG. getFileSize sums a directory tree recursively or reads a single file, then formatSize
 * converts the byte count to B, KB, MB or GB rounded to two decimals. compressBitmap lowers JPEG
 * quality step by step until the encoded bytes fit the limit, then decodes them into a new Bitmap.
 */
package cn.sydano.bsbase.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileBitmapUtils {

    /**
     * 获取文件大小
     *
     * @param type 1 B, 2 KB, 3 MB, 4 GB
     */
    public static double getFileSize(String path, int type) {
        File file = new File(path);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getDirectorySize(file);
            } else {
                blockSize = getSingleFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("获取文件大小,获取失败!");
        }

        // If measuring throws, blockSize stays 0, so the result is 0.
        return formatSize(blockSize, type);
    }

    /**
     * 获取文件大小
     */
    private static long getSingleFileSize(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            // A missing path is created as an empty file and counts as 0 bytes.
            f.createNewFile();
            LogUtils.error("获取文件大小,文件不存在!");
        }
        return size;
    }

    /**
     * 获取文件夹大小
     */
    private static long getDirectorySize(File f) throws Exception {
        long size = 0;
        File fileOne[] = f.listFiles();

        // Subdirectories recurse, so the total covers the whole tree.
        for (int i = 0; i < fileOne.length; i++) {
            if (fileOne[i].isDirectory()) {
                size = size + getDirectorySize(fileOne[i]);
            } else {
                size = size + getSingleFileSize(fileOne[i]);
            }
        }
        return size;
    }

    /**
     * 转换文件大小
     */
    private static double formatSize(long fileS, int type) {
        // Locale.US fixes the decimal point, so Double.valueOf can read the formatted text back.
        // For example, 1536 bytes with type 2 gives 1.5, formatted as 1.50 and read back as 1.5. A
        // type outside 1 to 4 returns 0.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double fileSizeLong = 0;
        switch (type) {
            case 1:
                fileSizeLong = Double.valueOf(df.format((double) fileS));
                break;
            case 2:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
                break;
            case 3:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
                break;
            case 4:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
                break;
        }
        return fileSizeLong;
    }


    /**
     * 将bitmap压缩到maxSize(MB)以内
     *
     * @param image
     * @param maxSize 最大大小(MB)
     */
    public static Bitmap compressBitmap(Bitmap image, int maxSize) {
        if (image == null) {
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        int imageSizeKb = byteArrayOutputStream.toByteArray().length / 1024;
        // The first full-quality encode only measures the image. Above 12 MB the loop starts at
        // quality 90, above 7 MB at 95, and otherwise at 100.
        if (imageSizeKb > 12 * 1024) {
            options = 90;
        } else if (imageSizeKb > 7 * 1024) {
            options = 95;
        }

        LogUtils.error("压缩前：options=" + options + "；bitmap=" + (byteArrayOutputStream.toByteArray().length / 1024) + "kb");
        // Each pass re-encodes from the original Bitmap at the current quality and then lowers it
        // by 2. An 8 MB encode with maxSize 5 tries 95, 93, 91 and so on, until the output is at
        // most 5120 KB.
        while (byteArrayOutputStream.toByteArray().length / 1024 > maxSize * 1024) {  //循环判断压缩后图片是否大于maxSize,大于继续压缩
            byteArrayOutputStream.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, byteArrayOutputStream);

            options -= 2;
            LogUtils.error("压缩中：options=" + options + "；bitmap=" + (byteArrayOutputStream.toByteArray().length / 1024) + "kb");
        }

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        // The result is decoded from the final JPEG bytes, so it is a new Bitmap carrying the
        // compression loss.
        return BitmapFactory.decodeStream(byteArrayInputStream, null, null);
    }
}
