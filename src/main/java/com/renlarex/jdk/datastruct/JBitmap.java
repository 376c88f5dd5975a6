package com.renlarex.jdk.datastruct;

import android.graphics.Bitmap;
import android.util.Log;

import com.renlarex.jdk.define.J_Genernal;
import com.renlarex.jdk.define.J_ReturnType;
import com.renlarex.jdk.jni.JNILoader;
import com.renlarex.jdk.jni.NativeJNI;
import com.renlarex.jdk.util.BitmapUtil;

public class JBitmap {

    private static final String TAG = "JBitmap";
    
    static {
        // Native libraries load once, before the first JBitmap is used.
        JNILoader.loadLibrary(J_Genernal.LIBRARY_LIST);
    }

    private static final int NULL = 0; 
    
    public int width = 0;
    public int height = 0;
    public int imageFormat = 1026;
    public int orientation = 0;

    public byte[] imageData = null;
    public int nativeImageData = 0;

    public JBitmap() {
    }

    public JBitmap(int w, int h, int imgFormat, int orien) {
        width = w;
        height = h;
        imageFormat = imgFormat;
        orientation = orien;
        imageData = null;
        nativeImageData = 0;

        int sz = getImageSize(w, h, imageFormat);

        // For an unknown format, imageData stays null.
        if (sz != NULL) {
            imageData = new byte[sz];
        }
    }
    
    public JBitmap(int w, int h, int imgFormat, int orien, byte[] data) {
        width = w;
        height = h;
        imageFormat = imgFormat;
        orientation = orien;
        imageData = null;
        nativeImageData = 0;
        // Keeps the caller's array as is. Both sides see any writes.
        imageData = data;
    }

    /**
     * Buffer size in bytes per format. 1026 uses 1.5 bytes per pixel, so 640x480 gives 460800. 257
     * uses 3 bytes per pixel and 259/260 use 4. Unknown formats give 0. Large sizes can overflow
     * int.
     */
    public static int getImageSize(int w, int h, int imgFormat) {
        int sz = 0;
        switch (imgFormat) {
        case 257:
            sz = w * h * 3;
            break;
        case 1026:
            sz = w * h * 3 / 2;
            break;
        case 259:
        case 260:
            sz = w * h * 4;
            break;
        default:
            sz = 0;
            break;
        }
        return sz;
    }

    @Override
    public JBitmap clone() {
        // Copies only the Java pixel data and not nativeImageData. Throws if imageData is null or
        // larger than the size computed for the format.
        JBitmap newbmp = new JBitmap(width, height, imageFormat, orientation); 
        System.arraycopy(imageData, 0, newbmp.imageData, 0, imageData.length);
        return newbmp;
    }

    public JBitmap(int w, int h, int imgFormat, byte[] data) {
        width = w;
        height = h;
        imageFormat = imgFormat;
        orientation = 0;
        imageData = null;
        nativeImageData = 0;
        imageData = data;
    }

    public void recycle() {
        width = 0;
        height = 0;
        imageFormat = 0;
        orientation = 0;
        imageData = null;
        // Zeroing after free makes a second recycle a no-op.
        if (nativeImageData != 0) {
            NativeJNI.free(nativeImageData);
            nativeImageData = 0;
        }
    }

    public Bitmap getBitmap() {
        return null;
    }

    public void getBitmap(Bitmap image) {
        BitmapUtil.convert(image, this);
    }

    public static JBitmap getNative(int w, int h, int fmt, int orien) {
        JBitmap bmp = new JBitmap(w, h, fmt, orien);
        if (bmp.nativeImageData == NULL) {
            bmp = null;
        }
        return bmp;
    }

    public static JBitmap getNative(Bitmap image, int fmt, int orien) {
        JBitmap bmp = new JBitmap(image.getWidth(), image.getHeight(), fmt, orien);
        if (bmp.nativeImageData == NULL)
            return null;
        
        int ret = BitmapUtil.convert(bmp, image);
        if (J_ReturnType.error(ret)) {
            // Recycle before dropping the bitmap so any native buffer is released.
            bmp.recycle();
            bmp = null;
            Log.e(TAG, String.format("CBitmap.convert ret(%d)", ret));
        }
        return bmp;
    }

}
