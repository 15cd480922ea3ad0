/*
 * Holds a result code and the getIntegral flag of one answer.
 */
package com.cyrono.ddyou.entity;

public class IntegralStateEntity {
    public int result;
    public boolean getIntegral;
}
