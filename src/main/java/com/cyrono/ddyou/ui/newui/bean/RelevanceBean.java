/*
 * Holds an int result, one InfoBean and the SignInfo paired with it; of these, only SignInfo and
 * its images implement Serializable.
 */
package com.cyrono.ddyou.ui.newui.bean;

import java.io.Serializable;
import java.util.List;

public class RelevanceBean {

    public int result;
    /**
     * content :content
     * informationId :83
     * title :title
     * sequence :0
     * brandId :52
     * brandName :品牌名
     */

    public InfoListBean.InfoBean Information;
    /**
     * uuid : 78bfb949-73ed-4ccc-81cf-e35be3cce60c
     * brandId : 52
     * brandName : 品牌名称
     */

    public SignInfo SignInfo;

    /**
     * Being Serializable lets a SignInfo travel in an Intent or Bundle extra, but its imageList
     * must then be a serializable list implementation.
     */
    public static class SignInfo implements Serializable {
        public String uuid;
        public int brandId;
        public String brandName;
        public List<ImageBean> imageList;

        public static class ImageBean implements Serializable {
            /**
             * imageUrl : png2us6j73zX3gn7PuFwIOrBMwD7dzL7Gddz1kRgbOz/actdadtro_FEE5C00659B687528734A794E57229BC.jpg
             */

            public String imageUrl;
        }
    }
}
