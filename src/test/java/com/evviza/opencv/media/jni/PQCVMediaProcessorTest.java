/*
 * Exercises the native blur scorer wrapped by PQCVMediaProcessor, loading the library once before
 * all tests. Generated PNGs give a high-detail image and a smooth one. Scores taken from a path,
 * from bytes and from a child Java program are checked against each other, and unreadable input
 * must give -1.
 */
package com.evviza.opencv.media.jni;

import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PQCVMediaProcessorTest {
    /**
     * Resolved against the working directory, so tests must run where target/ holds the library;
     * the child process gets this same absolute path.
     */
    private static final String LIBRARY = new File("target/libexample_java_opencv.so").getAbsolutePath();

    @BeforeClass
    public static void load() throws Exception {
        // A false return here fails the whole class before any score call runs.
        assertTrue(PQCVMediaProcessor.initSDK(LIBRARY));
    }

    /** A 64x64 gray PNG: a one-pixel checkerboard when sharp, else a left-to-right gradient. */
    private static File image(boolean sharp) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                // Sharp alternates 0 and 255, e.g. (1+0)%2*255 = 255; smooth runs from 0 at x=0 to
                // 63*4 = 252, within a byte.
                image.getRaster().setSample(x, y, 0, sharp ? (x + y) % 2 * 255 : x * 4);
            }
        }
        File file = File.createTempFile("blur", ".png");
        // Each call creates a fresh file, removed only when the JVM exits.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test(expected = FileNotFoundException.class)
    public void initSDKThrowsForMissingLibrary() throws Exception {
        PQCVMediaProcessor.initSDK(LIBRARY + ".missing");
    }

    @Test
    public void pathScoresSharpAboveSmoothAndMissingAsMinusOne() throws Exception {
        int sharp = PQCVMediaProcessor.blurDetectionFromImagePath(image(true).getPath());
        int smooth = PQCVMediaProcessor.blurDetectionFromImagePath(image(false).getPath());
        // smooth >= 0 separates a real score from the -1 failure value.
        assertTrue(sharp + " > " + smooth, sharp > smooth && smooth >= 0);
        assertEquals(-1, PQCVMediaProcessor.blurDetectionFromImagePath("/no/such/image.png"));
    }

    @Test
    public void bytesScoreAsPathAndNonImageAsMinusOne() throws Exception {
        File file = image(true);
        assertEquals(PQCVMediaProcessor.blurDetectionFromImagePath(file.getPath()),
                PQCVMediaProcessor.blurDetectionFromImageBytes(Files.readAllBytes(file.toPath())));
        assertEquals(-1, PQCVMediaProcessor.blurDetectionFromImageBytes("no image".getBytes()));
    }

    @Test(timeout = 60000)
    public void programPrintsBothScoresOfEveryTaskEachRound() throws Exception {
        File file = image(true);
        int score = PQCVMediaProcessor.blurDetectionFromImagePath(file.getPath());
        // Same JVM binary; the arguments are image, library and a round count of 2.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "com.evviza.opencv.media.test.OpenCVImageBlurTest", file.getPath(), LIBRARY, "2")
                .redirectErrorStream(true).start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            List<String> round = new ArrayList<>();
            // Stops at the first "const time = " line, so only the rounds' score lines are
            // counted.
            for (String line; (line = reader.readLine()) != null && !line.startsWith("const time = "); ) {
                round.add(line);
            }
            // Exactly two matches, one per round, each equal to the in-process path score.
            assertEquals(round.toString(), 2, Collections.frequency(round, "PQCVMediaProcessor path = " + score));
            assertEquals(round.toString(), 2, Collections.frequency(round, "PQCVMediaProcessor bytes = " + score));
        } finally {
            // Kills the child even when an assertion fails, since output after the marker is never
            // read.
            process.destroy();
        }
    }
}
