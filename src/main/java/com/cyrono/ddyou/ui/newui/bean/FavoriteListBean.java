/*
 * An int result plus a list that reuses InfoListBean.InfoBean entries.
 */
package com.cyrono.ddyou.ui.newui.bean;

import java.util.List;

public class FavoriteListBean {

    public int result;
    /**
     * "data": [
     * {}
     */

    public List<InfoListBean.InfoBean> data;
}
