/*
 * Receives option changes by key, either as a boolean flag or as an integer value paired with a
 * MODE_ constant, plus an enabled switch.
 */
package com.bravara.tvmosaic;

public interface OptionCallback {

    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;
    public static final int MODE_AUTO = 2;
    public static final int MODE_MANUAL = 3;
    public static final int MODE_CUSTOM = 4;

    void setFlag(String key, boolean value);

    void setIntValue(String key, int mode, int value);

    void setEnabled(boolean enabled);

}
