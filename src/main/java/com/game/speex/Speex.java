/*
 * Wraps the native speex codec. init loads the library and opens it at the static compression
 * level, and only then can frames go through getFrameSize, encode and decode, ended by close.
 */
package com.game.speex;

public class Speex
{
    private static int DEFAULT_COMPRESSION = 4;

    Speex()
    {
    }

    private void load()
    {
        try
        {
	    System.loadLibrary("speex");
	}
	catch (Throwable e)
	{
	    e.printStackTrace();
	}     
    }

    public static void setCompression(int compression)
    {
        // Only later init calls see the new level.
        DEFAULT_COMPRESSION = compression;
    }

    public void init()
    {
       load();
       open(DEFAULT_COMPRESSION);
    }

    //---------------------------
    //调用JNI中的方法
    //--------------------------
    public native int open(int compression);

    public native int getFrameSize();

    public native int decode(byte encoded[], short lin[], int size);

    public native int encode(short lin[], int offset, byte encoded[], int size);

    public native void close();
}
