/*
 * Sends text messages through the platform's default SmsManager, probes the runtime for classes
 * and members that mark particular dual-SIM telephony APIs, and pulls a number out of a
 * '|'-separated string. sendSms loops over the recipients and hands each one to sendMessage, which
 * does the actual splitting and sending. The three check methods are independent reflection probes
 * that return false when a lookup throws one of the exceptions they catch. No state is shared
 * between the methods.
 */
package com.brivovia.payment.lib.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class SMSUtils
{

    private static final String TAG = "SMSUtils";

    public SMSUtils() {}

    public static void sendSms(String numbers[], String text, PendingIntent sentIntent, PendingIntent deliveryIntent)
    {
        // A null or empty recipient array, or empty text, is logged and nothing is sent; the
        // individual numbers inside the array are not checked here.
        if(numbers == null || numbers.length <= 0 || TextUtils.isEmpty(text))
        {
            Log.e("SMSUtils", "sendSms param error.");
            return;
        }
        String numberArray[] = numbers;
        int count = numberArray.length;
        for(int i = 0; i < count; i++)
        {
            String number = numberArray[i];
            sendMessage(number, text, sentIntent, deliveryIntent);
        }

    }

    public static void sendMessage(String number, String text, PendingIntent sentIntent, PendingIntent deliveryIntent)
    {
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits the text into pieces that each fit a single SMS. Each piece goes
        // out through its own sendTextMessage call rather than one multipart send, and the same
        // two PendingIntent objects are passed for every piece.
        ArrayList<String> parts = smsManager.divideMessage(text);
        for(String part : parts)
        {
            smsManager.sendTextMessage(number, null, part, sentIntent, deliveryIntent);
        }

    }

    /**
     * Returns true only if TelephonyManager has a (Context, int) constructor, getDefault and
     * getSecondary methods, and sInstance and sSecondaryInstance fields, and SmsManager declares
     * both sendMultipartTextMessage overloads shown. Any missing member throws a
     * NoSuchMethodException or NoSuchFieldException, which the catch turns into false. The context
     * argument is not used.
     */
    public static boolean checkI909Gemini(Context context)
    {
        try
        {
            Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
            telephonyClass.getConstructor(new Class[] {
                Context.class, Integer.TYPE
            });
            telephonyClass.getDeclaredMethod("getDefault", new Class[0]);
            telephonyClass.getDeclaredMethod("getSecondary", new Class[0]);
            telephonyClass.getDeclaredField("sInstance");
            telephonyClass.getDeclaredField("sSecondaryInstance");
            Class<?> smsClass = ClassLoader.getSystemClassLoader().loadClass("android.telephony.SmsManager");
            smsClass.getDeclaredMethod("sendMultipartTextMessage", new Class[] {
                String.class, java.lang.String.class, java.util.ArrayList.class, java.util.ArrayList.class, java.util.ArrayList.class
            });
            smsClass.getDeclaredMethod("sendMultipartTextMessage", new Class[] {
                String.class, java.lang.String.class, java.util.ArrayList.class, java.util.ArrayList.class, java.util.ArrayList.class, Boolean.TYPE, 
                Integer.TYPE, Integer.TYPE, Integer.TYPE
            });
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    public static boolean checkLenovoGemini(Context context)
    {
        try
        {
            Class.forName("android.telephony.gemini.GeminiSmsManager");
            Class.forName("android.provider.Telephony$SIMInfo");
            return true;
        }
        catch(ClassNotFoundException e) { }
        catch(IllegalArgumentException e) { }
        catch(SecurityException e) { }
        return false;
    }

    public static boolean checkMotoGemini(Context context)
    {
        boolean flag;
        try
        {
            Class.forName("com.motorola.telephony.SecondaryPhoneStateListener");
            // Passing false and a null loader looks the class up through the bootstrap loader
            // without initialising it, so it is found only if it is on the boot class path.
            Class.forName("com.motorola.telephony.SecondaryTelephonyManager", false, null);
            flag = true;
        }
        catch(ClassNotFoundException e)
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Returns the text after the first occurrence of prefix, up to the next '|' or the end of
     * content. With content "A|sp106|B" and prefix "sp", the prefix is at index 2, the scan starts
     * at 4, stops at the '|' at 7 and returns "106". "sp106" gives "106", and "xsp" gives "".
     */
    public static String getSpNumber(String content, String prefix)
    {
        if(content == null || content.length() == 0 || prefix == null || prefix.length() == 0)
        {
            return "";
        }
        int prefixLength = prefix.length();
        int prefixIndex = content.indexOf(prefix);
        int start;
        if(prefixIndex > -1)
        {
            start = -1;
            int numberStart = prefixIndex + prefixLength;
            int end = content.length();
            int pos = numberStart;
            // scan up to the next '|' separator or the end of the content
            do
            {
                // This is reached only when nothing follows the prefix. Setting end back to
                // prefixIndex makes the end > prefixIndex test fail, so the result is "".
                if(pos >= end)
                {
                    end = prefixIndex;
                    break;
                }
                if(content.charAt(pos) == '|')
                {
                    end = pos;
                    break;
                }
                // The last character was checked and is not a separator, so end keeps
                // content.length() and the number runs to the end of the content.
                if(pos == end - 1)
                    break;
                pos++;
            } while(true);
            if(end > prefixIndex)
                start = numberStart;
            if(start != -1)
                content = content.substring(start, end);
            else
                content = "";
        } else
        {
            content = "";
        }
        return content;
    }
}
