package com.game.speex;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Decodes one encoded buffer a frame at a time and streams the PCM to an AudioTrack until the
 * data ends or stopPlay is called.
 */
public class SpeexDecord implements Runnable
{
    static final int frequency = 8000;
    static final int chanelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    static final int audioEncording = AudioFormat.ENCODING_PCM_16BIT;

    boolean isPlaying = false;
    int playBufSize; 

    private final Object mutex = new Object();
    byte[] encodedData = null;
    int datasize = 0;
    int handlelen = 0;
    float volume = 1;
    private Speex speex = new Speex();

    AudioTrack audioTrack;

    public SpeexDecord(byte[] encodedData,int datasize,float volume)
    {
    	this.encodedData = encodedData;
    	this.datasize = datasize;
    	this.volume = volume;
        playBufSize = AudioTrack.getMinBufferSize(frequency,chanelConfiguration, audioEncording);
        // The track buffer is ten times the minimum, which leaves room for the 5 ms pauses between
        // steps.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency,
                chanelConfiguration, audioEncording, playBufSize * 10, AudioTrack.MODE_STREAM);

    }

    public boolean isPlaying()
    {
        synchronized (mutex) 
        {
            return this.isPlaying;
        }
    }

    @Override
    public void run()
    {
    	try 
    	{
    		 audioTrack.setStereoVolume(volume, volume);
        	 audioTrack.play();
             speex.init();
             
             byte[] buffer;
		     short[] buffer2;
             int frameSize = speex.getFrameSize();
			 buffer = new byte[frameSize];
			 buffer2 = new short[frameSize];
			 // Every frame encodes to as many bytes at this compression as a silent one does.
			 int step = speex.encode(buffer2, 0, buffer, frameSize);
			 
             // decode one encoded frame per step
             while ( (handlelen < datasize) && this.isPlaying)
             {
            	 Thread.sleep(5);
            	 synchronized (mutex) 
                 {
            		 // One frame's bytes are copied from handlelen each time, so encodedData must
            		 // hold datasize rounded up to whole frames. Otherwise the copy throws and the
            		 // catch ends playback.
            		 System.arraycopy(encodedData,handlelen,buffer,0,step);
            		 
                     int temp = speex.decode(buffer, buffer2, step);
                     // The value decode returns is used as the number of samples to write.
                     audioTrack.write(buffer2, 0, temp);
                     handlelen += step;                     
                 }
             }
             audioTrack.stop();
        } 
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        finally
        {
            audioTrack.release();
            speex.close();
        }
    }

    public void setPlaying(boolean isPlaying)
    {
        synchronized (mutex) 
        {
            this.isPlaying = isPlaying;
            if (this.isPlaying) 
            {
                mutex.notify();
            }
        }
    }
    
    public void stopPlay()
    {
    	setPlaying(false);
    }
}
