// Stand-in for the device speaker's 16-bit write: Robolectric's AudioTrack shadow takes bytes only,
// so short samples are handed on to it as bytes, low byte first.
package standin.audio;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowPcm16AudioTrack extends ShadowAudioTrack {

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        byte[] bytes = new byte[size * 2];
        for (int i = 0; i < size; i++) {
            bytes[2 * i] = (byte) data[offset + i];
            bytes[2 * i + 1] = (byte) (data[offset + i] >> 8);
        }
        // Halves the byte count back to samples, as AudioTrack's short write returns samples
        // written.
        return native_write_byte(bytes, 0, bytes.length, format, blocking) / 2;
    }
}
