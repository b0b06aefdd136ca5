// Native side of com.evviza.opencv.media.jni.PQCVMediaProcessor: the blur score is the variance of
// the Laplacian of the grayscale image (sharper scores higher), or -1 for an unreadable image.
// Keeps no shared state, so many threads may call it at once.
#include <jni.h>
#include <opencv2/imgcodecs.hpp>
#include <opencv2/imgproc.hpp>

static jint blurScore(const cv::Mat &gray) {
    if (gray.empty()) return -1;
    cv::Mat laplacian;
    cv::Scalar mean, stddev;
    cv::Laplacian(gray, laplacian, CV_64F);
    cv::meanStdDev(laplacian, mean, stddev);
    return (jint) (stddev[0] * stddev[0]);
}

extern "C" JNIEXPORT jint JNICALL
Java_com_evviza_opencv_media_jni_PQCVMediaProcessor_blurDetectionFromImagePath(JNIEnv *env, jclass, jstring imagePath) {
    const char *path = env->GetStringUTFChars(imagePath, nullptr);
    jint score = -1;
    try {
        score = blurScore(cv::imread(path, cv::IMREAD_GRAYSCALE));
    } catch (...) {
    }
    env->ReleaseStringUTFChars(imagePath, path);
    return score;
}

extern "C" JNIEXPORT jint JNICALL
Java_com_evviza_opencv_media_jni_PQCVMediaProcessor_blurDetectionFromImageBytes(JNIEnv *env, jclass, jbyteArray data) {
    jsize length = env->GetArrayLength(data);
    jbyte *bytes = env->GetByteArrayElements(data, nullptr);
    jint score = -1;
    try {
        score = blurScore(cv::imdecode(cv::Mat(1, length, CV_8UC1, bytes), cv::IMREAD_GRAYSCALE));
    } catch (...) {
    }
    env->ReleaseByteArrayElements(data, bytes, JNI_ABORT);
    return score;
}
