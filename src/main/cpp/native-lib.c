/* native-lib: the app's native code, on FFmpeg. */
#include <jni.h>
#include <libavformat/avformat.h>
#include <libavutil/log.h>

/* MyApplication.initFFMPEG: readies FFmpeg's network protocols and keeps its log to errors. */
JNIEXPORT void JNICALL
Java_com_prilaren_nineties_MyApplication_initFFMPEG(JNIEnv *env, jobject thiz) {
    av_log_set_level(AV_LOG_ERROR);
    avformat_network_init();
}
