/*
 * Static helpers for network status, device identifiers, MD5 hex, hiding the soft keyboard, image
 * and video thumbnails, and directory cleanup. Both image loaders first read only the bounds, then
 * pick an integer down-sampling factor with sampleSize, then decode. getBitmapFromUrl shrinks the
 * result to fit the box; getImageThumbnail crops it to fill the box. Many helpers log or absorb
 * failures and return a fallback value instead of throwing.
 */
package com.talnemex.manage.citizen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

public class LecoUtils {
    /**
     * Returned by getMac when no interface has a six-byte hardware address.
     */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 设备的 MAC 地址，优先 wlan0，没有时返回 02:00:00:00:00:00
     */
    public static String getMac() {
        String first = null;
        try {
            // Checks every interface. The first usable address is kept as a fallback, while wlan0
            // returns at once when found.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : interfaces) {
                byte[] address = ni.getHardwareAddress();
                // Skips interfaces that have no address or an address that is not six bytes long,
                // so formatMac never sees null.
                if (address == null || address.length != 6) {
                    continue;
                }
                String mac = formatMac(address);
                if ("wlan0".equalsIgnoreCase(ni.getName())) {
                    return mac;
                }
                if (first == null) {
                    first = mac;
                }
            }
        } catch (Exception e) {
            MLog.e("getMac: " + e);
        }
        return first != null ? first : DEFAULT_MAC;
    }

    private static String formatMac(byte[] address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < address.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            // Masking with 0xff turns a signed byte such as -1 into 255, so it prints as ff
            // instead of a negative number. For example, bytes 0x0a and 0xff give 0a:ff.
            sb.append(String.format("%02x", address[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * 小写十六进制的 md5
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // UTF-8 is fixed so that a key hashes the same way on every device. The 16-byte digest
            // becomes 32 hex characters.
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this exception means a broken runtime
            // rather than bad input.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 本机号码，取不到时返回 ""
     */
    public static String getPhoneNum(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String number = tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            MLog.e("getPhoneNum: " + e);
            return "";
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view has no window token to pass, so nothing is done.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 读取本地图片并按比例缩放到 width x height 以内
     */
    public static Bitmap getBitmapFromUrl(String path, double width, double height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A non-positive size means the file is missing or is not an image that can be decoded.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Example: a 4000x3000 photo with an 800x600 box gives min(5,5)=5. The decoder rounds such
        // factors down to a power of two, so the result may come out larger, such as 1000x750 at
        // factor 4.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, (int) width, (int) height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio fits the bitmap inside the box and keeps its aspect ratio. For
        // example, 1000x750 into 800x600 gives min(0.8,0.8)=0.8, so the result is 800x600.
        double scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        // A bitmap that already fits is returned unscaled, so images are never enlarged.
        if (scale >= 1) {
            return bitmap;
        }
        // Math.max keeps each side at least 1 pixel, even for very thin images.
        int w = Math.max(1, (int) (bitmap.getWidth() * scale));
        int h = Math.max(1, (int) (bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * 图片缩略图
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        // Scales and center-crops to exactly width x height. The recycle option frees the
        // intermediate decoded bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 视频缩略图，取不到时返回 null
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        // kind is passed unchanged to ThumbnailUtils.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    // 宽高都不小于目标时取较小的缩小倍数
    private static int sampleSize(int outWidth, int outHeight, int width, int height) {
        // Integer division keeps the factor whole. For example, 3000x2000 into 800x600 gives
        // min(3,3)=3, and a target larger than the source gives 0, which is raised to 1.
        // Non-positive targets skip sampling and use 1.
        int be = 1;
        if (width > 0 && height > 0) {
            be = Math.min(outWidth / width, outHeight / height);
        }
        return be < 1 ? 1 : be;
    }

    /**
     * 删除目录下所有文件，目录本身保留
     */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        // Returns false for a missing path or a plain file.
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }
        // Stops at the first child that cannot be deleted and returns false, leaving the remaining
        // children in place.
        for (File child : dir.listFiles()) {
            if (!deleteFile(child)) {
                return false;
            }
        }
        return true;
    }

    private static boolean deleteFile(File file) {
        // Recurses depth-first, so a directory is emptied before it is deleted. listFiles gives
        // null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!deleteFile(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }
}
