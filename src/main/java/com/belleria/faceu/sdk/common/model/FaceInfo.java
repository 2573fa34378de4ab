package com.belleria.faceu.sdk.common.model;

/** The face detector's view of one frame, plus the frame timings shown in debug builds. */
public class FaceInfo {
    public float cameraTime;
    public float frameTime;
    public float useTime;
    public String errorString = "";
    public boolean hasFace;
    public boolean isFaceToScreen;
    public int faceX;
    public int faceY;
    public int faceSize;
}
