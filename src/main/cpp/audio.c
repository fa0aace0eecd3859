/*
 * jni/AudioMixer and jni/AudioCropper: sound files decoded with FFmpeg to 44.1 kHz stereo 16-bit
 * PCM, mixed on a timeline or read and measured. Times cross from Java in seconds.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswresample/swresample.h>
#include <libavutil/channel_layout.h>

#define RATE 44100
#define FRAME 1024          /* stereo frames in one frame read by Java */
#define MAX_SOUNDS 64

typedef struct {
    int16_t *pcm;           /* interleaved left, right */
    long frames;
} Pcm;

/* Decodes the whole file; 0 when it worked, a negative number when it cannot be read. */
static int decode_file(const char *path, Pcm *out) {
    AVFormatContext *fmt = NULL;
    AVCodecContext *dec = NULL;
    SwrContext *swr = NULL;
    AVPacket *packet = av_packet_alloc();
    AVFrame *frame = av_frame_alloc();
    AVChannelLayout stereo = AV_CHANNEL_LAYOUT_STEREO;
    long capacity = RATE;
    int ret = -1, stream;

    out->pcm = NULL;
    out->frames = 0;
    if (avformat_open_input(&fmt, path, NULL, NULL) < 0 || avformat_find_stream_info(fmt, NULL) < 0)
        goto done;
    stream = av_find_best_stream(fmt, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0);
    if (stream < 0)
        goto done;
    const AVCodec *codec = avcodec_find_decoder(fmt->streams[stream]->codecpar->codec_id);
    if (!codec || !(dec = avcodec_alloc_context3(codec))
        || avcodec_parameters_to_context(dec, fmt->streams[stream]->codecpar) < 0
        || avcodec_open2(dec, codec, NULL) < 0)
        goto done;
    if (dec->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC)
        av_channel_layout_default(&dec->ch_layout, dec->ch_layout.nb_channels);
    if (swr_alloc_set_opts2(&swr, &stereo, AV_SAMPLE_FMT_S16, RATE, &dec->ch_layout, dec->sample_fmt,
                            dec->sample_rate, 0, NULL) < 0 || swr_init(swr) < 0)
        goto done;
    out->pcm = malloc(capacity * 4);
    int flushing = 0;
    while (1) {
        int got = avcodec_receive_frame(dec, frame);
        if (got == AVERROR(EAGAIN)) {
            if (flushing)
                break;
            if (av_read_frame(fmt, packet) < 0) {
                avcodec_send_packet(dec, NULL);
                flushing = 1;
            } else {
                if (packet->stream_index == stream)
                    avcodec_send_packet(dec, packet);
                av_packet_unref(packet);
            }
            continue;
        }
        if (got < 0)
            break;
        long room = swr_get_out_samples(swr, frame->nb_samples);
        if (out->frames + room > capacity) {
            capacity = (out->frames + room) * 2;
            out->pcm = realloc(out->pcm, capacity * 4);
        }
        uint8_t *dst = (uint8_t *) (out->pcm + out->frames * 2);
        int n = swr_convert(swr, &dst, (int) room, (const uint8_t **) frame->extended_data, frame->nb_samples);
        if (n > 0)
            out->frames += n;
    }
    /* what the resampler still holds */
    while (1) {
        if (out->frames + FRAME > capacity) {
            capacity = (out->frames + FRAME) * 2;
            out->pcm = realloc(out->pcm, capacity * 4);
        }
        uint8_t *dst = (uint8_t *) (out->pcm + out->frames * 2);
        int n = swr_convert(swr, &dst, FRAME, NULL, 0);
        if (n <= 0)
            break;
        out->frames += n;
    }
    ret = 0;
done:
    if (ret < 0) {
        free(out->pcm);
        out->pcm = NULL;
    }
    swr_free(&swr);
    avcodec_free_context(&dec);
    avformat_close_input(&fmt);
    av_frame_free(&frame);
    av_packet_free(&packet);
    return ret;
}

static jbyteArray to_bytes(JNIEnv *env, const int16_t *pcm, long frames) {
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) (frames * 4));
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) (frames * 4), (const jbyte *) pcm);
    return bytes;
}

/* ---- AudioMixer: sounds at their place on the timeline, summed ---- */

typedef struct {
    int id;
    Pcm pcm;
    double source;          /* where in the file the sound starts */
    double start, duration; /* where on the timeline, and how long */
    float volume, speed;
    int hidden;
} Sound;

typedef struct {
    Sound sounds[MAX_SOUNDS];
    int count;
    double position;
} Mixer;

static Sound *find_sound(Mixer *mixer, int id) {
    for (int i = 0; i < mixer->count; i++)
        if (mixer->sounds[i].id == id)
            return &mixer->sounds[i];
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_prilaren_nineties_jni_AudioMixer_nativeInit(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) calloc(1, sizeof(Mixer));
}

JNIEXPORT void JNICALL Java_com_prilaren_nineties_jni_AudioMixer_nativeDestroy(JNIEnv *env, jobject thiz, jlong handle) {
    Mixer *mixer = (Mixer *) (intptr_t) handle;
    for (int i = 0; i < mixer->count; i++)
        free(mixer->sounds[i].pcm.pcm);
    free(mixer);
}

JNIEXPORT jint JNICALL Java_com_prilaren_nineties_jni_AudioMixer_nativeAddSound(
        JNIEnv *env, jobject thiz, jlong handle, jint id, jstring path, jdouble source, jdouble start,
        jdouble duration, jfloat volume, jfloat speed, jboolean locked, jboolean hidden) {
    Mixer *mixer = (Mixer *) (intptr_t) handle;
    if (mixer->count >= MAX_SOUNDS || path == NULL)
        return -1;
    Sound *sound = &mixer->sounds[mixer->count];
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    int ret = decode_file(file, &sound->pcm);
    (*env)->ReleaseStringUTFChars(env, path, file);
    if (ret < 0)
        return ret;
    sound->id = id;
    sound->source = source;
    sound->start = start;
    sound->duration = duration;
    sound->volume = volume;
    sound->speed = speed > 0 ? speed : 1;
    sound->hidden = hidden;
    mixer->count++;
    return 0;
}

JNIEXPORT void JNICALL Java_com_prilaren_nineties_jni_AudioMixer_nativeDeleteSound(JNIEnv *env, jobject thiz, jlong handle, jint id) {
    Mixer *mixer = (Mixer *) (intptr_t) handle;
    Sound *sound = find_sound(mixer, id);
    if (sound) {
        free(sound->pcm.pcm);
        *sound = mixer->sounds[--mixer->count];
    }
}

JNIEXPORT void JNICALL Java_com_prilaren_nineties_jni_AudioMixer_nativeSetSoundParam(
        JNIEnv *env, jobject thiz, jlong handle, jint id, jfloat volume, jboolean locked, jboolean hidden) {
    Sound *sound = find_sound((Mixer *) (intptr_t) handle, id);
    if (sound) {
        sound->volume = volume;
        sound->hidden = hidden;
    }
}

JNIEXPORT void JNICALL Java_com_prilaren_nineties_jni_AudioMixer_nativeSetSoundTime(
        JNIEnv *env, jobject thiz, jlong handle, jint id, jdouble source, jdouble start, jdouble duration, jfloat speed) {
    Sound *sound = find_sound((Mixer *) (intptr_t) handle, id);
    if (sound) {
        sound->source = source;
        sound->start = start;
        sound->duration = duration;
        sound->speed = speed > 0 ? speed : 1;
    }
}

JNIEXPORT void JNICALL Java_com_prilaren_nineties_jni_AudioMixer_nativePreparePlay(JNIEnv *env, jobject thiz, jlong handle, jdouble start) {
    ((Mixer *) (intptr_t) handle)->position = start;
}

JNIEXPORT jint JNICALL Java_com_prilaren_nineties_jni_AudioMixer_nativeGetAudioCount(JNIEnv *env, jobject thiz, jlong handle) {
    return ((Mixer *) (intptr_t) handle)->count;
}

/* FRAME stereo frames of the timeline from time t, every shown sound summed at its volume. */
JNIEXPORT jbyteArray JNICALL Java_com_prilaren_nineties_jni_AudioMixer_nativeReadFrame(JNIEnv *env, jobject thiz, jlong handle, jdouble t) {
    Mixer *mixer = (Mixer *) (intptr_t) handle;
    int32_t sum[FRAME * 2];
    int16_t out[FRAME * 2];
    memset(sum, 0, sizeof(sum));
    for (int s = 0; s < mixer->count; s++) {
        Sound *sound = &mixer->sounds[s];
        if (sound->hidden)
            continue;
        for (int i = 0; i < FRAME; i++) {
            double at = t + (double) i / RATE;
            if (at < sound->start || at >= sound->start + sound->duration)
                continue;
            long frame = (long) ((sound->source + (at - sound->start) * sound->speed) * RATE + 0.5);
            if (frame < 0 || frame >= sound->pcm.frames)
                continue;
            sum[i * 2] += (int32_t) (sound->pcm.pcm[frame * 2] * sound->volume);
            sum[i * 2 + 1] += (int32_t) (sound->pcm.pcm[frame * 2 + 1] * sound->volume);
        }
    }
    for (int i = 0; i < FRAME * 2; i++)
        out[i] = (int16_t) (sum[i] > 32767 ? 32767 : sum[i] < -32768 ? -32768 : sum[i]);
    mixer->position = t + (double) FRAME / RATE;
    return to_bytes(env, out, FRAME);
}

/* ---- AudioCropper: one file, read in order and measured for its waveform ---- */

typedef struct {
    Pcm pcm;
    long position;
} Cropper;

JNIEXPORT jlong JNICALL Java_com_prilaren_nineties_jni_AudioCropper_nativeInit(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) calloc(1, sizeof(Cropper));
}

JNIEXPORT void JNICALL Java_com_prilaren_nineties_jni_AudioCropper_nativeDestroy(JNIEnv *env, jobject thiz, jlong handle) {
    Cropper *cropper = (Cropper *) (intptr_t) handle;
    free(cropper->pcm.pcm);
    free(cropper);
}

JNIEXPORT jint JNICALL Java_com_prilaren_nineties_jni_AudioCropper_nativeSetDataSource(JNIEnv *env, jobject thiz, jlong handle, jstring path) {
    Cropper *cropper = (Cropper *) (intptr_t) handle;
    if (path == NULL)
        return -1;
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    int ret = decode_file(file, &cropper->pcm);
    (*env)->ReleaseStringUTFChars(env, path, file);
    cropper->position = 0;
    return ret;
}

JNIEXPORT jdouble JNICALL Java_com_prilaren_nineties_jni_AudioCropper_nativeGetDuration(JNIEnv *env, jobject thiz, jlong handle) {
    return (double) ((Cropper *) (intptr_t) handle)->pcm.frames / RATE;
}

JNIEXPORT void JNICALL Java_com_prilaren_nineties_jni_AudioCropper_nativePreparePlay(JNIEnv *env, jobject thiz, jlong handle, jdouble start) {
    Cropper *cropper = (Cropper *) (intptr_t) handle;
    long frame = (long) (start * RATE);
    cropper->position = frame < 0 ? 0 : frame > cropper->pcm.frames ? cropper->pcm.frames : frame;
}

/* The next FRAME frames (fewer at the end), or null once the file is read. */
JNIEXPORT jbyteArray JNICALL Java_com_prilaren_nineties_jni_AudioCropper_nativeReadFrame(JNIEnv *env, jobject thiz, jlong handle) {
    Cropper *cropper = (Cropper *) (intptr_t) handle;
    long left = cropper->pcm.frames - cropper->position;
    if (left <= 0)
        return NULL;
    long n = left < FRAME ? left : FRAME;
    jbyteArray bytes = to_bytes(env, cropper->pcm.pcm + cropper->position * 2, n);
    cropper->position += n;
    return bytes;
}

/*
 * The waveform of start..end in `points` columns: for each column, the left and right samples
 * of largest magnitude.
 */
JNIEXPORT jshortArray JNICALL Java_com_prilaren_nineties_jni_AudioCropper_nativeGetPCMArray(
        JNIEnv *env, jobject thiz, jlong handle, jdouble start, jdouble end, jint points) {
    Cropper *cropper = (Cropper *) (intptr_t) handle;
    long first = (long) (start * RATE), last = (long) (end * RATE);
    if (first < 0)
        first = 0;
    if (last > cropper->pcm.frames)
        last = cropper->pcm.frames;
    if (points <= 0 || last <= first)
        return (*env)->NewShortArray(env, 0);
    int16_t *peaks = calloc(points * 2, sizeof(int16_t));
    for (int p = 0; p < points; p++) {
        long from = first + (last - first) * p / points, to = first + (last - first) * (p + 1) / points;
        for (long f = from; f < to; f++)
            for (int c = 0; c < 2; c++) {
                int16_t v = cropper->pcm.pcm[f * 2 + c];
                if (abs(v) > abs(peaks[p * 2 + c]))
                    peaks[p * 2 + c] = v;
            }
    }
    jshortArray array = (*env)->NewShortArray(env, points * 2);
    (*env)->SetShortArrayRegion(env, array, 0, points * 2, peaks);
    free(peaks);
    return array;
}
