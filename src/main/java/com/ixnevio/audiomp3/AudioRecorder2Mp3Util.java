package com.ixnevio.audiomp3;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records 16 kHz mono 16-bit PCM from the microphone to the raw file, converts it to an mp3 at the
 * given bit rate (kbps) and plays an mp3 from a path or URL.
 */
public class AudioRecorder2Mp3Util {
    private static final int SAMPLE_RATE = 16000;
    public static final int RAW = 1;
    public static final int MP3 = 2;

    private final int kbps;
    private final Context context;
    private String mp3Path;
    private String rawPath;
    private AudioRecord audioRecord;
    private Thread recordThread;
    private volatile boolean recording;
    private MediaPlayer player;

    public AudioRecorder2Mp3Util(int kbps, Context context) {
        this.kbps = kbps;
        this.context = context;
    }

    public void setMp3Path(String mp3Path) {
        this.mp3Path = mp3Path;
    }

    public void setRawPath(String rawPath) {
        this.rawPath = rawPath;
    }

    /** flags: RAW, MP3 or both (3). */
    public void cleanFile(int flags) {
        if ((flags & RAW) != 0 && rawPath != null) {
            new File(rawPath).delete();
        }
        if ((flags & MP3) != 0 && mp3Path != null) {
            new File(mp3Path).delete();
        }
    }

    public void startRecording() throws IOException {
        if (recording) {
            return;
        }
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096));
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IOException("AudioRecord not initialized");
        }
        final FileOutputStream out = new FileOutputStream(rawPath);
        final byte[] buf = new byte[Math.max(size, 4096)];
        audioRecord = record;
        recording = true;
        record.startRecording();
        recordThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (recording) {
                        int n = record.read(buf, 0, buf.length);
                        if (n > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                    out.close();
                } catch (IOException e) {
                    Log.d("ixnevio", "record " + e);
                }
            }
        };
        recordThread.start();
    }

    /** Stops the recording and writes the mp3; returns the recorded length in ms (0 if none). */
    public long stopRecordingAndConvertFile() throws Exception {
        if (!recording) {
            return 0;
        }
        recording = false;
        recordThread.join();
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
        File raw = new File(rawPath);
        long ms = raw.length() * 1000 / (SAMPLE_RATE * 2);
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                kbps, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        FileInputStream in = new FileInputStream(raw);
        FileOutputStream out = new FileOutputStream(mp3Path);
        byte[] pcm = new byte[encoder.getPCMBufferSize()];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        int n;
        while ((n = in.read(pcm)) > 0) {
            out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
        }
        out.write(mp3, 0, encoder.encodeFinish(mp3));
        encoder.close();
        in.close();
        out.close();
        return ms;
    }

    public void startPlayPath(String path) throws IOException {
        if (player != null) {
            player.release();
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setDataSource(path);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                m.release();
                if (player == m) {
                    player = null;
                }
            }
        });
        mp.prepare();
        mp.start();
    }
}
