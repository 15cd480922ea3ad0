package com.cyrono.ddyou.ui.newui.bean;

public class Result extends ResultBase {
    public String data;
    /**
     * distanceGap is an int, so it reads 0 when never set.
     */
    // 距离门店的距离
    public int distanceGap;

}
