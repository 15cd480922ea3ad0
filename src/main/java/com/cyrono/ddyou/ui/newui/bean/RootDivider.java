/*
 * Empty marker payload, and RootAdapter binds nothing for divider rows.
 */
package com.cyrono.ddyou.ui.newui.bean;

public class RootDivider {

}
