/*
 * Stress-runs the native blur detection from a console program. main loads the library through
 * initSDK before any native call. It then loops forever, submitting taskCount runnables to a fixed
 * pool and waiting on a CountDownLatch until all of them finish. After each round it prints the
 * elapsed milliseconds and sleeps one second. Each runnable calls blurTest, which reads the shared
 * static image path.
 */
package com.evviza.opencv.media.test;

import com.evviza.opencv.media.jni.PQCVMediaProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 调试OpenCV模糊度函数
 */
public class OpenCVImageBlurTest {
    private static String sSO_PATH = "/Users/sampleuser/Data/Project/sample/code/OpenCVSample/output/lib/libexample_java_opencv.dylib";
    private static String sIMAGE_PATH = "/Users/sampleuser/Downloads/IMG_3067.PNG";
    public static void main(String[] args) {

        int taskCount = 10;
        // Any argument switches to the three-argument form: image path, then library path, then
        // task count.
        if(args.length > 0) {
            sIMAGE_PATH = args[0];
            sSO_PATH = args[1];
            taskCount = Integer.parseInt(args[2]);
        }

        try {
            PQCVMediaProcessor.initSDK(sSO_PATH);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // The pool size equals taskCount, so all tasks of a round can run at once.
        ExecutorService executorService = Executors.newFixedThreadPool(taskCount);

        while (true) {
            long startTime = System.currentTimeMillis();
            // A latch cannot be reset, so each round gets a fresh one counting down its taskCount
            // runnables.
            CountDownLatch countDownLatch = new CountDownLatch(taskCount);
            for (int i = 0; i < taskCount; i++) {
                executorService.execute(new ImageBlurRunable(countDownLatch));
            }
            try {
                countDownLatch.await();
                System.out.println("const time = " + (System.currentTimeMillis() - startTime));
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    private static class ImageBlurRunable implements Runnable {
        private CountDownLatch countDownLatch;

        public ImageBlurRunable(CountDownLatch countDownLatch) {
            this.countDownLatch = countDownLatch;
        }

        @Override
        public void run() {
            // Counted down even when the test throws an Error.
            try {
                blurTest();
            } finally {
                countDownLatch.countDown();
            }
        }
    }

    private static void blurTest() {
        try {
            String path = sIMAGE_PATH;
            // Scores by path first, then reads the same file and scores its bytes, so each task
            // makes two native calls.
            int blur = PQCVMediaProcessor.blurDetectionFromImagePath(path);
            System.out.println("PQCVMediaProcessor path = " + blur);
            File file = new File(path);
            // The buffer is sized to the whole file, with its long length cast to int.
            byte[] images = new byte[(int) file.length()];
            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.read(images);
            blur = PQCVMediaProcessor.blurDetectionFromImageBytes(images);
            fileInputStream.close();
            System.out.println("PQCVMediaProcessor bytes = " + blur);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
