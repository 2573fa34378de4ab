/*
 * Holds the caller's card scan mode and the items shown and editable on the review screen, and
 * offers static checks for a chosen mode and item sets. itemsOf maps a mode to what it recognises:
 * bit 2 gives items 0 to 6 and bit 32 gives 7 and 8. The default display and modify sets are
 * derived from the mode on first read and then kept, so setMode must come before the first
 * getDisplayInfo or getModifyInfo for them to follow it.
 */
package com.belleria.faceu.sdk.common.inf;

import com.belleria.faceu.sdk.common.inf.exception.ParamInvalidException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Which card sides to scan, as bits: 1 front detect, 2 front OCR, 16 back detect, 32 back OCR
 * (3 front recognise, 19 plus back detect, 51 both recognised, 48 back recognise). Display and
 * modify items: 0 portrait (display only), 1 name, 2 ID no., 3 gender, 4 race, 5 birth, 6 address, 7 issued by, 8 validity;
 * -1 shows no review screen.
 */
public class IDCardOperation {

    /**
     * Modes outside this set, such as 2 or 32 alone, fail checkValid.
     */
    private static final Set<Integer> MODES = new HashSet<>(Arrays.asList(1, 3, 16, 17, 19, 48, 49, 51));
    /**
     * Each of these sets bit 2, so the front fields are recognised; 17 and 49 set bit 1 without
     * bit 2 and fail here.
     */
    private static final Set<Integer> AUTH_MODES = new HashSet<>(Arrays.asList(3, 19, 51));
    /**
     * Each of these sets bit 2 or bit 32, so at least one side is recognised.
     */
    private static final Set<Integer> API_CLOUD_MODES = new HashSet<>(Arrays.asList(3, 19, 48, 51));

    private int mode = 51;
    private Set<Integer> displayInfo;
    private Set<Integer> modifyInfo;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Every item that the mode recognises, unless set otherwise. */
    public Set<Integer> getDisplayInfo() {
        if (displayInfo == null) {
            displayInfo = itemsOf(mode);
        }
        return displayInfo;
    }

    /** Name and ID number, where they are shown, unless set otherwise. */
    public Set<Integer> getModifyInfo() {
        if (modifyInfo == null) {
            // Mode 51 gives {1, 2}; mode 48 shows only items 7 and 8, so its default modify set is
            // empty.
            modifyInfo = new HashSet<>();
            for (Integer item : new Integer[]{1, 2}) {
                if (getDisplayInfo().contains(item)) {
                    modifyInfo.add(item);
                }
            }
        }
        return modifyInfo;
    }

    static Set<Integer> itemsOf(int mode) {
        Set<Integer> items = new HashSet<>();
        if ((mode & 2) == 2) {
            items.addAll(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
        }
        if ((mode & 32) == 32) {
            items.addAll(Arrays.asList(7, 8));
        }
        return items;
    }

    public static void checkValid(int mode) throws ParamInvalidException {
        if (!MODES.contains(mode)) {
            throw new ParamInvalidException("无效的身份证识别模式:" + mode);
        }
    }

    public static void checkValidForAuth(int mode) throws ParamInvalidException {
        if (!AUTH_MODES.contains(mode)) {
            throw new ParamInvalidException("认证模式下身份证人像面必须识别:" + mode);
        }
    }

    public static void checkValidApiCloud(int mode) throws ParamInvalidException {
        if (!API_CLOUD_MODES.contains(mode)) {
            throw new ParamInvalidException("无效的身份证识别模式:" + mode);
        }
    }

    public static void checkDisplayInfoValid(int mode, Set<Integer> displayInfo) throws ParamInvalidException {
        if (displayInfo == null) {
            throw new ParamInvalidException("displayInfo为空");
        }
        // -1 must stand alone: {-1} passes and {-1, 1} throws. An empty set passes the loop below.
        if (displayInfo.contains(-1)) {
            if (displayInfo.size() != 1) {
                throw new ParamInvalidException("displayInfo含-1时不能含其他项");
            }
            return;
        }
        Set<Integer> items = itemsOf(mode);
        for (Integer item : displayInfo) {
            if (!items.contains(item)) {
                throw new ParamInvalidException("当前模式不能显示该项:" + item);
            }
        }
    }

    public static void checkModifyInfoValid(int mode, Set<Integer> displayInfo, Set<Integer> modifyInfo) throws ParamInvalidException {
        if (modifyInfo == null) {
            throw new ParamInvalidException("modifyInfo为空");
        }
        for (Integer item : modifyInfo) {
            // Item 0 can never be modified. With display {-1}, any non-empty modify set fails,
            // since -1 is the only item shown. displayInfo must be non-null here.
            if (!displayInfo.contains(item) || !itemsOf(mode).contains(item) || item == 0) {
                throw new ParamInvalidException("未显示的项不能修改:" + item);
            }
        }
    }
}
