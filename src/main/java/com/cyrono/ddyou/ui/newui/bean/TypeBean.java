/*
 * A type id and name with a select flag that defaults to false.
 */
package com.cyrono.ddyou.ui.newui.bean;

public class TypeBean {

    public String typeId;
    public String typeName;

    // 是否被选中
    public boolean select;

}
