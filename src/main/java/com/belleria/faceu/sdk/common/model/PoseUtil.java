/*
 * Creates a Pose for an action code, its success flag starting false.
 */
package com.belleria.faceu.sdk.common.model;

public class PoseUtil {

    public static Pose newPose(int type) {
        return new Pose(type);
    }
}
