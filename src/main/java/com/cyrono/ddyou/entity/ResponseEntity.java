/*
 * General answer shape: a numeric result code and a data string.
 */
package com.cyrono.ddyou.entity;

public class ResponseEntity {
    public int result;
    public String data;
}
