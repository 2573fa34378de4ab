/*
 * Holds the inputs of one identity-card request, which IDCardOcrAsyncTask reads directly through
 * package-visible fields. isFront selects whether frontImage and faceImage, or only backImage, are
 * uploaded. commands is a comma-separated list that is sent as is and turned into a request type
 * by parseCommands to route the reply.
 */
package com.belleria.faceu.sdk.common.api;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

public class IdCardOcrRequest {

	public final static int REQUEST_TYPE_ID_CARD_FRONT_DETECT = 1;
    public final static int REQUEST_TYPE_ID_CARD_FRONT_OCR = 2;
    public final static int REQUEST_TYPE_ID_CARD_BACK_DETECT = 3;
    public final static int REQUEST_TYPE_ID_CARD_BACK_OCR = 4;
    
    public final static String COMMAND_ID_CARD_FRONT_DETECT = "id_card_front_detect";
    public final static String COMMAND_ID_CARD_FRONT_OCR = "id_card_front_ocr";
    public final static String COMMAND_ID_CARD_BACK_DETECT = "id_card_back_detect";
    public final static String COMMAND_ID_CARD_BACK_OCR = "id_card_back_ocr";
    
    String orderId;
    /**
     * Comma-separated command names; this must be set before the reply is processed, because
     * parseCommands trims it.
     */
    String commands;
    boolean isLastStep;
    boolean isFront;
	Bitmap frontImage= null;
	Bitmap backImage = null;
	Bitmap faceImage = null;
	String modifyInfo = "";
	
	public String getModifyInfo() {
		return modifyInfo;
	}
	public void setModifyInfo(String modifyInfo) {
		this.modifyInfo = modifyInfo;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setCommands(String commands) {
		this.commands = commands;
	}
	public void setFront(boolean isFront) {
		this.isFront = isFront;
	}
	public void setFrontImage(Bitmap frontImage) {
		this.frontImage = frontImage;
	}
	public void setBackImage(Bitmap backImage) {
		this.backImage = backImage;
	}
	public void setFaceImage(Bitmap faceImage) {
		this.faceImage = faceImage;
	}
	
	public void setLastStep(boolean isLastStep) {
		this.isLastStep = isLastStep;
	}
	public Bitmap getFrontImage() {
		return frontImage;
	}
	public Bitmap getFaceImage() {
		return faceImage;
	}
	public Bitmap getBackImage() {
		return backImage;
	}
	/**
	 * Splits on commas, trims each name, then checks in a fixed priority: front OCR, back OCR,
	 * front detect, back detect. Example: " id_card_front_detect, id_card_front_ocr " yields 2,
	 * because front OCR wins. Returns 0 when nothing matches, including for an empty string.
	 * commands must be non-null.
	 */
	public static int parseCommands(String commands) {
		String[] commandsArr = commands.trim().split(",");
		for(int i=0;i<commandsArr.length;i++) {
			commandsArr[i]=commandsArr[i].trim();
		}
		List<String> commandList = Arrays.asList(commandsArr);
		if (commandList.contains(COMMAND_ID_CARD_FRONT_OCR)) {
			return REQUEST_TYPE_ID_CARD_FRONT_OCR;
		} else if (commandList.contains(COMMAND_ID_CARD_BACK_OCR)) {
			return REQUEST_TYPE_ID_CARD_BACK_OCR;
		} else if (commandList.contains(COMMAND_ID_CARD_FRONT_DETECT)) {
			return REQUEST_TYPE_ID_CARD_FRONT_DETECT;
		} else if (commandList.contains(COMMAND_ID_CARD_BACK_DETECT)) {
			return REQUEST_TYPE_ID_CARD_BACK_DETECT;
		}
		return 0;
	}

	@Override
	public String toString() {
		return "IdCardOcrRequest{" +
				"orderId=" + orderId +
				", commands=" + commands +
				", isFront=" + (isFront?"true":"false") +
				", isLastStep=" + (isLastStep?"true":"false") +
				'}';
	}
}
