/*
 * Carries only the text that RootAdapter shows in a header row.
 */
package com.cyrono.ddyou.ui.newui.bean;

public class RootHeader {
    public String name;

    public RootHeader(String name) {
        this.name = name;
    }

}
