/*
 * Loads the native library, which must happen before either native call, and declares two
 * blur-detection entry points that take an image as encoded bytes or as a path.
 */
package com.evviza.opencv.media.jni;

import java.io.File;
import java.io.FileNotFoundException;

public class PQCVMediaProcessor {

    public static boolean initSDK(String path) throws FileNotFoundException {
        File file = new File(path);
        // Never returns false: a missing file throws instead.
        if (file.exists()) {
            System.load(path);
            return true;
        } else {
            throw new FileNotFoundException(path);
        }
    }

    /**
     * 图片模糊度检测 根据图片的image bytes字节
     */
    public static native int blurDetectionFromImageBytes(byte[] data);

    /**
     * 图片模糊度检测 根据图片的路径
     */
    public static native int blurDetectionFromImagePath(String imagePath);

}
