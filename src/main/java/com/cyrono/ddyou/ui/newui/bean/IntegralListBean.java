/*
 * An int result and a list of per-brand values, where integralValue is kept as a string and needs
 * parsing before arithmetic.
 */
package com.cyrono.ddyou.ui.newui.bean;

import java.util.List;

public class IntegralListBean {


    public int result;
    /**
     * brandId : 24
     * integralValue : 176
     */

    public List<Integral> data;

    public static class Integral {
        public String brandId;
        public String brandName;
        public String integralValue;
    }
}
