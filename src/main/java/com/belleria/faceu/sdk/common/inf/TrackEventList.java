package com.belleria.faceu.sdk.common.inf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The tracked events of one order, in the order they were opened, and its service code. */
public class TrackEventList {

    private static final Map<String, TrackEventList> lists = new HashMap<>();

    private final List<TrackEventBean> beans = new ArrayList<>();
    private String serviceCode;

    public static synchronized TrackEventList getInstance(String orderId) {
        TrackEventList list = lists.get(orderId);
        if (list == null) {
            list = new TrackEventList();
            lists.put(orderId, list);
        }
        return list;
    }

    /** Opens a new event and returns it for the caller to fill. */
    public synchronized TrackEventBean getTrackEventBean() {
        TrackEventBean bean = new TrackEventBean();
        beans.add(bean);
        return bean;
    }

    public synchronized List<TrackEventBean> getTrackEventBeansList() {
        return new ArrayList<>(beans);
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }
}
