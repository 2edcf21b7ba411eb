/*
 * Streams microphone PCM audio into an in-memory buffer that Lua drains by polling. onStart,
 * holding the class lock, moves a four-state machine from STOPPED through STARTING to STARTED,
 * configures an AudioRecord and launches a reader thread. While the state stays STARTED, that
 * thread appends roughly 20 ms chunks to the shared buffer. fetchData hands over and clears
 * everything buffered so far, together with the audio format. onStop, or onPause when the app goes
 * to the background, switches the state to STOPPING so the reader loop exits, waits for the
 * thread, releases the recorder and settles at STOPPED; every reply goes back through
 * LuaCall.onAsyncCallResponse under the caller's callback id.
 */
package com.torbenix.fenvevio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EjoyStreamAudioRecorder {
    private static final String TAG = "EjoyStreamAudioRecorder";

    /**
     * Event name raised to the Lua side by onPause, so that a stop caused by backgrounding reaches
     * the Lua state machine like an ordinary stop.
     */
    private static final String EJOY_STOP_STREAM_RECORD_EVENT = "EJOY_STOP_STREAM_RECORD_EVENT";

    // Error codes
    private static final int CODE_RECORD_ALREADY_START = 7025007;
    /**
     * These codes travel as "code" in failure replies: start-failed when setup throws, stop-failed
     * when stopRecording throws, in-processing when onStart meets STARTING or STOPPING, and
     * already-start when it meets STARTED.
     */
    private static final int CODE_RECORD_START_FAILED = 7025018;
    private static final int CODE_RECORD_STOP_FAILED = 7025019;
    private static final int CODE_IN_PROCESSING = 7099011;

    // Default audio parameters
    private static final int DEFAULT_SAMPLING_RATE = 16000;
    /**
     * Used when the start params omit a field: 16 kHz, mono, 16-bit PCM, which is 16000 × 1 × 2 =
     * 32000 bytes per second of audio.
     */
    private static final int DEFAULT_CHANNEL = 1;
    private static final int DEFAULT_ENCODING_BIT = 16;

    // Recording state enum
    private enum RecordState {
        STARTING,   // 准备启动、线程未创建、或配置失败
        STARTED,    // 录音中，线程正常运行
        STOPPING,   // 收到停止指令，线程正在退出中
        STOPPED     // 录音已结束，线程已销毁，资源已释放
    }

    // Recording state
    private static RecordState recordState = RecordState.STOPPED;

    // Recording resources
    private static AudioRecord audioRecord;
    /**
     * Reader thread created on each start; stopRecording joins it and then drops the reference.
     */
    private static Thread recordThread;

    // Audio parameters
    private static int samplingRate;
    /**
     * Format values from the most recent start; they are not reset on stop, so fetchData still
     * reports the format of any leftover bytes.
     */
    private static int channelCount;
    private static int encodingBit;
    /**
     * AudioRecord internal buffer size in bytes, never below twice getMinBufferSize; it also caps
     * the size of each read chunk.
     */
    private static int bufferSize;

    // Data buffer management
    private static final Object bufferLock = new Object();
    /**
     * Guarded by bufferLock because the reader thread writes while fetchData and startRecording
     * reset it. It is emptied only by fetchData or the reset at start.
     */
    private static ByteArrayOutputStream audioBuffer = new ByteArrayOutputStream();

    /**
     * 异步成功回调
     */
    private static void onAsyncCallbackSuccess(int callback, String result) {
        // Always sends succ=true. "result" is added only for a non-empty string, so
        // startRecording's null result yields just {"succ":true}. A JSONException is only logged,
        // and the partly built object is still sent.
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("succ", true);
            if (result != null && !result.isEmpty()) {
                resultJson.put("result", result);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create callback", e);
        }
        LuaCall.onAsyncCallResponse(callback, resultJson, null);
    }

    /**
     * 异步失败回调
     */
    private static void onAsyncCallbackFail(int callback, int code, String msg) {
        // The failure payload carries succ=false plus the numeric code and message, and is
        // delivered even if building it stopped part-way.
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("succ", false);
            resultJson.put("code", code);
            resultJson.put("message", msg);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create callback", e);
        }
        LuaCall.onAsyncCallResponse(callback, resultJson, null);
    }

    /**
     * Fetch current buffered audio data
     */
    public static void fetchData(int callback) {
        byte[] data;
        // Copy and reset happen under one lock, so a chunk written by the reader thread lands
        // either in this batch or in the next one, never between the copy and the reset.
        synchronized (bufferLock) {
            data = audioBuffer.toByteArray();
            audioBuffer.reset();
        }

        // Build response JSON
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("succ", true);
            // size is the byte count handed over. At 16 kHz mono 16-bit, a fetch 0.5 s after the
            // previous one returns about 32000 × 0.5 = 16000 bytes.
            resultJson.put("size", data.length);
            // Always include audio configuration parameters
            resultJson.put("sampling_rate", samplingRate);
            resultJson.put("channel", channelCount);
            resultJson.put("encoding_bit", encodingBit);
            // Include recording state information
            resultJson.put("is_recording", recordState == RecordState.STARTED);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create fetchData response", e);
        }
        
        // When there's no audio data, return null (nil in Lua) instead of empty byte array
        LuaCall.onAsyncCallResponse(callback, resultJson, data.length > 0 ? data : null);
    }

    /**
     * Initialize and start recording
     */
    private static void startRecording(int callback, JSONObject params) throws Exception {
        // Read parameters (use provided value or default)
        samplingRate = params.optInt("sampling_rate", DEFAULT_SAMPLING_RATE);
        // Missing keys fall back to the defaults. The values are not range-checked here; the
        // getMinBufferSize check below is the first place unusable values are caught.
        channelCount = params.optInt("channel", DEFAULT_CHANNEL);
        encodingBit = params.optInt("encoding_bit", DEFAULT_ENCODING_BIT);

        // Calculate channel config
        int channelConfig = (channelCount == 1) ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        // Any channel count other than 1 selects stereo, and any bit depth other than 8 selects
        // 16-bit PCM; readAudioDataToBuffer sizes samples by the same rule.
        int audioFormat = (encodingBit == 8) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;

        // Calculate minimum buffer size
        int minBufferSize = AudioRecord.getMinBufferSize(samplingRate, channelConfig, audioFormat);
        // Both error results abort the start; onStart catches the exception and answers with
        // start-failed.
        if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            throw new Exception("AudioRecord.getMinBufferSize failed, minBufferSize=" + minBufferSize);
        }
        
        // Use Lua parameter, but never less than twice the minimum buffer
        int defaultBufferSize = minBufferSize * 2;
        // Example: with a minimum of 1280 bytes the floor is 2560, so buffer_size 1000 is raised
        // to 2560 while 8192 is kept.
        bufferSize = params.optInt("buffer_size", defaultBufferSize);
        // Ensure minimum buffer size
        bufferSize = Math.max(bufferSize, defaultBufferSize);

        // Initialize AudioRecord
        audioRecord = new AudioRecord(
            MediaRecorder.AudioSource.MIC,
            samplingRate,
            channelConfig,
            audioFormat,
            bufferSize
        );

        // The instance is released here before the throw, so onStart's cleanup then finds
        // audioRecord already null.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            throw new Exception("AudioRecord initialization failed");
        }

        // Clear old data from buffer
        synchronized (bufferLock) {
            // Without this reset, the first fetch would mix bytes left unfetched from the previous
            // session, possibly in another format, with the new audio.
            audioBuffer.reset();
        }

        // Start recording
        audioRecord.startRecording();

        // Allocate thread resources
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readAudioDataToBuffer();
            }
        }, "EjoyStreamAudioRecorder-Thread");
        // STARTED must be set before start(): the reader loop checks the state on entry and would
        // exit at once if it still saw STARTING.
        recordState = RecordState.STARTED;
        recordThread.start();

        // Success is reported only once the thread is running; any earlier throw skips this line,
        // and onStart sends the failure instead.
        onAsyncCallbackSuccess(callback, null);
    }

    /**
     * Continuous audio data reading and buffering
     */
    private static void readAudioDataToBuffer() {
        // Use appropriate buffer size based on audio format
        int bytesPerSample = (encodingBit == 8) ? 1 : 2;
        // Example: 16000 Hz × 1 channel × 2 bytes / 50 = 640 bytes per read, which is 20 ms of
        // audio; bufferSize only caps the chunk when it is smaller.
        int readBufferSize = Math.min(
            samplingRate * channelCount * bytesPerSample / 50, // 20ms of audio data
            bufferSize
        );
        byte[] buffer = new byte[readBufferSize];

        // Checks the shared state once per chunk; when onStop switches it to STOPPING, the loop
        // ends after the current blocking read returns.
        while (recordState == RecordState.STARTED) {
            // A zero result, or a negative one not matched below, is ignored and the loop simply
            // reads again.
            int bytesRead = audioRecord.read(buffer, 0, buffer.length);
            if (bytesRead > 0) {
                synchronized (bufferLock) {
                    audioBuffer.write(buffer, 0, bytesRead);
                }
            } else if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                // These two errors end the thread without touching recordState; a later onStop
                // still joins the thread and releases the recorder as usual.
                Log.e(TAG, "AudioRecord read ERROR_INVALID_OPERATION");
                break;
            } else if (bytesRead == AudioRecord.ERROR_BAD_VALUE) {
                Log.e(TAG, "AudioRecord read ERROR_BAD_VALUE");
                break;
            }
        }
    }

    /**
     * Start recording
     */
    protected static synchronized  void onStart(int callback, JSONObject params) {
        // Synchronized with onStop, so a start and a stop never interleave. Only STOPPED goes on
        // to start; every other state gets a failure reply and is left unchanged.
        switch (recordState) {
            case STARTING:
                onAsyncCallbackFail(callback, CODE_IN_PROCESSING, "stream recorder is starting");
                break;
            case STARTED:
                onAsyncCallbackFail(callback, CODE_RECORD_ALREADY_START, "stream recorder is already started");
                break;
            case STOPPING:
                onAsyncCallbackFail(callback, CODE_IN_PROCESSING, "stream recorder is stopping");
                break;
            case STOPPED:
                try {
                    recordState = RecordState.STARTING;
                    startRecording(callback, params);
                    recordState = RecordState.STARTED;
                }catch (Exception e) {
                    Log.e(TAG, "Failed to start AudioRecord", e);
                    // Resets to STOPPED so that a later onStart can retry. The recorder is
                    // released here in case the failure came after it was initialised, for example
                    // if startRecording() threw IllegalStateException.
                    recordState = RecordState.STOPPED;
                    if (audioRecord != null) {
                        audioRecord.release();
                        audioRecord = null;
                    }
                    onAsyncCallbackFail(callback, CODE_RECORD_START_FAILED, "failed to start stream recorder: " + e.getMessage());
                }
                break;
        }
    }

    /**
     * Stop recording and clean up resources
     */
    private static void stopRecording(int callback)  {
        // Wait for recording thread to finish with timeout
        if (recordThread != null) {
            // The caller has already left STARTED, so the reader loop ends after its current read;
            // the 2000 ms limit bounds the wait if that read is slow to return.
            try {
                recordThread.join(2000); // 2 second timeout
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted while waiting for record thread", e);
            }
            // Cleared even if the join timed out or was interrupted.
            recordThread = null;
        }

        // Stop and release AudioRecord
        if (audioRecord != null) {
            try {
                // stop() throws IllegalStateException when the recorder is not in a stoppable
                // state; release still runs afterwards, so the native recorder is freed either
                // way.
                audioRecord.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "AudioRecord stop failed", e);
            }
            audioRecord.release();
            audioRecord = null;
        }
        
        // 回调停止成功
        JSONObject resultJson = new JSONObject();
        try {
            // Reached only from onStop's STARTING/STARTED branch, which is why was_recording is
            // true here.
            resultJson.put("was_recording", true);
            resultJson.put("succ", true);
            resultJson.put("message", "stream recorder stopped");
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create callback", e);
        }
        LuaCall.onAsyncCallResponse(callback, resultJson, null);
    }

    /**
     * Synchronized with onStart. Any exception from stopRecording becomes a stop-failed reply.
     * Whatever happens, the finally block forces STOPPED and drops the recorder and thread
     * references so that the next onStart can proceed.
     */
    protected static synchronized void onStop(int callback) {
        switch (recordState) {
            case STARTING:
            case STARTED:
                try {
                    // STOPPING must be set before stopRecording joins the thread; otherwise the
                    // reader loop would keep running and the join would wait the full timeout.
                    recordState = RecordState.STOPPING;
                    stopRecording(callback);
                }
                catch (Exception e) {
                    onAsyncCallbackFail(callback, CODE_RECORD_STOP_FAILED, "failed to stop stream recorder");
                }
                finally {
                    recordState = RecordState.STOPPED;
                    audioRecord = null;
                    recordThread = null;
                }
                break;
            case STOPPING:
            case STOPPED:
                // 没有正在录音时只回调 was_recording=false
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("was_recording", false);
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to create callback", e);
                }
                LuaCall.onAsyncCallResponse(callback, resultJson, null);
                break;
        }
    }

    /**
     * 当应用切换到后台时调用
     */
    public static void onPause() {
        // Runs only when recording or starting, so pausing an idle recorder sends neither a stop
        // reply nor the stop event.
        if (recordState == RecordState.STARTED || recordState == RecordState.STARTING) {
            onStop(-1);
            // 将onPause与正常的ejoy_stop_stream_record回调等价，发stop record事件给业务层，方便业务层处理状态机
            FenveVio.getInstance().onLuaCallback(EJOY_STOP_STREAM_RECORD_EVENT, -1, new JSONObject(), null);
        }
    }
}
