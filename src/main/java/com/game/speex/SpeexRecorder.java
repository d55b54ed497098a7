/*
 * Loopback test of the codec: each microphone frame is encoded, then at once decoded and written
 * to the speaker. setRecording(true) must come before the thread starts, or the loop ends at once,
 * and stop ends it. Both audio objects are made in the constructor and released when run exits, so
 * an instance runs only once.
 */
package com.game.speex;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

public class SpeexRecorder implements Runnable
{
    static final int frequency = 8000;
    static final int chanelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    static final int audioEncording = AudioFormat.ENCODING_PCM_16BIT;

    volatile boolean isRecording = false;

    private final Object mutex = new Object();
    private Speex speex = new Speex();
    int recBufSize,playBufSize; 
    AudioRecord audioRecord;
    AudioTrack audioTrack;
    public boolean isRecording()
    {
        synchronized (mutex) 
        {
            return this.isRecording;
        }
    }
    public SpeexRecorder()
    {
        // Each device buffer gets ten times the platform minimum size.
        recBufSize = AudioRecord.getMinBufferSize(frequency,chanelConfiguration,audioEncording);
        playBufSize = AudioTrack.getMinBufferSize(frequency,chanelConfiguration, audioEncording);
        
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
                chanelConfiguration, audioEncording, recBufSize*10);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency,
                chanelConfiguration, audioEncording, playBufSize * 10, AudioTrack.MODE_STREAM);
    }

    // records, encodes, decodes and plays back right away
    @Override
    public void run() 
    {
        try 
        {    
             audioRecord.startRecording();
        	 audioTrack.play();
             // Frames are sized from the codec, so it must be opened before the buffers are
             // allocated.
             speex.init();

             short[] buffer;
             short[] tempbuffer;			 
             short[] decodedBuffer;
		     byte[] encodedTempBuffer;
             int frameSize = speex.getFrameSize();
			 buffer = new short[frameSize];
			 encodedTempBuffer = new byte[frameSize];
			 tempbuffer = new short[frameSize];
			 decodedBuffer = new short[frameSize];

            // Runs until stop() clears the flag. The flag is volatile and read without the lock,
            // and the loop ends after the current read.
            while (this.isRecording) 
            {
                int bufferRead = 0;
                bufferRead = audioRecord.read(buffer, 0, buffer.length);
                // read gives a sample count, or zero or a negative error code, and either of those
                // skips the frame.
                if(bufferRead > 0)
                {
	                synchronized (audioRecord) 
	                {
	                	System.arraycopy(buffer,0,tempbuffer,0,bufferRead);
	                	// Only the bufferRead samples just copied are encoded.
	                	int encodedSize = speex.encode(tempbuffer, 0, encodedTempBuffer, bufferRead);
						
	                	// decode reports how many samples it produced, and that count is what gets
	                	// written.
	                	int temp = speex.decode(encodedTempBuffer, decodedBuffer, encodedSize);
	                	audioTrack.write(decodedBuffer, 0,temp);
	                }
                }
            }
            // The codec is closed only on a normal exit; after an exception only the devices are
            // released.
            speex.close();
        } 
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        finally
        {
            audioRecord.release();
            audioTrack.release();
        }
    }

    public void setRecording(boolean isRecording)
    {
        synchronized (mutex) 
        {
            this.isRecording = isRecording;
            if (this.isRecording) 
            {
                mutex.notify();
            }
        }
    }
    /**
     * This only clears the flag. The thread releases the devices itself once its loop ends.
     */
    public void stop()
    {
    	setRecording(false);
    }
}
