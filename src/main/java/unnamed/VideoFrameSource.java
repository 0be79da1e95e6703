package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Draws the frames of a clip's video, 15 per second, 720 wide: the title, the subtitle and the
 * waveform of the samples, the part already played in MediaClipExporter.accentColor. Each frame is
 * kept as YUV 4:2:0 planes.
 */
public class VideoFrameSource {
    public static final int WIDTH = 720;
    public final Context context;
    public final int height;
    public final boolean square;
    public final String title;
    public final String subtitle;
    public final long now;
    public final long durationMs;
    public final AudioSamples samples;
    public final byte[] yPlane;
    public final byte[] uPlane;
    public final byte[] vPlane;
    private final Bitmap bitmap;
    private final int[] pixels;
    /** The loudest sample of each column of the waveform, 0 to 1. */
    private final float[] peaks = new float[WIDTH - 80];

    public VideoFrameSource(Context context, int height, boolean square, String title, String subtitle, long now, long durationMs, AudioSamples samples) {
        this.context = context;
        this.height = height;
        this.square = square;
        this.title = title;
        this.subtitle = subtitle;
        this.now = now;
        this.durationMs = durationMs;
        this.samples = samples;
        yPlane = new byte[WIDTH * height];
        uPlane = new byte[WIDTH * height / 4];
        vPlane = new byte[WIDTH * height / 4];
        bitmap = Bitmap.createBitmap(WIDTH, height, Bitmap.Config.ARGB_8888);
        pixels = new int[WIDTH * height];
        short[] pcm = samples.samples;
        for (int i = 0; i < pcm.length; i++) {
            int column = (int) ((long) i * peaks.length / pcm.length);
            peaks[column] = Math.max(peaks[column], Math.abs(pcm[i] / 32768f));
        }
    }

    /** Draws frame i and converts it to the YUV planes. */
    public void renderFrame(int frame) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0x12, 0x12, 0x12));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(48);
        if (title != null) {
            canvas.drawText(title, 40, 120, paint);
        }
        paint.setColor(Color.LTGRAY);
        paint.setTextSize(32);
        if (subtitle != null) {
            canvas.drawText(subtitle, 40, 180, paint);
        }
        float played = Math.min(1f, frame * 1000f / 15f / Math.max(1, durationMs)) * peaks.length;
        float middle = height * 0.6f;
        for (int x = 0; x < peaks.length; x++) {
            paint.setColor(x < played ? MediaClipExporter.accentColor : Color.GRAY);
            float half = Math.max(1f, peaks[x] * height * 0.25f);
            canvas.drawRect(40 + x, middle - half, 41 + x, middle + half, paint);
        }
        bitmap.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int c = pixels[y * WIDTH + x];
                int r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
                yPlane[y * WIDTH + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int at = y / 2 * (WIDTH / 2) + x / 2;
                    uPlane[at] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    vPlane[at] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    /** Copies the planes into an encoder's input Image, honouring its row and pixel strides. */
    public void writeTo(Image image) {
        Image.Plane[] planes = image.getPlanes();
        byte[][] data = {yPlane, uPlane, vPlane};
        for (int p = 0; p < 3; p++) {
            int width = p == 0 ? WIDTH : WIDTH / 2;
            int rows = p == 0 ? height : height / 2;
            ByteBuffer buffer = planes[p].getBuffer();
            int rowStride = planes[p].getRowStride();
            int pixelStride = planes[p].getPixelStride();
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < width; x++) {
                    buffer.put(y * rowStride + x * pixelStride, data[p][y * width + x]);
                }
            }
        }
    }
}
