/*
 * Records microphone audio into a file in the record directory and reports results to the Lua side
 * as JSON through async callbacks keyed by a callback id. onStart and onStop are the synchronized
 * entry points. They check the shared static recordState to turn away overlapping requests, then
 * hand off to startRecording and stopRecording, which configure, run and release the single shared
 * MediaRecorder. An optional volume tracer polls the recorder's peak amplitude on a timer and
 * pushes it through the MEDIA_RECORD callback. A stop that finds no active recording answers
 * was_recording false.
 */
package com.torbenix.fenvevio;

import android.media.MediaRecorder;
import android.util.Log;

import com.torbenix.fenvevio.utils.LogUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EjoyMediaRecorder {

    private static final String TAG = "EjoyMediaRecorder";
    /**
     * The one shared recorder. It is null whenever no recording is set up, and startRecording,
     * onStart and the volume timer all test for that.
     */
    private static MediaRecorder recorder;
    private static File recordFile;
    private static RecordVolumeTracer recordVolumeTracer;
    /**
     * Only STOPPED lets onStart go ahead, and only STARTING or STARTED lets onStop release the
     * recorder.
     */
    private static RecordState recordState = RecordState.STOPPED;
    /**
     * The format and rate of the current recording are kept so stopRecording can report them after
     * the recorder is gone.
     */
    private static String recordFormat;
    private static int recordSamplingRate;

    private static final int defaultChannel = 1;
    private static final int defaultSamplingRate = 44100;
    private static final int defaultMaxDuration = 180000;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. It serves both as the default recorder size limit and as
     * the cap on bytes read back in stopRecording.
     */
    private static final int defaultMaxFilesize = 5 * 1024 * 1024;
    /**
     * Polling period for the volume timer, in milliseconds.
     */
    private static final int defaultVolumeTracePeriod = 200;

    /**
     * The reply has no binary payload. A JSON failure is only logged, and the callback still fires
     * with whatever fields were put.
     */
    private static void LuaCallback(int cbId, boolean succ, String msg) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("succ", succ);
            jObj.put("message", msg);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create callback", e);
        }

        LuaCall.onAsyncCallResponse(cbId, jObj, null);
    }

    private static void startRecording(int cbId, JSONObject jParams) throws Exception {
        // The microphone source is set only when a new recorder is created. It has to come before
        // the output format and encoder are set.
        if (recorder == null) {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }

        // The rate is stored in the static field because the AMR branch below and the stop report
        // both read it.
        recordSamplingRate = jParams.optInt("sampling_rate", defaultSamplingRate);
        recorder.setAudioSamplingRate(recordSamplingRate);

        // Without encoding_bit_rate the encoder keeps its own default bit rate.
        if (jParams.has("encoding_bit_rate")) {
            recorder.setAudioEncodingBitRate(jParams.optInt("encoding_bit_rate"));
        }
        recorder.setAudioChannels(jParams.optInt("channel", defaultChannel));
        recorder.setMaxDuration(jParams.optInt("max_duration", defaultMaxDuration));
        recorder.setMaxFileSize(jParams.optLong("max_filesize", defaultMaxFilesize));
        recordFormat = jParams.optString("format", "amr");

        // AMR accepts only two exact rates: 8000 selects narrow-band and 16000 selects wide-band.
        // For example, format amr with no sampling_rate uses the default 44100 and fails with
        // "wrong amr sampling rate!".
        if (recordFormat.equals("amr")) {

            if (recordSamplingRate == 8000) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            } else if (recordSamplingRate == 16000) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);

            } else {
                // Nulling the recorder here is what makes onStart fall back to STOPPED after this
                // return, because it tests recorder for null.
                recorder.release();
                recorder = null;
                LuaCallback(cbId, false, "wrong amr sampling rate!");
                return;
            }

        } else if (recordFormat.equals("m4a")) {

            // For any format other than amr or m4a, neither the output format nor the encoder is
            // set here.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }

        // The name is filename plus the format as extension. For example, "voice" with m4a gives
        // voice.m4a. An existing file with that name is deleted first.
        String name = jParams.optString("filename", "noname");
        name = name + '.' + recordFormat;

        recordFile = new File(EJoyMedia.getRecordDir(), name);
        if (recordFile.exists()) {
            recordFile.delete();
        }
        recorder.setOutputFile(recordFile.getAbsolutePath());

        // prepare has to follow all configuration. Exceptions from prepare or start propagate to
        // onStart, which releases the recorder and reports failure.
        recorder.prepare();
        recorder.start();

        // The tracer starts only after start succeeded. It reuses this callback id, so volume
        // updates reach the same Lua callback.
        boolean trace_volume = jParams.optBoolean("trace_volume", false);
        if (trace_volume) {
            int period = jParams.optInt("volume_trace_period", defaultVolumeTracePeriod);
            recordVolumeTracer = new RecordVolumeTracer(cbId, period);
            recordVolumeTracer.startTrace();
        }

        LuaCallback(cbId, true, "recorder starts successfully");
    }

    protected synchronized static void onStart(int cbId, JSONObject jParams) {

        switch (recordState) {
            case STARTING:
                LuaCallback(cbId, false, "recorder is starting");
                break;

            case STARTED:
                LuaCallback(cbId, false, "recorder is started");
                break;

            case STOPPING:
                LuaCallback(cbId, false, "recorder is stopping");
                break;

            case STOPPED:
                try {
                    recordState = RecordState.STARTING;

                    startRecording(cbId, jParams);
                    
                    // A null recorder here means startRecording rejected the AMR rate and already
                    // replied, so the state returns to STOPPED instead of STARTED.
                    recordState = recorder != null ? RecordState.STARTED : RecordState.STOPPED;
                } catch (Exception e) {
                    Log.e(TAG, "Failed to start MediaRecorder", e);

                    // Any exception resets the state and drops the recorder, so the next onStart
                    // builds a fresh one.
                    recordState = RecordState.STOPPED;
                    if (recorder != null) {
                        recorder.release();
                    }
                    recorder = null;

                    LuaCallback(cbId, false, "failed to start recorder");
                }
                break;
        }
    }

    /**
     * The tracer is stopped first, sending its stop message before the result. The finally block
     * releases the recorder even if stop throws, and that exception still reaches onStop, which
     * reports failure.
     */
    private static void stopRecording(int cbId) throws Exception {
        if (recordVolumeTracer != null) {
            recordVolumeTracer.stopTrace();
            recordVolumeTracer = null;
        }

        try {
            recorder.stop();
        } finally {
            recorder.reset();
            recorder.release();
        }

        String name = recordFile.getName();

        byte[] data = null;
        int fileSize = 0;
        if (recordFile.exists()) {
            try {
                // filesize reports the full length while the data is capped. For example, a
                // 6,000,000-byte file replies with filesize 6000000 but carries 5,242,880 bytes. A
                // read failure is only logged, and the reply still goes out.
                fileSize = (int) recordFile.length();

                // only the first defaultMaxFilesize bytes are sent back
                data = new byte[fileSize <= defaultMaxFilesize ? fileSize : defaultMaxFilesize];
                DataInputStream inputStream = new DataInputStream(new FileInputStream(recordFile));
                inputStream.readFully(data);
                inputStream.close();
            } catch (Exception e) {
                Log.e(TAG, "Failed to read record file", e);
            }
        }

        // The metadata goes in the JSON, and the raw audio bytes go as the separate data argument.
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("was_recording", true);
            jObj.put("filesize", fileSize);
            jObj.put("filename", name);
            jObj.put("format", recordFormat);
            jObj.put("sampling_rate", recordSamplingRate);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create callback", e);
        }

        LuaCall.onAsyncCallResponse(cbId, jObj, data);
    }

    protected synchronized static void onStop(int cbId) {

        switch (recordState) {
            case STARTING:
            case STARTED:

                try {
                    recordState = RecordState.STOPPING;

                    stopRecording(cbId);
                } catch (Exception e) {
                    LuaCallback(cbId, false, "failed to stop recorder");
                } finally {
                    // Whether stopping succeeded or failed, the state returns to STOPPED and the
                    // file and recorder references are dropped, so a later onStart starts clean.
                    recordState = RecordState.STOPPED;

                    recordFile = null;
                    recorder = null;
                }
                break;

            // With nothing recording, the reply is was_recording false with filesize 0 and no
            // data.
            case STOPPING:
            case STOPPED:
                JSONObject jObj = new JSONObject();
                try {
                    jObj.put("was_recording", false);
                    jObj.put("filesize", 0);
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to create callback", e);
                }

                LuaCall.onAsyncCallResponse(cbId, jObj, null);
                break;
        }
    }

    private enum RecordState {
        STARTING,
        STARTED,
        STOPPING,
        STOPPED
    }

    /**
     * The tracer reads the outer static recorder instead of holding its own reference, so it sees
     * the nulling that onStop does.
     */
    private static class RecordVolumeTracer {

        int cbId;
        int period;
        Timer timer;

        RecordVolumeTracer(int cbId, int period) {
            this.cbId = cbId;
            this.period = period;
        }

        /**
         * The timer runs on its own thread with no delay and a fixed period. It does nothing if
         * there is no recorder.
         */
        public void startTrace() {
            if (recorder == null) {
                return;
            }

            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // The task cancels its own timer once the recorder has been cleared.
                    if (recorder == null) {
                        timer.cancel();
                        timer = null;
                        return;
                    }

                    JSONObject jObj = new JSONObject();
                    try {
                        // getMaxAmplitude returns the peak since its previous call, so each report
                        // covers about one period. Exceptions are logged and the timer keeps
                        // running.
                        int volume = recorder.getMaxAmplitude();
                        LogUtil.i("cur volume: " + volume);

                        jObj.put("volume", volume);
                        FenveVio.getInstance().onLuaCallback("MEDIA_RECORD",
                                cbId, jObj, null);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to create callback", e);
                    }
                }
            }, 0, period);
        }

        /**
         * Cancels the polling and sends {stop: true} on the same callback id, so the Lua side
         * knows volume updates have ended.
         */
        public void stopTrace() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            JSONObject jObj = new JSONObject();
            try {
                jObj.put("stop", true);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to create callback", e);
            }

            FenveVio.getInstance().onLuaCallback("MEDIA_RECORD", cbId,
                    jObj, null);
        }
    }
}
