/*
 * Captures 8 kHz 16-bit mono microphone audio on its own thread. Each frame is Speex-encoded into
 * encodedData, and the raw samples are also kept as little-endian bytes in pcmdata.
 * setRecording(true) must come before the thread starts, and stopRecord clears the flag and
 * returns a copy of the encoded bytes. The loop also ends by itself when either buffer is full, or
 * when a read returns zero, which shows a permission dialog. The shared mutex keeps stopRecord
 * from copying while a frame is being appended.
 */
package com.game.speex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AmrInputStream;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.game.AppActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Records from the microphone and keeps both the Speex-encoded bytes and the raw PCM bytes until
 * it is stopped or the next frame no longer fits in them.
 */
public class SpeexRecord implements Runnable
{
    static final int frequency = 8000;
    static final int chanelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    static final int audioEncording = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Static, so each new recorder replaces the value for all instances.
     */
    public static AppActivity context;

    boolean isRecording = false;
    
    private final Object mutex = new Object();
    /**
     * Each short becomes two bytes, low byte first, at index 2i. j is recomputed after i is
     * incremented, so it always equals i*2.
     */
    public static byte[] shortArray2ByteArray(short[] data) 
	{
	    final byte[] bytes = new byte[data.length * 2];
	    for(int i = 0,j = 0; i < data.length; ++i, j = i * 2)
	    {
			final byte[] b = shortToByte(data[i]);
			bytes[j] = b[0];
			bytes[j+1] = b[1];
	    }
	    return bytes;
	}
    // little-endian: low byte first
    public static byte[] shortToByte(short number) 
	{
	    // Example: -2 (0xFFFE) gives 0xFE then 0xFF, since each pass keeps the low eight bits and
	    // then shifts the sign-extended value down.
	    int temp = number;
	    byte[] b= new byte[2];
	    for(int i = 0; i < b.length; i++)
	    {
	    	b[i] = (byte) (temp & 0xff);
			temp = temp >> 8; 
	    }
	    return b;
	}
    private Speex speex = new Speex();
	int recBufSize,maxlen;
    AudioRecord audioRecord;
    
    int nowindex = 0;
    byte[] encodedData;
    
	int pcmindex = 0;
    byte[] pcmdata;
    
    public SpeexRecord(AppActivity t)
    {
    	context = t;
    	maxlen = 10240 * 2;
    	//录音使用
		nowindex = 0;
		encodedData = new byte[maxlen];
		//----------------
		pcmdata = new byte[maxlen * 20];
		pcmindex = 0;
		recBufSize = AudioRecord.getMinBufferSize(frequency,chanelConfiguration, audioEncording);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
                chanelConfiguration, audioEncording, recBufSize*10);
    }
    /**
     * Feeds the recorded pcmdata bytes through AmrInputStream, after writing the six-byte "#!AMR\n"
     * header by hand. Returns null on IOException.
     */
    public byte[] getAmrData()
    {
    	byte[] amr = null;
    	byte[] buffer=new byte[pcmdata.length];
    	try {
    		// Only the pcmindex bytes recorded so far are fed to the AMR encoder.
    		ByteArrayInputStream fin = new ByteArrayInputStream(pcmdata, 0, pcmindex);    		
            AmrInputStream amrInputStream = new AmrInputStream(fin);  
            ByteArrayOutputStream fos = new ByteArrayOutputStream();  
            fos.write('#');  
            fos.write('!');  
            fos.write('A');  
            fos.write('M');  
            fos.write('R');  
            fos.write('\n');  
            int f;  
            // The full-size buffer is reused for each chunk the stream yields, until read returns
            // -1.
            while ((f = amrInputStream.read(buffer)) != -1) {  
                fos.write(buffer, 0, f);  
            }  
            amr = fos.toByteArray();
            fin.close();
            fos.close();  
            amrInputStream.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
        } 
    	return amr;
    }
    public byte[] getPCMData()
    {
    	// The whole array is returned, and only its first pcmindex bytes hold samples.
    	return pcmdata;
    }
    public boolean isRecording()
    {
        synchronized (mutex) 
        {
            return this.isRecording;
        }
    }
    
    @Override
    public void run() 
    {
        try 
        {   
                 
             audioRecord.startRecording();
             speex.init();

             short[] buffer;
		     byte[] encodedTempBuffer;
             int frameSize = speex.getFrameSize();
			 buffer = new short[frameSize];
			 encodedTempBuffer = new byte[frameSize];
			 
            while (this.isRecording) 
            {
            	// read gives the number of samples read, which may be below frameSize, or a
            	// negative error code.
            	int bufferRead = audioRecord.read(buffer, 0, buffer.length);
               
                // nothing read: recording permission is likely missing
                if (bufferRead == 0)
                {  
                	// The flag is cleared here without the lock, so a later stopRecord returns
                	// null instead of data.
                	this.isRecording = false;
                	// The dialog is built on the UI thread and uses HandleSpeexData.context, so
                	// HandleSpeexData.init must have run first.
                	HandleSpeexData.context.runOnUiThread(new Runnable() {  
					    @Override
					    public void run() {  
					    	new AlertDialog.Builder(HandleSpeexData.context)
							.setTitle("系统提示")
							.setMessage("无法打开录音，请在\"权限管理\"检查是否授予录音权限!")
	
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
												
										}
						            }).show();
					
					    }      
				   });  
                	break;
                }
                // A negative error code skips this frame and reads again.
                if(bufferRead <= 0)
                {
                	continue;
                } 
                synchronized (mutex) 
                {
                	// The limit is checked before each frame is appended. Reaching maxlen, or a frame
                	// that does not fit, ends the loop but leaves isRecording true, so stopRecord
                	// still returns the data.
                	if(nowindex < maxlen)
	                {
                		int encodedSize = speex.encode(buffer, 0, encodedTempBuffer, bufferRead);
	                	// Example: with nowindex at 20470 and a 20-byte frame, 20490 exceeds
	                	// 20480, so the frame is dropped and recording ends.
	                	if (nowindex + encodedSize > maxlen || pcmindex + bufferRead*2 > pcmdata.length)
	                	{
	                		break;
	                	}
	                	System.arraycopy(encodedTempBuffer,0,encodedData,nowindex,encodedSize);
	                	nowindex += encodedSize;
	                	
	                	// Trimming to bufferRead keeps a short read from copying stale samples
	                	// left at the end of buffer.
	                	short[] tempbuffer = new short[bufferRead];
	                	System.arraycopy(buffer,0,tempbuffer,0,bufferRead);
	                	System.arraycopy(shortArray2ByteArray(tempbuffer),0,pcmdata,pcmindex,bufferRead*2);
	                	pcmindex += bufferRead*2;
	                }
	                else
	                {
	                	break;
	                }
                }
            }
            speex.close();
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        } 
        catch (Throwable t)
        {
        	// A failure clears the flag, so stopRecord then returns null.
        	setRecording(false);
            t.printStackTrace();
            if ( audioRecord != null )
            {
            	audioRecord.release();
	            audioRecord = null;
            }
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
    public byte[] stopRecord()
    {
    	byte[] bt = null;
    	// The flag is also false after a zero read or a failure in run, not only before recording
    	// starts.
    	if ( isRecording == false )
    	{
    		//未录音
    		return null;
    	}
    	setRecording(false);
    	synchronized (mutex) 
    	{
		    // Under the lock, nowindex and the bytes below it cannot change while they are copied.
		    bt = new byte[nowindex];
		    System.arraycopy(encodedData,0,bt,0,nowindex);
    	}
		            
    	return bt;
    }
}
