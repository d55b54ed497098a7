/*
 * JNI glue of com.game.speex.Speex over libspeex: narrowband (8 kHz) speech, quality = the
 * compression given to open. Each Speex object gets its own encoder and decoder between open and
 * close, so recorder and player threads can run at the same time.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex.h>

typedef struct codec {
    jweak owner;
    void *enc, *dec;
    SpeexBits ebits, dbits;
    int frame_size;
    struct codec *next;
} codec;

static codec *codecs;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The codec last opened for obj (NULL if none); unlink takes it off the list. */
static codec *find(JNIEnv *env, jobject obj, int unlink) {
    pthread_mutex_lock(&lock);
    codec **p = &codecs;
    while (*p && !(*env)->IsSameObject(env, (*p)->owner, obj))
        p = &(*p)->next;
    codec *c = *p;
    if (c && unlink)
        *p = c->next;
    pthread_mutex_unlock(&lock);
    return c;
}

JNIEXPORT jint JNICALL Java_com_game_speex_Speex_open(JNIEnv *env, jobject obj, jint compression) {
    codec *c = calloc(1, sizeof *c);
    int quality = compression;
    c->owner = (*env)->NewWeakGlobalRef(env, obj);
    c->enc = speex_encoder_init(&speex_nb_mode);
    c->dec = speex_decoder_init(&speex_nb_mode);
    speex_encoder_ctl(c->enc, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(c->enc, SPEEX_GET_FRAME_SIZE, &c->frame_size);
    speex_bits_init(&c->ebits);
    speex_bits_init(&c->dbits);
    pthread_mutex_lock(&lock);
    c->next = codecs;
    codecs = c;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_game_speex_Speex_getFrameSize(JNIEnv *env, jobject obj) {
    codec *c = find(env, obj, 0);
    return c ? c->frame_size : 0;
}

/* Decodes one frame from size bytes of encoded; returns the samples written to lin (0 on a bad
 * frame). */
JNIEXPORT jint JNICALL Java_com_game_speex_Speex_decode(JNIEnv *env, jobject obj, jbyteArray encoded,
                                                        jshortArray lin, jint size) {
    codec *c = find(env, obj, 0);
    if (!c)
        return 0;
    spx_int16_t out[c->frame_size];
    jbyte *in = (*env)->GetByteArrayElements(env, encoded, NULL);
    speex_bits_read_from(&c->dbits, (char *) in, size);
    (*env)->ReleaseByteArrayElements(env, encoded, in, JNI_ABORT);
    if (speex_decode_int(c->dec, &c->dbits, out) != 0)
        return 0;
    (*env)->SetShortArrayRegion(env, lin, 0, c->frame_size, out);
    return c->frame_size;
}

/* Encodes one frame from size samples of lin at offset (the rest of the frame silent); returns
 * the bytes written to encoded. */
JNIEXPORT jint JNICALL Java_com_game_speex_Speex_encode(JNIEnv *env, jobject obj, jshortArray lin, jint offset,
                                                        jbyteArray encoded, jint size) {
    codec *c = find(env, obj, 0);
    if (!c)
        return 0;
    spx_int16_t in[c->frame_size];
    memset(in, 0, sizeof in);
    (*env)->GetShortArrayRegion(env, lin, offset, size < c->frame_size ? size : c->frame_size, in);
    speex_bits_reset(&c->ebits);
    speex_encode_int(c->enc, in, &c->ebits);
    jbyte *out = (*env)->GetByteArrayElements(env, encoded, NULL);
    int written = speex_bits_write(&c->ebits, (char *) out, (*env)->GetArrayLength(env, encoded));
    (*env)->ReleaseByteArrayElements(env, encoded, out, 0);
    return written;
}

JNIEXPORT void JNICALL Java_com_game_speex_Speex_close(JNIEnv *env, jobject obj) {
    codec *c = find(env, obj, 1);
    if (!c)
        return;
    speex_encoder_destroy(c->enc);
    speex_decoder_destroy(c->dec);
    speex_bits_destroy(&c->ebits);
    speex_bits_destroy(&c->dbits);
    (*env)->DeleteWeakGlobalRef(env, c->owner);
    free(c);
}
