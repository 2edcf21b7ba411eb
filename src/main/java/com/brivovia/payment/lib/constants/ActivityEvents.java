/*
 * Integer codes for Activity lifecycle, input and result callbacks, numbered consecutively from 0
 * to 15 so each event has a distinct value.
 */
package com.brivovia.payment.lib.constants;

public class ActivityEvents {
    public final static int ON_CREATE = 0;
    public final static int ON_START = 1;
    public final static int ON_DESTORY = 2;
    public final static int ON_NEW_INTENET = 3;
    public final static int ON_SAVE_INSTANCE_STATE = 4;
    public final static int ON_RESTORE_INSTANCE_STATE = 5;
    public final static int FINISH = 6;
    public final static int ON_LOW_MEMORY = 7;
    public final static int ON_STOP = 8;
    public final static int ON_RESUME = 9;
    public final static int ON_PAUSE = 10;
    public static final int ON_KEY_DOWN = 11;
    public static final int ON_CONFIGURATION_CHANGED = 12;
    public static final int ON_ACTIVITY_RESULT = 13;
    public static final int ON_BACK_PRESSED = 14;
    /**
     * Written in hex, this is 15, which continues the sequence after ON_BACK_PRESSED.
     */
    public static final int ON_REQUEST_PERMISSION_RESULT = 0x0000000F;

}
