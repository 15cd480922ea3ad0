/*
 * Plain data holders for a brand list: an int result and a list of brands. Each brand carries
 * type, display and media fields plus a nested list of activities.
 */
package com.cyrono.ddyou.ui.newui.bean;

import java.util.List;

public class BrandListBean {

    public int result;
    public List<BrandBean> data;

    public static class BrandBean {
        public String brandId;
        public String brandName;
        public String changetime;
        public String detail;
        /**
         * typeId: 品牌类型id
         * typeName: 类型名称
         */

        public String typeId;
        public String typeName;

        /**
         * imageUrl : 图片url
         * activityId :入场券id
         * activityName : 入场券名称
         */

        public List<ActivityBean> activityList;
        /**
         * brandTitle : 商户标题
         * logoUrl : elogo url
         * videoUrl : 视频url
         */

        public String brandTitle;
        public String logoUrl;
        public String videourl;
        public String imageUrl;

        /**
         * One activity of a brand, where activityId is an int while the brand's own ids are
         * strings.
         */
        public static class ActivityBean {
            public String imageUrl;
            public int activityId;
            public String activityName;
        }
    }
}
