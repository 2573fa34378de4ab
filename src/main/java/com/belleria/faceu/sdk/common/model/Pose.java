package com.belleria.faceu.sdk.common.model;

/** One liveness action (0 blink, 1 smile, 2 turn left, 3 turn right, 6 shake) and whether it was done. */
public class Pose {
    private final int type;
    private boolean success;

    public Pose(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
