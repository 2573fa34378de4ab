/*
 * Bundles fourteen detector thresholds into an immutable object: every field is final and set only
 * by the constructor. getOcrParam builds the defaults, and only the brightness limits and the two
 * clarity thresholds have getters; the other ten values can be read here only through toString.
 */
package com.belleria.faceu.sdk.common.model;

/** Thresholds of the card detector: brightness range, face sizes, detection and clarity limits. */
public class OcrParam {
    private final int minBright;
    private final int maxBright;
    private final float faceScale1;
    private final int faceNum1;
    private final int faceSize1;
    private final float faceScale2;
    private final int faceNum2;
    private final int faceSize2;
    private final double cardRatio;
    private final float detectThreshFront;
    private final float detectThreshBack;
    private final float clearThreshFront;
    private final float clearThreshBack;
    private final float scaleSize;

    /**
     * Arguments are positional and several share a type, so swapping two ints or two floats still
     * compiles; keep the order in getOcrParam matched to this list.
     */
    public OcrParam(int minBright, int maxBright, float faceScale1, int faceNum1, int faceSize1,
                    float faceScale2, int faceNum2, int faceSize2, double cardRatio,
                    float detectThreshFront, float detectThreshBack, float clearThreshFront,
                    float clearThreshBack, float scaleSize) {
        this.minBright = minBright;
        this.maxBright = maxBright;
        this.faceScale1 = faceScale1;
        this.faceNum1 = faceNum1;
        this.faceSize1 = faceSize1;
        this.faceScale2 = faceScale2;
        this.faceNum2 = faceNum2;
        this.faceSize2 = faceSize2;
        this.cardRatio = cardRatio;
        this.detectThreshFront = detectThreshFront;
        this.detectThreshBack = detectThreshBack;
        this.clearThreshFront = clearThreshFront;
        this.clearThreshBack = clearThreshBack;
        this.scaleSize = scaleSize;
    }

    /**
     * Builds a fresh object on each call. By position the defaults are brightness 40 to 230, face
     * scale, count and size 1.1, 3, 40 and then 1.2, 3, 60, card ratio 0.7, detect thresholds 0.6
     * per side, clarity thresholds 10 per side and scale size 0.5.
     */
    public static OcrParam getOcrParam() {
        return new OcrParam(40, 230, 1.1f, 3, 40, 1.2f, 3, 60, 0.7, 0.6f, 0.6f, 10f, 10f, 0.5f);
    }

    public int getMinBright() {
        return minBright;
    }

    public int getMaxBright() {
        return maxBright;
    }

    public float getClearThreshFront() {
        return clearThreshFront;
    }

    public float getClearThreshBack() {
        return clearThreshBack;
    }

    /**
     * Lists all fourteen values, including the ten that have no getter.
     */
    @Override
    public String toString() {
        return "OcrParam{minBright=" + minBright + ", maxBright=" + maxBright + ", faceScale1=" + faceScale1
                + ", faceNum1=" + faceNum1 + ", faceSize1=" + faceSize1 + ", faceScale2=" + faceScale2
                + ", faceNum2=" + faceNum2 + ", faceSize2=" + faceSize2 + ", cardRatio=" + cardRatio
                + ", detectThreshFront=" + detectThreshFront + ", detectThreshBack=" + detectThreshBack
                + ", clearThreshFront=" + clearThreshFront + ", clearThreshBack=" + clearThreshBack
                + ", scaleSize=" + scaleSize + "}";
    }
}
