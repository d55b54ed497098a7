/*
 * Tests HandleSpeexData and the Speex record and playback classes against Robolectric's audio
 * shadows. microphone() scripts ShadowAudioRecord with fixed samples and a latch that fires once
 * they run out, and the listener added in startGame gathers every byte each AudioTrack is given
 * into speaker, in the order tracks first sounded. Expected bytes are built independently with
 * fresh Speex encoders and decoders, so each test compares the class under test with the codec
 * used directly. stop() halts recording and playback after every test, so no recording or playback
 * thread keeps running into the next one.
 */
package com.game.speex;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Looper;

import com.game.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /**
     * Samples per Speex frame; at the 8000 Hz rate tone() samples at, that is 20 ms. It also sizes
     * the encoded-frame byte buffer and bounds the lag searched in likeness.
     */
    private static final int FRAME = 160;

    /** What each speaker track was given, in bytes, low byte first. */
    private final Map<AudioTrack, ByteArrayOutputStream> speaker = new LinkedHashMap<>();

    @Before
    public void startGame() {
        // Idling runs what the activity posted during setup before a test touches HandleSpeexData.
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener runs on playback threads, hence the lock; computeIfAbsent puts a new track
        // at the end of the LinkedHashMap, which is how track(index) numbers tracks by first
        // sound.
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
            synchronized (speaker) {
                speaker.computeIfAbsent(track, t -> new ByteArrayOutputStream()).write(bytes, 0, bytes.length);
            }
        });
    }

    @After
    public void stop() {
        // Both are called whether or not the test started them.
        HandleSpeexData.stopRecord();
        HandleSpeexData.stopAudio();
    }

    /**
     * A 440 Hz sine of amplitude 8000 at 8000 samples a second, frames * 160 samples long;
     * tone(12) gives 1920 samples.
     */
    private static short[] tone(int frames) {
        short[] s = new short[frames * FRAME];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000));
        }
        return s;
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so s[i] then s[i] >> 8 give low
     * byte then high byte; -2 (0xFFFE) is written as FE then FF.
     */
    private static void le(ByteArrayOutputStream out, short[] s, int n) {
        for (int i = 0; i < n; i++) {
            out.write(s[i]);
            out.write(s[i] >> 8);
        }
    }

    /** A microphone giving these samples a frame a read; the read after the last counts down. */
    private static CountDownLatch microphone(final short[] samples) {
        final CountDownLatch given = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The next sample to hand out, kept across reads.
            int pos;

            @Override
            public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                // Every read after the samples are exhausted counts the latch down (only the first
                // has effect) and reports an error; the 2 ms sleep slows a reader that keeps
                // retrying.
                if (pos == samples.length) {
                    given.countDown();
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return AudioRecord.ERROR_INVALID_OPERATION;
                }
                // Reads take whole size-sample blocks; tone() lengths are multiples of FRAME, so
                // pos lands exactly on samples.length.
                System.arraycopy(samples, pos, buf, off, size);
                pos += size;
                return size;
            }
        });
        return given;
    }

    /**
     * The reference stream: a fresh Speex encodes each 160-sample frame, and only the byte count
     * encode returns is appended.
     */
    private static byte[] speexEncode(short[] samples) {
        Speex speex = new Speex();
        speex.init();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] frame = new byte[FRAME];
        for (int i = 0; i < samples.length; i += FRAME) {
            out.write(frame, 0, speex.encode(samples, i, frame, FRAME));
        }
        speex.close();
        return out.toByteArray();
    }

    /** The index-th track that sounded, once it has. */
    private AudioTrack track(int index) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, so a missing track fails after about 5 s.
        for (int i = 0; i < 500; i++) {
            synchronized (speaker) {
                if (speaker.size() > index) {
                    // The keys are copied to a list because LinkedHashMap has no indexed access;
                    // its order is the order of first sound.
                    return new ArrayList<>(speaker.keySet()).get(index);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no sound");
    }

    private byte[] played(AudioTrack track) throws InterruptedException {
        // A track that has finished is released, leaving STATE_UNINITIALIZED; only then is every
        // byte it was given in speaker.
        for (int i = 0; i < 500 && track.getState() != AudioTrack.STATE_UNINITIALIZED; i++) {
            Thread.sleep(10);
        }
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        synchronized (speaker) {
            return speaker.get(track).toByteArray();
        }
    }

    /**
     * Returns once the microphone is exhausted; recording keeps running on its error reads until
     * the test stops it.
     */
    private static void record(short[] samples) throws InterruptedException {
        CountDownLatch heard = microphone(samples);
        HandleSpeexData.startRecord();
        assertTrue(heard.await(10, SECONDS));
    }

    @Test
    public void recordGivesTheSpeexBytesAndKeepsTheRawSamples() throws Exception {
        // 12 frames are 1920 samples, or 3840 bytes; the PCM buffer may be longer, so only its
        // first 3840 bytes are compared.
        short[] samples = tone(12);
        record(samples);
        byte[] pcm = HandleSpeexData.getPCMData();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        le(raw, samples, samples.length);
        assertArrayEquals(raw.toByteArray(), Arrays.copyOf(pcm, samples.length * 2));

        // A second start while recording hands back the same PCM array rather than a new one.
        HandleSpeexData.startRecord();
        assertSame(pcm, HandleSpeexData.getPCMData());
        // Stopping returns the Speex bytes, after which there is no PCM data left.
        assertArrayEquals(speexEncode(samples), HandleSpeexData.stopRecord());
        assertNull(HandleSpeexData.getPCMData());
    }

    @Test
    public void silentMicrophoneAsksForThePermission() throws Exception {
        // A microphone that never yields a sample.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                return 0;
            }
        });
        HandleSpeexData.startRecord();
        // The main looper is idled on each pass so that the dialog the recording side posts gets
        // shown.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无法打开录音，请在\"权限管理\"检查是否授予录音权限!", shadowOf(dialog).getMessage().toString());
        // With nothing heard, stopping gives null.
        assertNull(HandleSpeexData.stopRecord());
    }

    /** A frame that does not fit ends a full recording, which keeps the frames before it. */
    @Test
    public void aFullRecordingKeepsWhatFits() throws Exception {
        // Frames encode to 28 bytes at 5 and 15 at 2; the raw samples hold 1280 frames.
        int[][] cases = {{5, 20480 / 28 * 28}, {2, 1280 * 15}};
        // At 5, 20480 / 28 = 731 whole frames fit, 20468 bytes, and the 732nd ends the run; at 2,
        // all 1280 raw frames fit in 19200 bytes. tone(1300) supplies more than either limit.
        try {
            for (int[] c : cases) {
                // Compression is set statically, so the finally sets it back to 4 for the tests
                // that follow.
                Speex.setCompression(c[0]);
                microphone(tone(1300));
                // SpeexRecord is run on its own thread, so join returns when the recording ends by
                // itself on filling up.
                SpeexRecord record = new SpeexRecord(HandleSpeexData.context);
                record.setRecording(true);
                Thread thread = new Thread(record);
                thread.start();
                thread.join(10000);
                assertEquals(c[1], record.stopRecord().length);
            }
        } finally {
            Speex.setCompression(4);
        }
    }

    @Test
    public void amrIsTheHeaderAndTheEncodersOutput() throws Exception {
        // Registers an AMR-NB encoder with the codec list, so the lookup for one finds it.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amr-nb").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true).build()).build());
        // The test's encoder keeps the first 16 bytes of each 320-byte frame.
        ShadowMediaCodec.addEncoder("amr-nb", new ShadowMediaCodec.CodecConfig(320, 16, (in, out) -> {
            while (in.hasRemaining() && out.hasRemaining()) {
                out.put(in.get());
            }
        }));
        // Three frames are 480 samples, 960 bytes: three 320-byte encoder inputs.
        record(tone(3));
        byte[] pcm = HandleSpeexData.getPCMData();
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The AMR file header, then the 16 bytes the test encoder keeps from each 320-byte block
        // of the recorded PCM.
        expected.write("#!AMR\n".getBytes("US-ASCII"));
        for (int i = 0; i < 3 * 320; i += 320) {
            expected.write(pcm, i, 16);
        }
        assertArrayEquals(expected.toByteArray(), HandleSpeexData.getAmrData());
    }

    /**
     * How alike the speaker's bytes (low byte first) are to the samples: their best correlation
     * over the codec's delay, 1 for the same shape.
     */
    private static double likeness(short[] samples, byte[] played) {
        // Each lag from 0 to 319 samples shifts the played stream against the samples to absorb
        // codec delay; the score is the normalised correlation both / sqrt(given * heard), 1 when
        // shapes match up to scale.
        double best = 0;
        for (int lag = 0; lag < 2 * FRAME; lag++) {
            double both = 0, given = 0, heard = 0;
            for (int i = 0; i < samples.length && 2 * (i + lag) + 1 < played.length; i++) {
                // Rebuilds the signed sample: the low byte is masked, the high byte keeps its sign
                // through the shift; FE FF gives 0xFE | (-1 << 8) = -2.
                int sample = (played[2 * (i + lag)] & 0xff) | played[2 * (i + lag) + 1] << 8;
                both += samples[i] * (double) sample;
                given += samples[i] * (double) samples[i];
                heard += sample * (double) sample;
            }
            best = Math.max(best, both / Math.sqrt(given * heard));
        }
        return best;
    }

    @Test
    public void playbackGivesTheSpeakerWhatTheMicrophoneGave() throws Exception {
        // 50 frames are 8000 samples, so the whole decoded stream is 16000 bytes; the likeness
        // bound allows for codec loss.
        short[] samples = tone(50);
        record(samples);
        byte[] encoded = HandleSpeexData.stopRecord();
        HandleSpeexData.playAudio(encoded, encoded.length, 0.5f);
        byte[] played = played(track(0));
        assertEquals(samples.length * 2, played.length);
        assertTrue(likeness(samples, played) > 0.9);
    }

    @Test
    public void aNewPlaybackStopsTheOneBeforeAndStopAudioStopsIt() throws Exception {
        short[] samples = tone(100);
        byte[] encoded = speexEncode(samples);
        // 100 frames give 32000 bytes, the length of an uninterrupted playback.
        int whole = samples.length * 2;
        HandleSpeexData.playAudio(encoded, encoded.length, 1f);
        AudioTrack first = track(0);
        // Starting a second playback must cut the first short, so the first track is released with
        // fewer bytes than the whole.
        HandleSpeexData.playAudio(encoded, encoded.length, 1f);
        assertTrue(played(first).length < whole);
        AudioTrack second = track(1);
        // stopAudio cuts the second one short in the same way.
        HandleSpeexData.stopAudio();
        assertTrue(played(second).length < whole);
    }

    @Test
    public void loopbackPlaysBackWhatItRecordsUntilStopped() throws Exception {
        short[] samples = tone(8);
        CountDownLatch heard = microphone(samples);
        // SpeexRecorder is run directly; it plays back what it records, and stop() must end its
        // thread and release both the recorder and the track.
        SpeexRecorder recorder = new SpeexRecorder();
        recorder.setRecording(true);
        Thread thread = new Thread(recorder);
        thread.start();
        assertTrue(heard.await(10, SECONDS));
        recorder.stop();
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.audioRecord.getState());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, recorder.audioTrack.getState());

        // A fresh encoder and decoder pair runs each frame through encode then decode, and the
        // sample count decode returns decides how much le writes, giving what the loopback track
        // should have received.
        Speex encoder = new Speex();
        Speex decoder = new Speex();
        encoder.init();
        decoder.init();
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        byte[] frame = new byte[FRAME];
        short[] lin = new short[FRAME];
        for (int i = 0; i < samples.length; i += FRAME) {
            le(expected, lin, decoder.decode(frame, lin, encoder.encode(samples, i, frame, FRAME)));
        }
        synchronized (speaker) {
            assertArrayEquals(expected.toByteArray(), speaker.get(track(0)).toByteArray());
        }
    }
}
