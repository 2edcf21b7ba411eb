/*
 * Gathers CPU facts from the Linux sysfs and procfs files on an Android device and packs them into
 * a CpuInfo. getFullCpuInfo starts from the model and hardware lines of /proc/cpuinfo. It then
 * adds the ABI from Build, the core count from the cpuN entries under /sys/devices/system/cpu, and
 * the highest cpuinfo_max_freq across those cores. Read failures are caught and leave the defaults
 * of -1 and empty strings, so callers should treat -1 as unknown.
 */
package com.torbenix.fenvevio.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.regex.Pattern;

public class CpuUtil {

    private static final String TAG = "CpuUtil";

    private static final int CORES_UNKNOWN = -1;

    private static final long MAX_FREQ_UNKNOWN = -1;

    /**
     * The fields are package-private and filled by the methods below, and the constructor sets
     * empty strings and the unknown markers so that fields read before filling still have a value.
     */
    public static class CpuInfo {
        String abi;
        String model;
        String hardware;
        //核心数
        int cores;
        // 最大频率
        long maxFreq;

        public CpuInfo() {
            abi = "";
            model = "";
            hardware = "";
            cores = CORES_UNKNOWN;
            maxFreq = MAX_FREQ_UNKNOWN;
        }
    }

    /**
     * Counts entries named cpu followed by digits, so cpu0 to cpu7 count as 8 while cpufreq and
     * cpuidle are skipped; it returns -1 when the directory cannot be listed or an exception is
     * thrown.
     */
    public static int getNumCores() {
        try {
            // private Class
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    //Check if filename is "cpu", followed by a number
                    return Pattern.matches("cpu\\d+", pathname.getName());
                }
            }
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            //Return the number of cores (virtual CPU devices)
            if (files != null) {
                return files.length;
            }
        } catch (Exception e) {
        }
        return CORES_UNKNOWN;
    }

    private static CpuInfo getCpuInfoFromProc() {
        CpuInfo info = new CpuInfo();
        File file = new File("/proc/cpuinfo");
        boolean if_file_exist = file.exists();
        if (if_file_exist) {
            BufferedReader bis = null;
            try {
                bis = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                String line = "";
                while ((line = bis.readLine()) != null) {
                    // Each matching line overwrites both fields: hardware keeps the whole line and
                    // model keeps the text after the first colon with leading spaces removed, so
                    // "Hardware\t: Foo" gives model "Foo". The loop stops at the first Hardware
                    // line, and without one the last model name line wins.
                    if (line.contains("Hardware") || line.contains("model name")) {
                        info.hardware = line;
                        if (line.contains(":")) {
                            // A line ending in a colon with nothing after it makes split return
                            // one element, so index 1 throws and the catch ends the scan with
                            // whatever was already set.
                            info.model = line.split(":")[1].replaceAll("^\\s+", "");
                        }
                        if (line.contains("Hardware")) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                //Print exception
                LogUtil.e(TAG, e.getMessage());
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return info;
    }

    public static CpuInfo getFullCpuInfo() {

        long startTime = System.currentTimeMillis();
        CpuInfo info = getCpuInfoFromProc();
        //Build.CPU_ABI 过期
        info.abi = Build.CPU_ABI;
        // getNumCores runs again inside getCPUMaxFreqKHz, so the directory is listed twice.
        info.cores = getNumCores();
        info.maxFreq = getCPUMaxFreqKHz();
        LogUtil.i("getFullCpuInfo cost time: " + (System.currentTimeMillis() - startTime));
        return info;
    }


    public static long getCPUMaxFreqKHz() {
        long maxFreq = -1;
        try {
            // When getNumCores returns -1 the loop body never runs, and the procfs fallback below
            // decides the result.
            int numCores = getNumCores();
            for (int i = 0; i < numCores; i++) {
                String cpuFrequencyPath = "/sys/devices/system/cpu/cpu"
                        + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(cpuFrequencyPath);
                if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        stream.read(buffer);
                        int endIndex = 0;
                        //Trim the first number out of the byte buffer.
                        while (Character.isDigit(buffer[endIndex]) && endIndex < buffer.length) {
                            endIndex++;
                        }
                        String str = new String(buffer, 0, endIndex);
                        long freqBound = Long.parseLong(str);
                        if (freqBound > maxFreq) {
                            maxFreq = freqBound;
                        }
                    } catch (Throwable e) {
                        //Fall through and use /proc/cpuinfo.
                    } finally {
                        stream.close();
                    }
                }
            }
        } catch (Exception e) {
            // An exception outside the per-file try, such as one from opening a stream, returns
            // the maximum found so far without trying /proc/cpuinfo.
            return maxFreq;
        }
        if (maxFreq == -1) {
            BufferedReader bis = null;
            try {
                bis = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                String line = "";
                while ((line = bis.readLine()) != null) {
                    if (line.contains("cpu MHz")) {
                        // The cpu MHz values are in MHz, and Double.parseDouble trims the spaces
                        // after the colon, so " 2400.000" becomes 2400000 kHz, the same unit as
                        // sysfs.
                        double freq = Double.parseDouble(line.split(":")[1]);
                        long freqBound = (long) (freq * 1000);
                        if (freqBound > maxFreq) {
                            maxFreq = freqBound;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return maxFreq == -1 ? -1 : maxFreq;
    }


}
