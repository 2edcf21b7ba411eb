package app.device;

import app.util.Logger2;

import android.os.Build;

import com.gamesec.StringDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public abstract class DeviceInfo {
    public static final CpuFileFilter cpuFileFilter = new CpuFileFilter();

    public static String getHardware() {
        return Build.HARDWARE;
    }

    /**
     * Reads the first line of a file, trimmed; read errors are logged and the default is returned.
     */
    public static String getCpuInfo() {
        String firstLine = StringDecoder.decode("");
        BufferedReader bufferedReader = null;
        Reader fileReader = null;
        try {
            fileReader = new FileReader(StringDecoder.decode(""));
            bufferedReader = new BufferedReader(fileReader);
            firstLine = bufferedReader.readLine().trim();
        } catch (FileNotFoundException e) {
            Logger2.logError(StringDecoder.decode(""), e.toString());
        } catch (IOException e) {
            Logger2.logError(StringDecoder.decode(""), e.toString());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Logger2.logError(StringDecoder.decode(""), StringDecoder.decode("") + e);
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    Logger2.logError(StringDecoder.decode(""), StringDecoder.decode("") + e);
                }
            }
        }
        return firstLine;
    }

    public static int getNumberOfCPUCores() {
        try {
            return new File(StringDecoder.decode("")).listFiles(cpuFileFilter).length;
        } catch (SecurityException unused) {
            return 0;
        }
    }

    public static String getCPUSerial() {
        String str = "";
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(StringDecoder.decode("")));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    bufferedReader.close();
                    return str;
                }
                String[] split = readLine.split(StringDecoder.decode(""));
                if (split.length > 1) {
                    String replace = split[0].trim().replace(" ", StringDecoder.decode(""));
                    String trim = split[1].trim();
                    if (replace.equals(StringDecoder.decode(""))) {
                        str = trim;
                        bufferedReader.close();
                        return str;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return str;
        }
    }
}
