/*
 * The public field names map one-to-one to JSON keys when AppConfig saves and loads the record
 * with Gson.
 */
package com.cyrono.ddyou.entity;

/**
 * 登录结果与本地保存的用户；phonePre、phoneAfter、passWord 只在本地保存
 */
public class UserEntity {
    public int result;
    public String data;
    public String userId;
    public String loginKey;
    public String name;
    public String phone;
    public String region;

    public String phonePre;
    public String phoneAfter;
    public String passWord;
}
