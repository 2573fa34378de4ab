package com.belleria.faceu.sdk.common;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** Camera frame helpers: NV21 crop to a Bitmap and a sharpness score of the luma plane. */
public class ImageUtil {

    /**
     * Crops rect (clamped to the frame) out of an NV21 frame into out.bitmap and scores its
     * sharpness into out.score. Returns true when the score reaches minScore.
     */
    public static boolean byte2BitmapByCheck(ZQBitmap out, byte[] nv21, int width, int height, Rect rect, float minScore, Bitmap.Config config) {
        Rect r = clamp(rect, width, height);
        if (nv21 == null || r.isEmpty() || nv21.length < width * height * 3 / 2) {
            out.score = 0;
            return false;
        }
        out.score = sharpness(nv21, width, r);
        out.bitmap = nv21ToBitmap(nv21, width, height, r, config);
        return out.score >= minScore;
    }

    static Rect clamp(Rect rect, int width, int height) {
        if (rect == null) {
            return new Rect(0, 0, width, height);
        }
        Rect r = new Rect(Math.max(0, rect.left), Math.max(0, rect.top), Math.min(width, rect.right), Math.min(height, rect.bottom));
        if (r.width() <= 1 || r.height() <= 1) {
            r.set(0, 0, width, height);
        }
        return r;
    }

    /** Mean absolute horizontal plus vertical luma difference inside r. */
    static float sharpness(byte[] nv21, int width, Rect r) {
        long sum = 0;
        long n = 0;
        for (int y = r.top; y < r.bottom - 1; y++) {
            int row = y * width;
            for (int x = r.left; x < r.right - 1; x++) {
                int p = nv21[row + x] & 0xff;
                sum += Math.abs(p - (nv21[row + x + 1] & 0xff)) + Math.abs(p - (nv21[row + width + x] & 0xff));
                n++;
            }
        }
        return n == 0 ? 0 : (float) sum / n;
    }

    /** Mean luma inside r. */
    static float brightness(byte[] nv21, int width, Rect r) {
        long sum = 0;
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                sum += nv21[y * width + x] & 0xff;
            }
        }
        return (float) sum / Math.max(1, r.width() * r.height());
    }

    static Bitmap nv21ToBitmap(byte[] nv21, int width, int height, Rect r, Bitmap.Config config) {
        int w = r.width();
        int h = r.height();
        int[] argb = new int[w * h];
        int frame = width * height;
        for (int j = 0; j < h; j++) {
            int y0 = r.top + j;
            for (int i = 0; i < w; i++) {
                int x0 = r.left + i;
                int yv = (nv21[y0 * width + x0] & 0xff) - 16;
                int uvIndex = frame + (y0 >> 1) * width + (x0 & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                if (yv < 0) yv = 0;
                int y1192 = 1192 * yv;
                int red = clamp18(y1192 + 1634 * v);
                int green = clamp18(y1192 - 833 * v - 400 * u);
                int blue = clamp18(y1192 + 2066 * u);
                argb[j * w + i] = 0xff000000 | ((red << 6) & 0xff0000) | ((green >> 2) & 0xff00) | ((blue >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, w, h, config == null ? Bitmap.Config.ARGB_8888 : config);
    }

    private static int clamp18(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}
