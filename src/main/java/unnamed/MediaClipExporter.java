/*
 * Cuts a time range out of a media file's audio track and writes it in one of two ways. The first
 * is an .m4a whose compressed packets are copied unchanged; the second is an H.264 .mp4 built from
 * rendered frames, with the range's original audio muxed in. exportAudioClip works alone, while
 * exportVideoClip calls decodeSamples to get mono PCM for a VideoFrameSource and then hands that
 * source to encodeVideo. Both exports find the audio through openAudioTrack, clear the shared
 * cancelled flag before starting, write into the directory from getExportDirectory and report
 * through buildExportResult. Every work loop polls cancelled and throws CancelException, and the
 * export that started the work then deletes its partial file.
 */
package unnamed;

import android.graphics.Color;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.text.format.DateUtils;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public abstract class MediaClipExporter {

    /**
     * Volatile so that a true written on another thread is seen by the decode, copy and encode
     * loops. Both exports reset it to false on entry, so a cancel set before an export starts has
     * no effect.
     */
    public static volatile boolean cancelled;

    public static final int accentColor = Color.rgb(0xE5, 0x39, 0x35); // #E53935 vermelho

    /**
     * Returns the extractor with the first track whose mime starts with "audio/" already selected,
     * paired with that track's format. The caller owns the extractor and must release it. When no
     * track matches, the extractor is released here before Errors.fail.
     */
    public static Pair openAudioTrack(ReactApplicationContext reactContext, Uri uri) throws IOException {
        MediaExtractor mediaExtractor = new MediaExtractor();
        mediaExtractor.setDataSource(reactContext, uri, null);
        for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
            MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
            String mime = mediaFormat.getString("mime");
            if (mime != null && StringsKt.startsWith(mime, "audio/", false)) {
                mediaExtractor.selectTrack(i);
                return new Pair<>(mediaExtractor, mediaFormat);
            }
        }
        mediaExtractor.release();
        Errors.fail("O arquivo não tem áudio.");
        return null;
    }

    /** Decodes the audio between the given times (in microseconds) into mono 16-bit samples. */
    public static AudioSamples decodeSamples(ReactApplicationContext reactContext, Uri uri, long startUs, long endUs)
            throws IOException {
        Pair audio = openAudioTrack(reactContext, uri);
        MediaExtractor mediaExtractor = (MediaExtractor) audio.getFirst();
        MediaFormat mediaFormat = (MediaFormat) audio.getSecond();
        int rate = mediaFormat.getInteger("sample-rate");
        int channels = mediaFormat.getInteger("channel-count");
        // The product is taken in long before dividing. A range of 0 to 2,000,000 us at 44,100 Hz
        // gives 88,200 slots, and slots that no decoded frame reaches stay zero.
        int sampleCount = (int) ((endUs - startUs) * rate / 1000000L);
        short[] samples = new short[sampleCount];
        String mime = mediaFormat.getString("mime");
        MediaCodec codec;
        try {
            codec = MediaCodec.createDecoderByType(mime);
        } catch (Throwable th) {
            // no decoder for this type: the extractor opened above is released before failing
            mediaExtractor.release();
            throw th;
        }

        try {
            codec.configure(mediaFormat, null, null, 0);
            codec.start();
            // The seek lands on a sync sample at or before startUs, so the first decoded frames
            // map to negative indices and are skipped below.
            mediaExtractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean outputDone = false;
            boolean inputDone = false;
            while (!outputDone) {
                if (cancelled) {
                    throw new CancelException();
                }
                if (!inputDone) {
                    // Both dequeues wait at most 10 ms, so the loop keeps alternating between
                    // feeding and draining and rechecks cancelled between waits.
                    int inputIndex = codec.dequeueInputBuffer(10000L);
                    if (inputIndex >= 0) {
                        ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
                        int readSampleData = mediaExtractor.readSampleData(inputBuffer, 0);
                        long sampleTime = mediaExtractor.getSampleTime();
                        // Input stops at the first sample at or past endUs, or when the extractor
                        // runs out. Either way, an empty end-of-stream buffer follows.
                        if (readSampleData >= 0 && sampleTime < endUs) {
                            codec.queueInputBuffer(inputIndex, 0, readSampleData, sampleTime, 0);
                            mediaExtractor.advance();
                        } else {
                            codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        }
                    }
                }
                int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 10000L);
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The decoder's rate can differ from the container's (HE-AAC doubles it), so
                    // the range is counted again at the decoder's rate.
                    MediaFormat outputFormat = codec.getOutputFormat();
                    channels = outputFormat.getInteger("channel-count");
                    rate = outputFormat.getInteger("sample-rate");
                    sampleCount = (int) ((endUs - startUs) * rate / 1000000L);
                    // copyOf keeps the entries already stored and zero-fills or truncates to the
                    // new length. For example, a change from 44,100 Hz to 88,200 Hz doubles the
                    // array.
                    samples = Arrays.copyOf(samples, sampleCount);
                    continue;
                }
                if (outputIndex >= 0) {
                    if (bufferInfo.size > 0) {
                        ByteBuffer outputBuffer = codec.getOutputBuffer(outputIndex);
                        ((Buffer) outputBuffer).position(bufferInfo.offset);
                        ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                        // slice() makes position 0 the buffer's offset, and the 16-bit PCM is read
                        // in native byte order. Frames are interleaved, one short per channel.
                        ShortBuffer pcm = outputBuffer.slice().order(ByteOrder.nativeOrder()).asShortBuffer();
                        int frameCount = pcm.remaining() / channels;
                        // Slot of the buffer's first frame. With startUs 1,000,000, a buffer at
                        // 1,500,000 us and 48,000 Hz gives 500,000 × 48,000 / 1,000,000 = 24,000,
                        // and the following frames fill the following slots.
                        long firstIndex = (bufferInfo.presentationTimeUs - startUs) * rate / 1000000L;
                        for (int frame = 0; frame < frameCount; frame++) {
                            long index = firstIndex + frame;
                            if (index >= 0L) {
                                // A frame past the range ends this buffer's copy. Later buffers
                                // are still drained until the end-of-stream flag arrives.
                                if (index >= sampleCount) {
                                    break;
                                }
                                // mix all channels down to mono
                                int sum = 0;
                                for (int channel = 0; channel < channels; channel++) {
                                    sum += pcm.get(frame * channels + channel);
                                }
                                // A plain average, so stereo samples 1000 and -200 give 400.
                                samples[(int) index] = (short) (sum / channels);
                            }
                        }
                    }
                    // Every dequeued output buffer is handed back, empty ones included, so the
                    // decoder keeps buffers to fill.
                    codec.releaseOutputBuffer(outputIndex, false);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                }
            }
        } finally {
            try {
                // Errors from stop() are swallowed so that the codec and the extractor are still
                // released, also after a CancelException.
                codec.stop();
            } catch (Throwable th) {
            }
            codec.release();
            mediaExtractor.release();
        }
        // The rate returned is the decoder's output rate if the decoder reported a format,
        // otherwise the container's.
        return new AudioSamples(rate, samples);
    }

    /**
     * Copies the compressed audio packets timed in [startMs, endMs) into an MPEG-4 file without
     * re-encoding, and now is used only to name the file. An empty or reversed range logs a
     * warning and returns null before any file or extractor is opened.
     */
    public static Map exportAudioClip(ReactApplicationContext reactContext, Uri uri, long startMs, long endMs, long now) throws IOException {
        if (endMs <= startMs) {
            Logs.warn("Trecho vazio.");
            return null;
        }

        boolean muxerStarted = false;
        cancelled = false;

        File destFile = new File(getExportDirectory(reactContext),
                MiscUtils.concatThree("trecho_", new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date(now)),
                ".m4a"));

        Pair audio = openAudioTrack(reactContext, uri);
        MediaExtractor mediaExtractor = (MediaExtractor) audio.getFirst();
        MediaFormat mediaFormat = (MediaFormat) audio.getSecond();
        // The muxer creates the file at destFile here, and any failure below deletes it in the
        // catch.
        MediaMuxer mediaMuxer = new MediaMuxer(destFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            int track = mediaMuxer.addTrack(mediaFormat);
            mediaMuxer.start();
            long startUs = startMs * 1000L;
            long endUs = 1000L * endMs;
            muxerStarted = true;
            // One 256 KiB direct buffer is reused for every packet, and clear() before each read
            // resets its position and limit.
            ByteBuffer buffer = ByteBuffer.allocateDirect(262144);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            mediaExtractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            int written = 0;

            while (true) {
                ((Buffer) buffer).clear();
                int sampleData = mediaExtractor.readSampleData(buffer, 0);
                if (sampleData < 0) {
                    break;
                }
                long sampleTime = mediaExtractor.getSampleTime();
                // advance() runs before the range checks, so skipped samples still move the
                // extractor forward and the continue below cannot repeat the same sample.
                mediaExtractor.advance();
                if (sampleTime >= endUs) {
                    break;
                }
                // The seek lands on the sync sample at or before startUs, so earlier
                // samples are read and then skipped.
                if (sampleTime < startUs) {
                    continue;
                }
                // Timestamps are shifted so the clip starts at 0, and every packet is flagged as a
                // key frame for the muxer.
                bufferInfo.set(0, sampleData, sampleTime - startUs, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                written++;
                if (cancelled) {
                    throw new CancelException();
                }
                mediaMuxer.writeSampleData(track, buffer, bufferInfo);
            }
            // A range containing no packets, for example one past the end of the file, throws here
            // so that the catch removes the empty file.
            if (written == 0) {
                throw new IllegalStateException("Nada de áudio nesse trecho.");
            }

            mediaMuxer.stop();
        } catch (Throwable th) {
            // The partial file is deleted and the error rethrown. The finally stops the muxer only
            // if start() ran, swallowing its errors, then releases both objects, the same releases
            // the success path does below.
            try {
                destFile.delete();
                throw th;
            } finally {
                if (muxerStarted) {
                    try {
                        mediaMuxer.stop();
                    } catch (Throwable th2) {
                    }
                }
                mediaMuxer.release();
                mediaExtractor.release();
            }
        }
        mediaMuxer.release();
        mediaExtractor.release();
        // durationMs in the result is the requested span, not the length of the packets actually
        // written.
        return buildExportResult(destFile, endMs - startMs);
    }

    /** Encodes the rendered frames to H.264 and muxes them with the original audio of the clip. */
    public static void encodeVideo(ReactApplicationContext reactContext, Uri uri, long startMs, long endMs, File out,
            VideoFrameSource frames, ProgressFunction progress) throws IOException {
        // The frame source decides the height, while the width is fixed at 720 below.
        int height = frames.height;

        // Fifteen frames per second over the span, with at least one frame. For example, 10,000 ms
        // gives 150 frames, and 30 ms gives 0, which is raised to 1.
        int maxFrames = Math.max(1, (int) ((endMs - startMs) * 15L / 1000L));

        MediaFormat videoFormat = MediaFormat.createVideoFormat("video/avc", 720, height);
        videoFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        // Frames taller than 720 get the higher bitrate, so 720×1280 uses 2,500,000 bps and
        // 720×720 uses 1,800,000. A key frame is requested every 2 seconds.
        videoFormat.setInteger("bitrate", height > 720 ? 2500000 : 1800000);
        videoFormat.setInteger("frame-rate", 15);
        videoFormat.setInteger("i-frame-interval", 2);
        MediaCodec encoder = MediaCodec.createEncoderByType("video/avc");
        Pair pairOpenAudioTrack = openAudioTrack(reactContext, uri);
        MediaExtractor mediaExtractor = (MediaExtractor) pairOpenAudioTrack.getFirst();
        MediaFormat audioFormat = (MediaFormat) pairOpenAudioTrack.getSecond();
        AudioPacketReader audioReader = new AudioPacketReader(mediaExtractor, startMs * 1000L, 1000L * endMs);

        // audioPending holds what next() returned, and the reader's info and buffer are read only
        // while it is true.
        boolean audioPending = audioReader.next();
        MediaMuxer muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        boolean muxerStarted = false;
        try {
            encoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            int inputColorFormat;
            try {
                // If the encoder's input format cannot be read, 0 matches no planar constant, and
                // the raw-buffer path below then writes interleaved chroma.
                inputColorFormat = encoder.getInputFormat().getInteger("color-format");
            } catch (Throwable th) {
                inputColorFormat = 0;
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int frameIndex = 0;
            boolean outputDone = false;
            boolean inputDone = false;
            int audioTrack = -1;
            int videoTrack = -1;
            while (!outputDone) {
                if (cancelled) {
                    throw new CancelException();
                }
                if (!inputDone) {
                    int inputIndex = encoder.dequeueInputBuffer(10000L);
                    if (inputIndex >= 0) {
                        // Frame times are multiples of 1/15 s, so frame 15 is at 1,000,000 us and
                        // frame 1 at 66,666 us after integer division.
                        long presentationTimeUs = frameIndex * 1000000L / 15L;
                        if (frameIndex >= maxFrames) {
                            // Once maxFrames frames are queued, an empty buffer flagged
                            // end-of-stream closes the input.
                            encoder.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            frames.renderFrame(frameIndex);
                            Image inputImage = encoder.getInputImage(inputIndex);
                            // An Image lets the frame source write into the encoder's own plane
                            // layout. The raw-buffer path below has to pick the layout from
                            // inputColorFormat.
                            if (inputImage != null) {
                                frames.writeTo(inputImage);
                            } else {
                                ByteBuffer inputBuffer = encoder.getInputBuffer(inputIndex);
                                // U and V planes one after the other
                                boolean planar = inputColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                                byte[] vPlane = frames.vPlane;
                                ((Buffer) inputBuffer).clear();
                                // The Y plane goes first, then the chroma. The size queued below
                                // is 720 × height × 3 / 2 bytes, which is 1,382,400 for 720×1280.
                                inputBuffer.put(frames.yPlane);
                                byte[] uPlane = frames.uPlane;
                                if (planar) {
                                    inputBuffer.put(uPlane);
                                    inputBuffer.put(vPlane);
                                } else {
                                    // semi-planar: interleaved U and V
                                    int length = uPlane.length;
                                    for (int i = 0; i < length; i++) {
                                        inputBuffer.put(uPlane[i]);
                                        inputBuffer.put(vPlane[i]);
                                    }
                                }
                            }
                            // YUV 4:2:0 frame size
                            encoder.queueInputBuffer(inputIndex, 0, 720 * height * 3 / 2, presentationTimeUs, 0);
                            frameIndex++;
                            // Progress fires once per second of video, so frame 30 of 150 reports
                            // 0.2.
                            if (frameIndex % 15 == 0) {
                                progress.invoke((double) frameIndex / maxFrames);
                            }
                        }
                    }
                }
                // drain the encoder output
                while (true) {
                    // While frames are still being fed, the drain does not block. After end of
                    // stream it waits up to 10 ms per call until the end-of-stream buffer arrives.
                    int outputIndex = encoder.dequeueOutputBuffer(bufferInfo, inputDone ? 10000L : 0L);
                    if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        break;
                    }
                    if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // MediaMuxer needs every track added before start(), and the encoder's
                        // output format exists only once this event fires, so both tracks are
                        // added and the muxer started here.
                        videoTrack = muxer.addTrack(encoder.getOutputFormat());
                        audioTrack = muxer.addTrack(audioFormat);
                        muxer.start();
                        muxerStarted = true;
                        continue;
                    }
                    if (outputIndex >= 0) {
                        ByteBuffer outputBuffer = encoder.getOutputBuffer(outputIndex);
                        // The muxer already gets codec config data through the output format, so
                        // the size is zeroed to skip the write.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            bufferInfo.size = 0;
                        }
                        // Encoded data that arrives before the muxer has started is dropped, not
                        // written.
                        if (bufferInfo.size > 0 && muxerStarted) {
                            ((Buffer) outputBuffer).position(bufferInfo.offset);
                            ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                            // After each video packet, the audio packets timed at or before it are
                            // written, which keeps the two tracks interleaved in time order.
                            muxer.writeSampleData(videoTrack, outputBuffer, bufferInfo);
                            // interleave audio packets up to the current video time
                            while (audioPending) {
                                MediaCodec.BufferInfo audioInfo = audioReader.info;
                                if (audioInfo.presentationTimeUs > bufferInfo.presentationTimeUs) {
                                    break;
                                }
                                muxer.writeSampleData(audioTrack, audioReader.buffer, audioInfo);
                                audioPending = audioReader.next();
                            }
                        }
                        encoder.releaseOutputBuffer(outputIndex, false);
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            outputDone = true;
                            break;
                        }
                    }
                }
            }
            // Audio beyond the last video timestamp is written after the encoder finishes.
            while (muxerStarted && audioPending) {
                muxer.writeSampleData(audioTrack, audioReader.buffer, audioReader.info);
                audioPending = audioReader.next();
            }
            // Without a format-change event the muxer never started and nothing was written, which
            // is reported as an error.
            if (!muxerStarted) {
                throw new IllegalStateException("O codificador de vídeo não respondeu.");
            }
            muxer.stop();
            // Cleared so that the finally block does not stop the muxer a second time.
            muxerStarted = false;
            progress.invoke(1.0);
        } finally {
            try {
                encoder.stop();
            } catch (Throwable th) {
            }
            encoder.release();
            if (muxerStarted) {
                try {
                    muxer.stop();
                } catch (Throwable th) {
                }
            }
            muxer.release();
            mediaExtractor.release();
        }
    }

    /**
     * Builds the .mp4 export. It rejects empty ranges and ranges over 600,000 ms with a warning
     * and null, decodes the range's audio, then encodes frames drawn from those samples. Progress
     * is 0.05 after decoding, then the fractions that encodeVideo reports through
     * ProgressFunction.
     */
    public static Map exportVideoClip(ReactApplicationContext reactApplicationContext, Uri uri, long startMs, long endMs, long now, String title, boolean square, String subtitle, ProgressCallback progressCallback) throws IOException {
        if (endMs <= startMs) {
            Logs.warn("Trecho vazio.");
            return null;
        }
        long durationMs = endMs - startMs;
        if (durationMs > 600000) {
            Logs.warn("O vídeo pode ter no máximo 10 minutos. Encurte o trecho.");
            return null;
        }

        cancelled = false;

        // square gives a 720×720 output, otherwise a portrait 720×1280.
        int height = square ? 720 : 1280;
        File file = new File(getExportDirectory(reactApplicationContext),
                MiscUtils.concatThree("video_", new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date(now)),
                ".mp4"));
        long startUs = startMs * 1000L;
        long endUs = endMs * 1000L;
        try {
            AudioSamples samples = decodeSamples(reactApplicationContext, uri, startUs, endUs);
            progressCallback.invoke(0.05);
            encodeVideo(reactApplicationContext, uri, startMs, endMs, file, new VideoFrameSource(reactApplicationContext, height, square, title, subtitle, now, durationMs, samples), new ProgressFunction(progressCallback));
        } catch (Throwable th) {
            // Any failure, CancelException included, removes the partial file before rethrowing.
            file.delete();
            throw th;
        }
        return buildExportResult(file, durationMs);
    }

    /**
     * Runs on every export. It makes sure cache/exports exists and deletes entries last modified
     * more than a day ago, so earlier exports last about 24 hours. listFiles returns null when the
     * directory cannot be listed, and then nothing is pruned.
     */
    public static File getExportDirectory(ReactApplicationContext context) {
        File dir = new File(context.getCacheDir(), "exports");
        dir.mkdirs();
        long cutoff = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.lastModified() < cutoff) {
                    f.delete();
                }
            }
        }
        return dir;
    }

    public static Map buildExportResult(File file, long durationMs) {
        return MapsKt.mapOf(
            new Pair<>("uri", Uri.fromFile(file).toString()),
            new Pair<>("file", file.getName()),
            new Pair<>("bytes", file.length()),
            new Pair<>("durationMs", durationMs)
        );
    }
}
