/*
 * Keeps the app's settings in one private SharedPreferences file, with the user record stored
 * under a single key as Gson JSON. Every call reaches the preferences through
 * MyApplication.getInstance(), so MyApplication.onCreate must have run first. The single-field
 * user setters each read the whole record, change one field and write the whole record back. All
 * writes use apply(). getUserInfo never returns null, and the id, key and name getters never
 * return null either.
 */
package com.cyrono.ddyou.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrono.ddyou.entity.UserEntity;
import com.cyrono.ddyou.ui.MyApplication;
import com.google.gson.Gson;

/**
 * 功能：应用的本地设置（SharedPreferences），用户信息以Gson JSON保存
 */
public class AppConfig {
    private static final String PREFS = "app_config";
    private static final String KEY_LOGIN = "has_login";
    private static final String KEY_USER = "user_info";
    private static final String KEY_PRIMARY_BRAND = "primary_brand_id";
    /**
     * This is only a prefix: the beacon uuid is appended, so each beacon gets its own key, such as
     * "beacon_sign_" followed by the uuid.
     */
    private static final String KEY_BEACON_SIGN = "beacon_sign_";
    private static final String KEY_TIME_DIFF = "time_diff";
    private static final String KEY_DOWNLOAD_URL = "download_url";
    private static final String KEY_BEACON_GAP = "beacon_gap";

    /**
     * The preferences are looked up again on every call rather than cached. This throws if the
     * Application instance has not been set yet.
     */
    private static SharedPreferences sp() {
        return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Turns null into "" so that callers of the user getters can compare strings without null
     * checks.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public static boolean hasLogin() {
        return sp().getBoolean(KEY_LOGIN, false);
    }

    public static void setLogin(boolean login) {
        sp().edit().putBoolean(KEY_LOGIN, login).apply();
    }

    public static UserEntity getUserInfo() {
        // When nothing is stored, the string is null and Gson returns null. The fallback then
        // gives an empty UserEntity whose fields are all null.
        UserEntity user = new Gson().fromJson(sp().getString(KEY_USER, null), UserEntity.class);
        return user == null ? new UserEntity() : user;
    }

    /**
     * Replaces the whole stored record. Any field that is null in the passed user is written out
     * as absent.
     */
    public static void setUserInfo(UserEntity user) {
        sp().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public static String getUserId() {
        return nonNull(getUserInfo().userId);
    }

    public static String getLoginKey() {
        return nonNull(getUserInfo().loginKey);
    }

    public static String getName() {
        return nonNull(getUserInfo().name);
    }

    public static void setName(String name) {
        // Read, change one field, write back: the other saved fields, such as the phone parts,
        // survive a rename.
        UserEntity user = getUserInfo();
        user.name = name;
        setUserInfo(user);
    }

    public static void setPassWord(String passWord) {
        UserEntity user = getUserInfo();
        user.passWord = passWord;
        setUserInfo(user);
    }

    public static void setPhonePre(String phonePre) {
        UserEntity user = getUserInfo();
        user.phonePre = phonePre;
        setUserInfo(user);
    }

    public static void setPhoneAfter(String phoneAfter) {
        UserEntity user = getUserInfo();
        user.phoneAfter = phoneAfter;
        setUserInfo(user);
    }

    public static String getPrimaryBrandId() {
        return sp().getString(KEY_PRIMARY_BRAND, "");
    }

    public static void setPrimaryBrandId(String brandId) {
        sp().edit().putString(KEY_PRIMARY_BRAND, brandId).apply();
    }

    public static long getBeaconSignTime(String uuid) {
        // Gives 0 for a beacon that has never been recorded.
        return sp().getLong(KEY_BEACON_SIGN + uuid, 0);
    }

    public static void setBeaconSignTime(String uuid) {
        // Stores the current wall-clock time in milliseconds. The caller cannot pass a time.
        sp().edit().putLong(KEY_BEACON_SIGN + uuid, System.currentTimeMillis()).apply();
    }

    public static long getTimeDiff() {
        return sp().getLong(KEY_TIME_DIFF, 0);
    }

    public static void setTimeDiff(long diff) {
        sp().edit().putLong(KEY_TIME_DIFF, diff).apply();
    }

    public static String getDownloadUrl() {
        return sp().getString(KEY_DOWNLOAD_URL, "");
    }

    public static void setDownloadUrl(String url) {
        sp().edit().putString(KEY_DOWNLOAD_URL, url).apply();
    }

    public static void setBeaconGap(int gap) {
        sp().edit().putInt(KEY_BEACON_GAP, gap).apply();
    }
}
