package unnamed;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import kotlin.text.StringsKt;

/**
 * Records the microphone as 16 kHz AAC into segment files named by start time. Each segment has a
 * matching .lv2 file holding one level byte per 4000 samples.
 */
public final class PanicRecorder {
    public BufferedOutputStream audioStream;
    public final Context context;
    public volatile File currentFile;
    public volatile String errorMessage;
    public final File outputDir;
    public final MuteStateCallback silenceCallback;
    public volatile Long silenceStartMillis;
    public volatile String silenceMessage;
    public volatile boolean running;
    public long startTime;
    public volatile long timeOffset;
    public long samplesWritten;
    public long segmentStartSamples;
    public long lastFlushTime;
    public Thread recordingThread;
    public volatile boolean systemMuted;
    public volatile CountDownLatch stopLatch;
    public volatile int silenceRetries;
    public double sumSquares;
    public final SegmentCallback rotationCallback;
    public int sampleCount;
    public int silentWindows;
    public int silenceStage;
    public long lastSilenceLogTime;
    public int nonZeroSamples;
    public BufferedOutputStream lv2Stream;

    public PanicRecorder(Context context, File outputDir, SegmentCallback rotationCallback, MuteStateCallback silenceCallback) {
        this.context = context;
        this.outputDir = outputDir;
        this.rotationCallback = rotationCallback;
        this.silenceCallback = silenceCallback;
    }

    // Measures 16-bit PCM levels in windows of 4000 samples, writes one level byte per window
    // and reports when the microphone goes silent or comes back.
    public final void analyzeLevels(byte[] buffer, int length) {
        // Stops one byte short, so an odd trailing byte is dropped rather than carried into the
        // next buffer.
        for (int index = 0; index + 1 < length; index += 2) {
            // Little-endian 16-bit sample. The low byte is masked so its sign does not spread.
            short sample = (short) (buffer[index + 1] << 8 | buffer[index] & 0xff);
            // The product is computed as an int; it is at most 32768 squared, which fits.
            sumSquares += (double) (sample * sample);
            if (sample != 0) {
                nonZeroSamples++;
            }
            // At 16 kHz, 4000 samples is 250 ms per window.
            if (++sampleCount >= 4000) {
                boolean silent = nonZeroSamples == 0 || systemMuted;
                // The level is 20*log10(rms/32768) dB, shifted by 90 and scaled. If clampToUnit
                // keeps values in 0..1, the result is 1..255, and 0 is reserved for silence. Full
                // scale gives 255; an rms of 1 (about -90 dB) gives 1.
                int level = silent ? 0
                        : (int) (Numbers.clampToUnit((Math.log10(Math.max(Math.sqrt(sumSquares / sampleCount), 1.0) / 32768.0) * 20.0 + 90.0) / 90.0)
                        * 254.0) + 1;
                // Level write failures are swallowed so audio encoding continues.
                try {
                    BufferedOutputStream lv2Stream = this.lv2Stream;
                    if (lv2Stream != null) {
                        lv2Stream.write(level);
                    }
                } catch (Throwable e) {
                }
                if (silent) {
                    // Eight silent windows make 2 s, so the start time is backdated by that much.
                    // Matching exactly 8 reports once per silent stretch.
                    if (++silentWindows == 8 && this.silenceStartMillis == null) {
                        this.silenceStartMillis = System.currentTimeMillis() - 2000L;
                        EventLog.append(this.context, "microfone mudo (" + (systemMuted ? "o Android silenciou" : "\u00e1udio zerado") + ")");
                        silenceCallback.invoke();
                    }
                } else {
                    silentWindows = 0;
                    // Resetting the stage makes the next silence start again at the 10 s step.
                    if (this.silenceStartMillis != null) {
                        long since = this.silenceStartMillis;
                        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(since));
                        EventLog.append(this.context, "microfone voltou (mudo desde " + time + ")");
                        this.silenceStartMillis = null;
                        silenceStage = 0;
                        silenceCallback.invoke();
                    }
                }
                sumSquares = 0.0;
                sampleCount = 0;
                nonZeroSamples = 0;
            }
        }
    }

    // Stops the recording after 10 s, 1 min and then every 5 min of ongoing silence.
    public final void checkSilence() {
        // The volatile is read once so a concurrent clear cannot change it partway through the
        // check.
        Long silenceStartMillis = this.silenceStartMillis;
        if (silenceStartMillis != null) {
            long since = silenceStartMillis;
            long now = System.currentTimeMillis();
            int stage = this.silenceStage;
            long interval;
            if (stage == 0) {
                interval = 10000L;
            } else if (stage == 1) {
                interval = 60000L;
            } else {
                interval = 300000L;
            }
            // lastSilenceLogTime starts at 0, so the first step waits only on the age of the
            // silence.
            if (now - since >= interval && now - lastSilenceLogTime >= interval) {
                lastSilenceLogTime = now;
                this.silenceStage = stage + 1;
                String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(since));
                String message = "sil\u00eancio desde " + time;
                // A non-null silenceMessage ends the read loop in record.
                if (running) {
                    silenceMessage = message;
                }
            }
        }
    }

    /**
     * Fields are cleared before closing so no later write reaches a closed stream. Close errors
     * are logged, not thrown.
     */
    public final void closeSegment() {
        BufferedOutputStream audioStream = this.audioStream;
        if (audioStream != null) {
            this.audioStream = null;
            BufferedOutputStream lv2Stream = this.lv2Stream;
            this.lv2Stream = null;
            try {
                audioStream.flush();
                audioStream.close();
                if (lv2Stream != null) {
                    lv2Stream.flush();
                }
                if (lv2Stream != null) {
                    lv2Stream.close();
                }
            } catch (Throwable e) {
                Log.w("PanicRecorder", "falha ao fechar trecho", e);
            }
            File currentFile = this.currentFile;
            // A segment with no bytes is deleted together with its .lv2 file.
            if (currentFile != null && currentFile.length() == 0L) {
                currentFile.delete();
                String levelName = StringsKt.removeSuffix(currentFile.getName(), ".aac").concat(".lv2");
                new File(currentFile.getParentFile(), levelName).delete();
            }
        }
    }

    /**
     * Drains all ready output without waiting, and rotates the segment after about a minute or
     * when stopLatch is set.
     */
    public final void drainEncoder(MediaCodec codec, MediaCodec.BufferInfo info) throws IOException {
        while (true) {
            int outputIndex = codec.dequeueOutputBuffer(info, 0L);
            // Nothing is ready. Other negative codes fall through and the loop polls again.
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }
            if (outputIndex >= 0) {
                ByteBuffer outputBuffer = codec.getOutputBuffer(outputIndex);
                if (outputBuffer != null) {
                    int size = info.size;
                    // Codec config data is not written, because every ADTS header carries the
                    // stream config.
                    if (size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        byte[] frame = new byte[size];
                        ((Buffer) outputBuffer).position(info.offset);
                        ((Buffer) outputBuffer).limit(info.offset + info.size);
                        outputBuffer.get(frame);
                        BufferedOutputStream audioStream = this.audioStream;
                        // The ADTS frame length includes the 7-byte header.
                        int frameLength = size + 7;
                        // ADTS header for the raw AAC frame
                        audioStream.write(new byte[]{-1, -15, (byte) (AacConfig.sampleRateIndex << 2 | 0x40), (byte) (frameLength >> 11 | 0x40),
                                (byte) (frameLength >> 3 & 0xff), (byte) ((frameLength & 7) << 5 | 0x1f), -4});
                        audioStream.write(frame);
                        // This counts AAC frames, not PCM samples.
                        samplesWritten += 1L;
                        long now = SystemClock.elapsedRealtime();
                        // Flushes at most every 5 s, which bounds how much data sits unflushed
                        // while keeping writes batched.
                        if (now - lastFlushTime > 5000L) {
                            audioStream.flush();
                            BufferedOutputStream lv2Stream = this.lv2Stream;
                            if (lv2Stream != null) {
                                lv2Stream.flush();
                            }
                            lastFlushTime = now;
                        }
                    }
                }
                codec.releaseOutputBuffer(outputIndex, false);
                CountDownLatch stopLatch = this.stopLatch;
                long segmentFrames = samplesWritten - segmentStartSamples;
                // A stop request on an empty segment is answered without rotating, so no empty
                // file is opened.
                if (stopLatch != null && segmentFrames == 0L) {
                    this.stopLatch = null;
                    stopLatch.countDown();
                    continue;
                }
                // 937 frames × 1024 samples / 16 kHz is about 60 s per segment.
                if (stopLatch == null && segmentFrames < 937L) {
                    continue;
                }
                closeSegment();
                openSegment();
                // The waiter is released only after the old segment is closed and the new one is
                // open.
                if (stopLatch != null) {
                    this.stopLatch = null;
                    stopLatch.countDown();
                }
                this.rotationCallback.invoke();
            }
        }
    }

    /**
     * Names the file by its start in wall-clock ms: startTime plus the audio encoded so far. After
     * 937 frames that is startTime + 59968.
     */
    public final void openSegment() throws FileNotFoundException {
        long startTime = this.startTime;
        // 1024 samples per AAC frame at 16 kHz, in milliseconds
        long segmentStart = samplesWritten * 1024000L / 16000L + startTime;
        File file = new File(this.outputDir, "seg_" + segmentStart + ".aac");
        audioStream = new BufferedOutputStream(new FileOutputStream(file), 32768);
        String levelName = StringsKt.removeSuffix(file.getName(), ".aac").concat(".lv2");
        File levelFile = new File(file.getParentFile(), levelName);
        lv2Stream = new BufferedOutputStream(new FileOutputStream(levelFile), 1024);
        currentFile = file;
        segmentStartSamples = samplesWritten;
        lastFlushTime = SystemClock.elapsedRealtime();
    }

    /**
     * Runs until running clears, silence sets silenceMessage, or a step fails. Cleanup always
     * runs, and any failure is rethrown afterwards.
     */
    public final void record() throws IOException {
        int minBufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize <= 0) {
            throw new IllegalStateException("microfone indispon\u00edvel (" + minBufferSize + ")");
        }
        // The buffer is at least 32000 bytes, one second of 16-bit mono audio at 16 kHz.
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minBufferSize * 4, 32000));
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            Errors.fail("o microfone n\u00e3o abriu (permiss\u00e3o ou outro app usando)");
            return;
        }
        MediaCodec codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        RecordingCallback recordingCallback = null;
        Throwable failure = null;
        try {
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1);
            format.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger("bitrate", 32000);
            format.setInteger("max-input-size", 4096);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            record.startRecording();
            errorMessage = null;
            systemMuted = false;
            EventLog.append(context, "microfone aberto");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && audioManager != null) {
                int audioSessionId = record.getAudioSessionId();
                recordingCallback = new RecordingCallback(this, audioSessionId);
                audioManager.registerAudioRecordingCallback(recordingCallback, new Handler(Looper.getMainLooper()));
            }
        } catch (Throwable e) {
            // A setup failure skips the read loop but still goes through the cleanup below.
            failure = e;
            recordingCallback = null;
        }
        if (failure == null) {
            try {
                startTime = System.currentTimeMillis();
                long inputSamples = 0L;
                samplesWritten = 0L;
                openSegment();
                // 2048 bytes is 1024 samples, or 64 ms.
                byte[] buffer = new byte[2048];
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                while (this.running && silenceMessage == null) {
                    int read = record.read(buffer, 0, 2048);
                    if (read < 0) {
                        throw new IllegalStateException("leitura do microfone falhou (" + read + ")");
                    }
                    if (read != 0) {
                        analyzeLevels(buffer, read);
                        checkSilence();
                        boolean queued = false;
                        // Retries while running. Draining between attempts frees input buffers
                        // that are held by pending output.
                        while (!queued && this.running) {
                            int inputIndex = codec.dequeueInputBuffer(10000L);
                            if (inputIndex >= 0) {
                                ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
                                ((Buffer) inputBuffer).clear();
                                inputBuffer.put(buffer, 0, read);
                                // The timestamp comes from the samples queued so far, not from the
                                // wall clock.
                                long presentationTimeUs = 1000000L * inputSamples / 16000L;
                                codec.queueInputBuffer(inputIndex, 0, read, presentationTimeUs, 0);
                                // Converts bytes to samples.
                                inputSamples += read / 2;
                                queued = true;
                            }
                            drainEncoder(codec, info);
                        }
                    }
                }
            } catch (Throwable e) {
                failure = e;
            }
        }
        if (recordingCallback != null && audioManager != null) {
            try {
                audioManager.unregisterAudioRecordingCallback(recordingCallback);
            } catch (Throwable e) {
            }
        }
        // Any stopLatch waiter is released even on failure, so a stop request cannot hang after
        // the loop ends.
        closeSegment();
        currentFile = null;
        CountDownLatch stopLatch = this.stopLatch;
        if (stopLatch != null) {
            stopLatch.countDown();
        }
        this.stopLatch = null;
        try {
            record.stop();
        } catch (Throwable e) {
        }
        record.release();
        try {
            codec.stop();
        } catch (Throwable e) {
        }
        codec.release();
        this.rotationCallback.invoke();
        if (failure != null) {
            // The failure is rethrown unchanged, whether checked or not.
            throw rethrowUnchecked(failure);
        }
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked throwables pass without a
        // throws clause. The return type only lets callers write throw.
        throw (T) thrown;
    }
}
