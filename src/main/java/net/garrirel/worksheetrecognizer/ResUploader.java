/*
 * Packages each recognition result into an encrypted zip and uploads it to object storage, keeping
 * failed zips on disk for a later retry. upload builds the zip through buildZip, which writes a
 * grayscale size-limited image, an optional crop of the text region and a text file with the
 * decrypted phone number and barcode. It sends the zip with uploadFile and deletes it only on
 * success; otherwise it sets the static pendingUpload flag. uploadPending later scans the upload
 * directory and retries every prefixed file. upload holds the read lock and uploadPending the
 * write lock, so a retry scan never overlaps a zip being assembled or sent.
 */
package net.garrirel.worksheetrecognizer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;

import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;

import net.lingala.zip4j.util.Zip4jConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ResUploader {

    // 1. 单例
    // 2. 同步后台压缩上传
    // 3. 使用conf里面设置的密钥上传 obs
    // 4. 失败创建离线上传标志

    // 示例图像文件名前缀
    private String filePrefix = "wsrzip-";
    /**
     * Appended by getUploadDir to the external storage root as plain text, so it must begin with a
     * separator.
     */
    public String uploadSubdir = File.separator + "ws_upload";
    private static ResUploader instance = null;
    /**
     * Shared by all callers: upload takes the read lock, so several uploads may run at once, while
     * uploadPending takes the write lock and runs alone, so it cannot list the temporary .jpg and
     * .txt files that buildZip writes with the same prefix.
     */
    final static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Supplies the endpoint, access keys, bucket name and zip password used by uploadFile and
     * zipFiles.
     */
    private static ResUploadConf uploadConfig = new ResUploadConf();
    // 离线待上传标志位
    static boolean pendingUpload = true;
    // 是否额外保存 ctpn 裁剪图
    private static boolean saveCtpnImage = false;

    private ResUploader() {}

    /**
     * Lazily creates the single instance with double-checked locking on the class object; the
     * outer check skips synchronization once the instance exists.
     */
    static ResUploader getInstance() {
        if (instance == null) {
            synchronized (ResUploader.class) {
                if (instance == null) {
                    instance = new ResUploader();
                }
            }
        }
        return instance;
    }

    // 示例照片存放路径
    private String getUploadDir() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + uploadSubdir;
        File dirObj = new File(dir);
        // If mkdirs fails, this method only logs and still returns the path, so later writes into
        // the directory fail and are reported by their own error handling.
        if (!dirObj.exists()) {
            // 不存在则创建此目录
            if (!dirObj.mkdirs()) {
                Log.e("ResUpload", "Fail to create dir" + dir);
            }
        }
        return dir;
    }

    /**
     * Converts each pixel to luminance with weights 0.3, 0.59 and 0.11; for example pure red
     * (255,0,0) gives gray 76 after truncation. Alpha is replaced by opaque, and the result is
     * stored as RGB_565, so the gray level is further quantized to 5 or 6 bits per channel.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        int[] pixels = new int[width * height];
        bmpOriginal.getPixels(pixels, 0, width, 0, 0, width, height);

        int red, green, blue, gray;
        int index;

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                index = y * width + x;
                red = (pixels[index] & 0x00ff0000) >> 16;
                green = (pixels[index] & 0x0000ff00) >> 8;
                blue = (pixels[index] & 0x000000ff);

                gray = (int)((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
                pixels[index] = 0xff000000 | (gray << 16) | (gray << 8) | gray;
            }
        }

        Bitmap bmpGrayScale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bmpGrayScale.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmpGrayScale;
    }

    /**
     * Searches for a JPEG quality that brings the encoded size near targetSize kilobytes. It first
     * encodes at 100, then scales quality by target/actual on each round: a 64 KB target and 256
     * KB at quality 100 give quality 0.25, so the next encode uses 25. The loop stops once the
     * size is within 10 KB above the target or quality falls below 0.01. The JPEG bytes are then
     * decoded back into a new Bitmap, so the caller gets the compression artifacts rather than a
     * file of that size.
     */
    private Bitmap compressToSize(Bitmap bitmap, double targetSize){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        double imgSize = out.toByteArray().length / 1024.0;
        double quality = targetSize / imgSize;
        while (imgSize > targetSize + 10){
            Log.d("ResUpload", String.format("compress to img size %f with quality %f", imgSize, quality));
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (100 * quality), out);
            imgSize = out.toByteArray().length / 1024;
            quality = quality * (targetSize / imgSize);
            if (quality < 0.01) break;
        }
        byte[] qualityCompressedBitmap = out.toByteArray();
        return BitmapFactory.decodeStream(new ByteArrayInputStream(qualityCompressedBitmap), null, null);
    }

    /**
     * Uploads one file under the key "<today as yyyyMMdd>/<name part>", where the name part is the
     * text between the first '-' and the following '.'; "wsrzip-A_B_C.zip" gives "A_B_C". The date
     * is the day of the upload, so a retried file lands under the retry date. A new client is
     * created and closed on each call, and any exception, including a name without '-', is logged
     * and reported as false.
     */
    private boolean uploadFile(String filePath) {
        try {
            // 构造上传对象
            File uploadFile = new File(filePath);
            // 构造上传key
            String uuid = uploadFile.getName().split("\\-")[1].split("\\.")[0];
            String childKey = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + uuid;
            Log.d("ResUpload", "Upload key " + childKey);
            // 使用key 上传对象到存储空间
            ObsConfiguration config = new ObsConfiguration();
            config.setEndPoint(uploadConfig.endPoint);
            config.setHttpsOnly(false);
            ObsClient obsClient = new ObsClient(uploadConfig.upAk, uploadConfig.upSk, config);
            obsClient.putObject(
                    uploadConfig.bucketName,
                    childKey,
                    uploadFile
            );
            obsClient.close();
        } catch (Exception e) {
            Log.e("ResUpload", "Fail to upload file " + filePath + " with error " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns the path of the finished .zip, or null if either input is null or any file step
     * fails. The order matters because zipFiles finds the image files and the .txt by rebuilding
     * their paths from the same prefix, and the .jpg and .txt are deleted in the finally block
     * whether zipping succeeds or not.
     */
    private String buildZip(RecognitionResult resultRevised, Bitmap original) {
        if (resultRevised == null || original == null) {
            return null;
        }

        // to grayscale
        Bitmap gray = toGrayscale(original);
        // downsampleBitmap
        Bitmap qualityCompressedBitmap = compressToSize(gray, 64);
        // gray is only an intermediate; it can be recycled because compressToSize has already
        // returned its own decoded bitmap.
        gray.recycle();

        // 图像文件分别为
        // 1. .jpg
        // 2. .txt
        // 3.(可选) _ctpn.jpg

        String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Produces six digits from a random fraction: "%.7f" gives for example "0.1234567", and
        // substring(3) drops "0.1", leaving "234567". Combined with the second-resolution
        // timestamp, this makes name collisions unlikely.
        String randomNum = String.format("%.7f", Math.random() ).substring(3);
        // Every temporary and final file shares this prefix; zipFiles rebuilds names from it, and
        // listPrefixedFiles matches its leading filePrefix.
        String absolutePathPrefix = getUploadDir() + File.separator + filePrefix + date + "_" + randomNum;

        File jpgFile = new File(absolutePathPrefix + ".jpg");
        try {
            FileOutputStream os = new FileOutputStream(jpgFile);
            qualityCompressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
            qualityCompressedBitmap.recycle();
        } catch (Exception e) {
            qualityCompressedBitmap.recycle();
            Log.e("ResUpload", "Fail to create temp jpg file " + absolutePathPrefix);
            return null;
        }

        if (saveCtpnImage) {
            // 裁剪ctpn矩形
            Matrix matrix = new Matrix();
            // Crops ctpnCropRect from the full-color original and scales it to fit a 1248x208
            // canvas, keeping the aspect ratio and centering it, with the uncovered margins left
            // black.
            Bitmap ctpnBitmap = Bitmap.createBitmap(1248, 208, Bitmap.Config.ARGB_8888);
            matrix.setRectToRect(resultRevised.ctpnCropRect, new RectF(0, 0, 1248, 208), Matrix.ScaleToFit.CENTER);
            Canvas tempCanvas = new Canvas(ctpnBitmap);
            tempCanvas.drawColor(Color.BLACK);
            tempCanvas.drawBitmap(original, matrix, null);

            File ctpnJpgFile = new File(absolutePathPrefix + "_ctpn.jpg");
            try {
                FileOutputStream os = new FileOutputStream(ctpnJpgFile);
                ctpnBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                os.close();
                ctpnBitmap.recycle();

            } catch (Exception e) {
                ctpnBitmap.recycle();
                Log.e("ResUpload", "Fail to create temp ctpn jpg file " + absolutePathPrefix);
                return null;
            }
        }

        // Each key or decryption failure is only printed; the value stays an empty array, so the
        // barcode or phone number becomes an empty string and the zip is still built.
        byte[] privateKey = new byte[0];
        try {
            privateKey = RsaKeys.getPrivateKey();
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] barCodeBytes = new byte[0];
        try {
            barCodeBytes = RsaKeys.decryptWithPrivateKey(resultRevised.barcode, privateKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String barCode = new String(barCodeBytes);
        byte[] phoneNumberBytes = new byte[0];
        try {
            phoneNumberBytes = RsaKeys.decryptWithPrivateKey(resultRevised.toPhone, privateKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String phoneNumber = new String(phoneNumberBytes);
        String textMessage = "Phone: " + phoneNumber + "\n" + "barCode: " + barCode;

        // phoneNumber, barCode
        WaybillInfo waybillInfo = new WaybillInfo(phoneNumber, barCode);
        // The reply to this POST is decrypted only for the debug log; it affects neither the zip
        // nor the return value. If decryption throws, the logged text is "Failed to POST".
        String postMsg = postJson(waybillInfo.res2JSON(phoneNumber, barCode));
        try {
            postMsg = DesCipher.getInstance().decrypt(postMsg);
        } catch (Exception e) {
            e.printStackTrace();
            postMsg = "Failed to POST";
        }

        Log.d("ResUpload", "postMsg: " + postMsg);

        // The phone number is part of this file name, so zipFiles must receive the same
        // phoneNumber to find the file.
        File txtFile = new File(absolutePathPrefix + "_" + phoneNumber + ".txt");
        try {
            FileOutputStream os = new FileOutputStream(txtFile);
            os.write(textMessage.getBytes());
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.e("ResUpload", "Fail to create temp txt file " + absolutePathPrefix);
            return null;
        }

        try {
            if (!zipFiles(absolutePathPrefix, phoneNumber)) {
                return null;
            }
        } catch (Exception e) {
            Log.e("ResUpload", "Fail to zip upload file " + absolutePathPrefix);
            return null;
        } finally {
            // 清理缓存文件
            jpgFile.delete();
            txtFile.delete();
        }

        return absolutePathPrefix + ".zip";
    }

    /**
     * Creates absolutePathPrefix + ".zip" holding the .jpg, the phone-named .txt and, when
     * saveCtpnImage is set, the _ctpn.jpg, using deflate at normal level with AES-256 under the
     * configured zip password. Only a ZipException becomes false; other exceptions reach the catch
     * in buildZip.
     */
    private boolean zipFiles(String absolutePathPrefix, String phoneNumber) {
        net.lingala.zip4j.core.ZipFile zipFile = null;
        try {
            zipFile = new net.lingala.zip4j.core.ZipFile(absolutePathPrefix + ".zip");
            // 待压缩文件
            ArrayList<File> zipFiles = new ArrayList<>();
            zipFiles.add(new File(absolutePathPrefix + ".jpg"));
            zipFiles.add(new File(absolutePathPrefix + "_" + phoneNumber + ".txt"));
            if (saveCtpnImage) {
                // Add ctpn rect in zip file params
                zipFiles.add(new File(absolutePathPrefix + "_ctpn.jpg"));
            }

            // 压缩参数，使用conf里的zip密钥
            net.lingala.zip4j.model.ZipParameters params = new net.lingala.zip4j.model.ZipParameters();
            params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            params.setEncryptFiles(true);
            params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            params.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);

            params.setPassword(uploadConfig.zipSk);

            zipFile.addFiles(zipFiles, params);
        } catch (net.lingala.zip4j.exception.ZipException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Sends jsonStr with a 5-second connect timeout and returns the body decoded as UTF-8, but
     * only for HTTP 200. Any other status, or an I/O failure, returns null. The request bytes come
     * from getBytes() with the platform default charset.
     */
    private String postJson(String jsonStr) {
        try {
            URL url = new URL("https://dimg.example/edi/transferSheet");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept","application/json");
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(jsonStr.getBytes());
            outputStream.flush();
            outputStream.close();

            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStream inputStream = connection.getInputStream();
                return readStream(inputStream, "UTF-8");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the absolute paths of all files whose names start with filePrefix, whatever their
     * extension, or null if the directory cannot be listed.
     */
    private List<String> listPrefixedFiles(String directoryName) {
        File directory = new File(directoryName);
        // get all the files from a directory
        File[] fList = directory.listFiles();
        if (fList == null) {
            return null;
        }
        List<String> ret = new ArrayList<>();
        for (File file : fList) {
            if (file.getName().startsWith(filePrefix)) {
                ret.add(file.getAbsolutePath());
            }
        }
        return ret;
    }

    /**
     * Tries every prefixed file in the upload directory under the exclusive write lock and deletes
     * each one that uploads, so a failed file stays for the next attempt. Returns false if any
     * upload failed. With nothing to upload, or a directory that cannot be listed, it returns true
     * and leaves pendingUpload unchanged.
     */
    public boolean uploadPending() {
        boolean success = true;

        ResUploader.lock.writeLock().lock();
        List<String> pendings = listPrefixedFiles(getUploadDir());
        if (pendings != null && !pendings.isEmpty()) {
            for (String pendingFile : pendings) {
                boolean uploaded = uploadFile(pendingFile);
                success = success && uploaded;

                if (uploaded) {
                    // 清理
                    new File(pendingFile).delete();
                }
            }
            if (success) {
                // Cleared only when every file in this pass succeeded; a single failure keeps the
                // flag set, so the next submit retries.
                ResUploader.pendingUpload = false;
            }
        }
        ResUploader.lock.writeLock().unlock();

        return success;
    }

    /**
     * Builds and sends one zip under the shared read lock. If buildZip fails it returns false
     * without setting pendingUpload, since no zip exists to retry; a failed send keeps the zip on
     * disk and sets the flag.
     */
    public boolean upload(RecognitionResult resultRevised, Bitmap original) {
        boolean ret = false;

        ResUploader.lock.readLock().lock();
        // 图像文件打包
        String absolutePathName = buildZip(resultRevised, original);
        if (absolutePathName != null) {
            // 上传接口
            ret = uploadFile(absolutePathName);

            if (ret) {
                // 清理本地文件
                new File(absolutePathName).delete();
            }
            else {
                // 打标记
                ResUploader.pendingUpload = true;
            }
        }
        ResUploader.lock.readLock().unlock();

        return ret;
    }

    // 后台异步上传
    public void uploadAsync(RecognitionResult resultRevised, Bitmap original) {
        // batch=false makes UploadTask call upload with this result and bitmap instead of
        // uploadPending.
        UploadRequest request = new UploadRequest(false, original, resultRevised);
        new UploadTask().execute(request);
    }

    /**
     * Queues the new upload on a background task, then, if a retry is flagged, runs uploadPending
     * on the calling thread, which blocks that thread while it waits for the write lock and sends
     * the files.
     */
    public void submit(RecognitionResult resultRevised, Bitmap original) {
        uploadAsync(resultRevised, original);

        if (ResUploader.pendingUpload) {
            uploadPending();
        }
    }

    /**
     * Reads the stream to its end in 1 KB chunks and decodes the bytes with charsetName; returns
     * an empty string for a null stream or on a read error.
     */
    private String readStream(InputStream inStream, String charsetName){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        String ret = "";
        if(inStream != null ){
            int len = 0;
            try {
                while ((len=inStream.read(buffer)) != -1){
                    buffer.toString();
                    bos.write(buffer,0,len);
                }
                ret = new String(bos.toByteArray(),charsetName);
                bos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

}
