/*
 * Carries the inputs of one liveness request. LivenessAsyncTask reads orderId, commands,
 * isLastStep, livenessImage, faceImage and faceImageType directly through package-visible fields.
 * A non-null faceImage switches the task to liveness plus comparison, which also sends
 * faceImageType.
 */
package com.belleria.faceu.sdk.common.api;

import android.graphics.Bitmap;

public class LivenessRequest {
    String orderId;
    String commands;
    /**
     * Left null for a liveness-only request; setting it changes the signed fields, the uploaded
     * parts and the success call the task makes.
     */
    Bitmap faceImage = null;
    /**
     * Sent and signed only when faceImage is non-null.
     */
    int faceImageType;
    Bitmap livenessImage = null;
    String id_no ;
    String name;
    int returnFeature;
    boolean isLastStep;
    Bitmap[] actionImage = null;
    String modifyInfo = "";
    
    public String getModifyInfo() {
		return modifyInfo;
	}
	public void setModifyInfo(String modifyInfo) {
		this.modifyInfo = modifyInfo;
	}
    public int getReturnFeature() {
        return returnFeature;
    }
    public void setReturnFeature(int returnFeature) {
        this.returnFeature = returnFeature;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public void setCommands(String commands) {
        this.commands = commands;
    }
    public void setFaceImage(Bitmap faceImage) {
        this.faceImage = faceImage;
    }
    public void setFaceImageType(int faceImageType) {
        this.faceImageType = faceImageType;
    }
    public void setLivenessImage(Bitmap livenessImage) {
        this.livenessImage = livenessImage;
    }

    public void setLastStep(boolean isLastStep) {
        this.isLastStep = isLastStep;
    }
    public void setActionImage(Bitmap[] actionImage) {
        this.actionImage = actionImage;
    }
    public String getOrderId() {
        return orderId;
    }
    public String getCommands() {
        return commands;
    }
    public Bitmap getFaceImage() {
        return faceImage;
    }
    public int getFaceImageType() {
        return faceImageType;
    }
    public Bitmap getLivenessImage() {
        return livenessImage;
    }
    public Bitmap[] getActionImage() {
        return actionImage;
    }

	public String getId_no() {
		return id_no;
	}
	public void setId_no(String id_no) {
		this.id_no = id_no;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isLastStep() {
		return isLastStep;
	}
	@Override
	public String toString() {
		// Includes only the order, the commands and the last-step flag, with no images or personal
		// fields; the task constructor writes it to the debug log.
		return "LivenessRequest{" +
                "orderId=" + orderId +
                ", commands=" + commands +
                ", isLastStep=" + (isLastStep?"true":"false") +
                '}';
	}
}
