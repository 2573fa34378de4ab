package com.belleria.faceu.sdk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.belleria.faceu.sdk.common.model.DetectionInfo;
import com.belleria.faceu.sdk.common.model.OcrParam;

/**
 * Stand-in for the vendor's native ID-card detector (libzqzn_faceu_auth.so, not available here).
 * It works on the NV21 frame in Java: inside the card region it measures brightness and
 * sharpness; a bright-enough, sharp-enough region counts as a card, is cut out and handed to the
 * listener (with the portrait area of the front side).
 */
public class IDCardOCR {

    public interface OcrDetectListener {
        void detectScore(float clarity, float brightness, float threshold);

        boolean detectSuccess(int type, Bitmap card, Bitmap head, float clarity, float brightness, float threshold);
    }

    private OcrParam param;
    private OcrDetectListener listener;
    private Rect roi;

    public void init(Context context, OcrParam ocrParam) {
        param = ocrParam == null ? OcrParam.getOcrParam() : ocrParam;
    }

    public void setOcrDetectListener(OcrDetectListener listener) {
        this.listener = listener;
    }

    public void removeOcrDetectListener() {
        listener = null;
    }

    public void setCardRoi(int x, int y, int w, int h) {
        roi = new Rect(x, y, x + w, y + h);
    }

    public boolean idCardFrontDetect(byte[] nv21, int width, int height, DetectionInfo info, Bitmap.Config config) throws NativeException {
        return detect(0, nv21, width, height, info, config);
    }

    public boolean idCardBackDetect(byte[] nv21, int width, int height, DetectionInfo info, Bitmap.Config config) throws NativeException {
        return detect(1, nv21, width, height, info, config);
    }

    public void releaseModule() {
        listener = null;
    }

    private boolean detect(int side, byte[] nv21, int width, int height, DetectionInfo info, Bitmap.Config config) throws NativeException {
        if (param == null) {
            throw new NativeException("模块未初始化");
        }
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
            throw new NativeException("图像数据无效");
        }
        Rect r = ImageUtil.clamp(roi, width, height);
        float brightness = ImageUtil.brightness(nv21, width, r);
        float clarity = ImageUtil.sharpness(nv21, width, r);
        float threshold = side == 0 ? param.getClearThreshFront() : param.getClearThreshBack();
        info.brightScore = brightness;
        info.focusScore = clarity;
        info.minFocusScore = threshold;
        info.lightType = brightness > param.getMaxBright() ? 1 : (brightness < param.getMinBright() ? -1 : 0);
        info.isNeedFocus = clarity < threshold;
        OcrDetectListener l = listener;
        if (l != null) {
            l.detectScore(clarity, brightness, threshold);
        }
        if (info.lightType != 0 || clarity < threshold) {
            return false;
        }
        info.cardType = side;
        Bitmap card = ImageUtil.nv21ToBitmap(nv21, width, height, r, config);
        Bitmap head = null;
        if (side == 0) {
            // the portrait sits in the right third of the card's front
            Rect h = new Rect(r.left + r.width() * 2 / 3, r.top + r.height() / 8, r.right - r.width() / 20, r.bottom - r.height() / 4);
            head = ImageUtil.nv21ToBitmap(nv21, width, height, h, config);
        }
        if (l != null) {
            l.detectSuccess(side, card, head, clarity, brightness, threshold);
        }
        return true;
    }
}
