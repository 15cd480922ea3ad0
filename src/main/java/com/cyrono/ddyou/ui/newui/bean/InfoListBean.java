/*
 * Data holders for information entries: the outer class wraps a DataBean whose informationList
 * holds InfoBean items. InfoBean is also reused by the favorite, guide and relevance holders. Each
 * InfoBean carries text, media, coupon and point fields, image and entity lists, and a type string
 * that InfoMultiItem turns into a row type.
 */
package com.cyrono.ddyou.ui.newui.bean;

import java.util.List;

public class InfoListBean {


    public int result;
    /**
     * informationList : [{"informationId":41,"content":"sgasg","label":"news","title":"ef额，发grdgth幅度vsws","videoUrl":"","type":"0","sequence":9,"TC":"恶趣味佩奇vkjpp","another_url":"不符，报费法a5wvsb","color":"yewr","notifyTitle":"","active":"a方式vsd","deadlineTime":"","navigation_imgurl":"大撒旦撒旦","adImageUrl":""}]
     */

    public DataBean data;

    /**
     * This adds an extra level, so entries sit under data.informationList and not directly under
     * data as in FavoriteListBean.
     */
    public static class DataBean {
        public List<InfoBean> informationList;
    }

    public static class InfoBean {
        public boolean local = false;
        /**
         * "informationId":82,
         * "brandId":"52",
         * beaconid：咚咚游信标id
         * "title":"title",
         * "label" :标签
         * "color" :颜色
         * "videoUrl":"",
         * "couponnums" :优惠券数量
         * "consumeCount" :消耗的积分数量
         * "bonuspoints" :获取的积分数量
         * "changetime":修改时间
         * "type" : 类型(coupon为优惠券消息,news为普通信息,video为视频,ad为跟信标触发的信息)
         * "coupontype" :优惠券类型(fixed为已领取的优惠券,platform为可领取的优惠券)
         * 'deadlineTime' 模板截止时间
         * TC : 咚咚游信标id
         */
        public String informationId;
        public String brandId;
        public String beaconid;
        public String label;
        public String title;
        public boolean limited;
        public boolean remain;
        public String content;
        public String videoUrl;
        public String color;
        public String couponnums;
        /**
         * consumeCount is an int while couponnums and bonuspoints are strings, so those two need
         * parsing before any arithmetic.
         */
        public int consumeCount;
        public String bonuspoints;
        public String changetime;
        public String updateTime;
        /**
         * type selects the row: InfoMultiItem recognizes news, video, coupon, ad and empty, and
         * shows anything else as news.
         */
        public String type;
        public String coupontype;
        public String deadlineTime;
        public String another_url;
        public String TC;
        public String navigation_imgurl;
        public String adImageUrl;
        public String keyWords;
        // 头像
        public String logo;
        // 标题
        public String activityName;
        public String active;
        // 是否收藏
        public String used;
        public String commentList;

        public String notifyTitle;

        public List<ImageBean> imageList;
        public List<EntityBean> entityList;

        public boolean isStar() {
            // Calling equals on the literal makes a null used return false instead of throwing.
            return "star".equals(used);
        }

        public static class ImageBean {
            /**
             * informationId : 72
             * informationImageUrl : png2us6j73zX3gn7PuFwIOrBMwD7dzL7Gddz1kRgbOz/actdadtro_FEE5C00659B687528734A794E57229BC.jpg
             * informationImageId : 0
             */

            public int informationId;
            public String informationImageUrl;
            public int informationImageId;

        }

        /**
         * entityType names the kind of content held in data, which is always stored as a string.
         */
        public static class EntityBean {
            /**
             * informationEntityId : 42
             * entityType : images
             * informationSequence : 1
             * data : png2us6j73zX3gn7PuFwIOrBMwD7dzL7Gddz1kRgbOz/news_blue_4C1DFF645D47FA58B05A31FE94944CFF.png
             */

            public String entityType;
            public String data;

        }

        /**
         * activityId is an int and reads 0 when it is not set.
         */
        public int activityId;
    }
}
