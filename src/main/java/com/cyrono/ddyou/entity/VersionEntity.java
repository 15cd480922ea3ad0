/*
 * Version answer: data carries an integer version and its download URL.
 */
package com.cyrono.ddyou.entity;

public class VersionEntity {
    public int result;
    public DataBean data;

    public static class DataBean {
        public int version;
        public String downloadUrl;
    }
}
