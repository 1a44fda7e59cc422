/*
 * Declares static native entry points into the tvmosaic_jni library, covering tuner device
 * probing, adding and removing, the onetv layer's setup and cleanup, and the dvblex core's
 * lifecycle; each reports success as a boolean.
 */
package com.bravara.tvmosaic;

public class DVBLinkServer
{
	public static native boolean onetvProbeDevice(int dev_index, int tuner_index);
    public static native boolean onetvAddDevice(int dev_index, int tuner_index, int car_type, String ip_addr, int ip_port);
    public static native boolean onetvRemoveDevice(int dev_index, int tuner_index, int car_type, String ip_addr);
	public static native boolean onetvInitialize();
	public static native boolean onetvCleanup();
    public static native boolean dvblexCoreInitialize(String db_path, String temp_path);
    public static native boolean dvblexCoreCleanup();
    public static native boolean dvblexCoreStart();
    public static native boolean dvblexCoreStop();
    public static native boolean dvblexCoreStandby();
    public static native boolean dvblexCoreResume();
    public static native boolean dvblexCoreCheck();
	public static native boolean dvblexApl(String url);

    static 
	{
        // Runs once on class initialization, so the library is loaded before any native method
        // here can be called.
        System.loadLibrary("tvmosaic_jni");
    }
}
