/*
 * Same shape as FavoriteListBean: an int result and InfoBean entries.
 */
package com.cyrono.ddyou.ui.newui.bean;

import java.util.List;

public class GuideListBean {

    public int result;
    /**
     * "data": [
     * {}
     */

    public List<InfoListBean.InfoBean> data;
}
