/*
 * Result of sending a code. Being Serializable lets the whole object be put into an Intent extra.
 */
package com.cyrono.ddyou.entity;

import java.io.Serializable;

/**
 * 发送验证码的结果，经Intent传给VerifyCodeActivity
 */
public class CodeEntity implements Serializable {
    public int result;
    public String data;
    public String code;
    public String phone;
}
