/*
 * Enumerates the fixed pages a web view can open. Each pairs a display title with a relative page
 * path, and getUrl resolves that path against the service_1 base address.
 */
package com.mc.mcpartner.enums;

import com.mc.mcpartner.util.Constants;

/**
 * WebViewActivity打开的固定页面
 */
public enum Web {
    RED_PACKET("红包", "page/red_packet.html"),
    LUCK_DRAW("抽奖", "page/luck_draw.html"),
    MARKETING_CIRCLE("营销圈", "page/marketing_circle.html"),
    USER_MANUAL("使用手册", "page/user_manual.html");

    private final String title;
    private final String page;

    Web(String title, String page) {
        this.title = title;
        this.page = page;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return Constants.service_1 + page;
    }
}
