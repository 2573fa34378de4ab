package com.belleria.faceu.sdk.common;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * The images of one SDK order (card sides, portrait, liveness face, action faces and the caller's
 * comparison photo), kept by order id so that the screens of the flow can hand them on.
 */
public class BitmapInstance {

    private static final Map<String, BitmapInstance> instances = new HashMap<>();

    private Bitmap frontBitmap;
    private Bitmap faceBitmap;
    private Bitmap backBitmap;
    private Bitmap livenessBitmap;
    private Bitmap outFaceBitmap;
    private Bitmap[] actionsBitmap;

    /** One order runs at a time, so a new order id lets go of the earlier orders' images. */
    public static synchronized BitmapInstance getInstance(String orderId) {
        BitmapInstance instance = instances.get(orderId);
        if (instance == null) {
            instances.clear();
            instance = new BitmapInstance();
            instances.put(orderId, instance);
        }
        return instance;
    }

    public Bitmap getFrontBitmap() {
        return frontBitmap;
    }

    public void setFrontBitmap(Bitmap frontBitmap) {
        this.frontBitmap = frontBitmap;
    }

    public Bitmap getFaceBitmap() {
        return faceBitmap;
    }

    public void setFaceBitmap(Bitmap faceBitmap) {
        this.faceBitmap = faceBitmap;
    }

    public Bitmap getBackBitmap() {
        return backBitmap;
    }

    public void setBackBitmap(Bitmap backBitmap) {
        this.backBitmap = backBitmap;
    }

    public Bitmap getLivenessBitmap() {
        return livenessBitmap;
    }

    public void setLivenessBitmap(Bitmap livenessBitmap) {
        this.livenessBitmap = livenessBitmap;
    }

    public Bitmap getOutFaceBitmap() {
        return outFaceBitmap;
    }

    public void setOutFaceBitmap(Bitmap outFaceBitmap) {
        this.outFaceBitmap = outFaceBitmap;
    }

    public Bitmap[] getActionsBitmap() {
        return actionsBitmap;
    }

    public void setActionsBitmap(Bitmap[] actionsBitmap) {
        this.actionsBitmap = actionsBitmap;
    }
}
