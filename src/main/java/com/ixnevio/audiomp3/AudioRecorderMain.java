/*
 * Records audio to a raw file that is then converted to MP3, plays local paths or URLs, and
 * downloads remote MP3s into a cache directory, all through static methods that share one
 * AudioRecorder2Mp3Util. Every entry point creates that shared util on first use with a value
 * picked from bitRate (1→12, 2→24, 3→48, anything else→12), so whichever call runs first fixes the
 * value for as long as the class stays loaded. A recording is started by startRecording, which
 * sets the file paths, and finished by stopRecording, which converts the file and returns a long.
 * Exceptions are printed and logged, never rethrown.
 */
package com.ixnevio.audiomp3;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ixnevio.gamecenter.utl.FileOperationUtil;
import com.ixnevio.gamecenter.utl.UpdateAppUtl;

import java.io.File;

public class AudioRecorderMain {
    /**
     * Read only when util is still null; startRecording overwrites it, but a util that already
     * exists keeps the value it was built with.
     */
    static int bitRate = 1;


    /**
     * Shared by every static method and by the worker thread in playRecordingUrl; nothing here
     * sets it back to null.
     */
    static AudioRecorder2Mp3Util util;
    /**
     * Cleared by the first playRecordingDownUrl call, so the cache directory is wiped at most once
     * while the class stays loaded.
     */
    static boolean isFirstPlay = true;
    /**
     * Set only after util.startRecording returns, so every later start calls cleanFile(3) first;
     * it stays false if the first attempt throws before that point.
     */
    private static boolean canClean = false;

    /**
     * @param context
     * @return 录音成功录音失败
     * @方法目的 录音功能
     */

    public static boolean startRecording(Context context, int bitRate, String rawName, String mp3Name, String filePath) {
        // Stays true unless a step below throws, including directory creation, path setup or the
        // util's own start.
        boolean recordSuccess = true;
        try {
            AudioRecorderMain.bitRate = bitRate;
            if (util == null) {
                // Selector 1, 2, 3 maps to 12, 24, 48; any other value, e.g. 0 or 5, falls to the
                // default of 12.
                switch (bitRate) {
                    case 1:
                        util = new AudioRecorder2Mp3Util(12, context);

                        break;
                    case 2:
                        util = new AudioRecorder2Mp3Util(24, context);

                        break;
                    case 3:
                        util = new AudioRecorder2Mp3Util(48, context);

                        break;
                    default:
                        util = new AudioRecorder2Mp3Util(12, context);
                        break;

                }
            }
            // Paths are joined by plain concatenation, so filePath must end with a separator:
            // "rec/" + "a.mp3" gives "rec/a.mp3", while "rec" gives "reca.mp3".
            mkdir(filePath);
            util.setMp3Path(filePath + mp3Name);
            util.setRawPath(filePath + rawName);
            if (canClean) {
                util.cleanFile(3);
            }

            util.startRecording();
            canClean = true;
        } catch (Exception e) {
            recordSuccess = false;
            e.printStackTrace();
            Log.d("ixnevio", "..........录音有错误  无法录音  没有权限！！！！");
        }
        Log.d("ixnevio", "return recordSuccess; =" + recordSuccess);
        return recordSuccess;
    }

    /**
     * Returns 0 when anything below throws; otherwise the value from stopRecordingAndConvertFile,
     * which is also logged.
     */
    public static long stopRecording(Context context, long vedioTime) {
        long vedioTimeMili = 0;
        try {
            if (util == null) {//录音未初始化时先创建
                // Uses the selector from the last startRecording, or 1 if none ran.
                switch (bitRate) {
                    case 1:
                        util = new AudioRecorder2Mp3Util(12, context);

                        break;
                    case 2:
                        util = new AudioRecorder2Mp3Util(24, context);

                        break;
                    case 3:
                        util = new AudioRecorder2Mp3Util(48, context);

                        break;
                    default:
                        util = new AudioRecorder2Mp3Util(12, context);
                        break;

                }
            }

            vedioTimeMili = util.stopRecordingAndConvertFile();
            Log.d("ixnevio", "vedioTime = " + vedioTimeMili);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vedioTimeMili;
    }


    //=============播放信息==================
    public static void playRecording(Context context, String mp3Name, String filePath) {
        try {
            if (util == null) {
                switch (bitRate) {
                    case 1:
                        util = new AudioRecorder2Mp3Util(12, context);

                        break;
                    case 2:
                        util = new AudioRecorder2Mp3Util(24, context);

                        break;
                    case 3:
                        util = new AudioRecorder2Mp3Util(48, context);

                        break;
                    default:
                        util = new AudioRecorder2Mp3Util(12, context);
                        break;

                }

            }
            // Same concatenation rule as startRecording: no separator is added between filePath
            // and mp3Name.
            util.startPlayPath(filePath + mp3Name);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playRecordingUrl(final Context context, final String mp3Url) {
        // Runs on a new thread so that opening a remote URL does not block the caller; exceptions
        // are printed on that thread and never reach the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (util == null) {
                        switch (bitRate) {
                            case 1:
                                util = new AudioRecorder2Mp3Util(12, context);

                                break;
                            case 2:
                                util = new AudioRecorder2Mp3Util(24, context);

                                break;
                            case 3:
                                util = new AudioRecorder2Mp3Util(48, context);

                                break;
                            default:
                                util = new AudioRecorder2Mp3Util(12, context);
                                break;

                        }

                    }
                    util.startPlayPath(mp3Url);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public static void playRecordingDownUrl(Context context, String mp3DownUrl, String filePath) {
        try {
            String filerPath = mp3DownUrl.substring(mp3DownUrl.lastIndexOf("/"));
            String filePathIndex = filePath + filerPath;
            if (isFirstPlay) {
                isFirstPlay = false;
                // Done before the existence check, so the first call always downloads.
                FileOperationUtil.deleteDirectory(filePath);//第一次则初始化清空缓存文件
            }
            // A file already in the cache is not fetched again; context is cast to Activity, so a
            // non-Activity context ends in the catch.
            if (!new File(filePathIndex).exists()) {
                UpdateAppUtl.downfile((Activity) context, mp3DownUrl, filePathIndex);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void mkdir(String optPath) {
        File directory = new File(optPath);
        // The mkdirs result is ignored; if a regular file already sits at the path, no directory
        // is created.
        if (!directory.exists() || !directory.isDirectory()) {
            directory.mkdirs();
        }
    }
}
