/*
 * Base holder of the int result that Result and ServiceTimeBean inherit.
 */
package com.cyrono.ddyou.ui.newui.bean;

public class ResultBase {
    public int result;
}
