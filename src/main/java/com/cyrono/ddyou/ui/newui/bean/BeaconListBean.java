/*
 * An answer listing beacons with a result code. Each beacon is identified by its uuid, major and
 * minor strings.
 */
package com.cyrono.ddyou.ui.newui.bean;

import java.util.List;

public class BeaconListBean {

    public int result;
    public List<DataBean> data;

    public static class DataBean {
        public String uuid;
        public String major;
        public String minor;
    }
}
