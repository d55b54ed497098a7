/*
 * Static front end that owns at most one recorder and one player, each run on its own new thread.
 * init must store the activity before startRecord, because the recorder and its permission dialog
 * use it. getAmrData and getPCMData read the live recorder, so they return null once stopRecord
 * has dropped it.
 */
package com.game.speex;

import com.game.AppActivity;

public class HandleSpeexData
{
    private static SpeexRecord speexRecorder = null;
    private static SpeexDecord speexDecorder = null;
    public static AppActivity context;
    public static byte[] getAmrData()
    {
    	if(speexRecorder != null)
    	{
    		return speexRecorder.getAmrData();
    	}
    	else
    	{
    		return null;
    	}
    }
    public static byte[] getPCMData()
    {
    	if(speexRecorder != null)
    	{
    		return speexRecorder.getPCMData();
    	}
    	else
    	{
    		return null;
    	}
    }
    public static void init(AppActivity ctx) 
    {
    	context = ctx; 
    }
    public static void playAudio(byte[] encodedData,int datasize,float volume)
    {
    	if ( speexDecorder != null )
    	{
    		speexDecorder.stopPlay();
    		speexDecorder = null;
    	}
    	// Any earlier player is stopped first, so only one clip plays at a time.
    	speexDecorder = new SpeexDecord(encodedData,datasize,volume);
    	speexDecorder.setPlaying(true);
		new Thread(speexDecorder).start();
    }
    
    public static void startRecord()
    { 
    	// A second call while a recording is running is ignored.
    	if ( speexRecorder == null )
    	{
    		speexRecorder = new SpeexRecord(context);
    		speexRecorder.setRecording(true);
    		new Thread(speexRecorder).start();
    	}
    }
    public static void stopAudio()
    {
    	if ( speexDecorder != null )
    	{
    		speexDecorder.stopPlay();
    		speexDecorder = null;
    	}
    }
    public static byte[] stopRecord()
    {
    	byte[] bt = null;
    	if ( speexRecorder != null )
    	{
    		bt = speexRecorder.stopRecord();
    		speexRecorder = null;
    	}
    	return bt;
    }
}
