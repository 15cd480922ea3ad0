/*
 * Fills an advertisement list item with a swipeable picture banner and two arrow icons. bind
 * collects the item's picture names and sets looping, page dots and arrows by how many there are.
 * It then hands the list to the banner with a page holder factory and updates the arrows as pages
 * are selected. NetworkImageHolderView builds each page image and loads its picture, and as an
 * inner class it uses the outer context for sizes.
 */
package com.cyrono.ddyou.ui.newui.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoMultiItem;
import com.cyrono.ddyou.utils.DimenUtil;
import com.cyrono.ddyou.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class InfoAdItem {
    private final Context mContext;

    public InfoAdItem(Context context) {
        mContext = context;
    }

    public void bind(BaseViewHolder helper, InfoMultiItem item) {
        ImageView left = helper.getView(R.id.left_more);
        ImageView right = helper.getView(R.id.right_more);
        ConvenientBanner convenientBanner = helper.getView(R.id.image_list);
        List<String> urls = new ArrayList<>();
        // A missing image list leaves urls empty, and an empty list falls to the else branch
        // below, so arrows, looping and dots are shown.
        if (item.mInfoBean.imageList != null) {
            for (InfoListBean.InfoBean.ImageBean bean : item.mInfoBean.imageList) {
                urls.add(bean.informationImageUrl);
            }
        }
        // Exactly one picture hides both arrows and turns off looping and page dots, since there
        // is no other page to swipe to.
        if (urls.size() == 1) {
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
            convenientBanner.setCanLoop(false);
            convenientBanner.setPointViewVisible(false);
        } else {
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
            convenientBanner.setCanLoop(true);
            convenientBanner.setPointViewVisible(true);
        }

        convenientBanner.setPages(() -> new NetworkImageHolderView(), urls)
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                left.setVisibility(View.VISIBLE);
                right.setVisibility(View.VISIBLE);
                if (urls.size() == 1) {
                    left.setVisibility(View.GONE);
                    right.setVisibility(View.GONE);
                } else if (position == 0) {
                    left.setVisibility(View.GONE);
                } else if (position == urls.size() - 1) {
                    right.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * UpdateUI loads into the ImageView kept by createView, so createView must have run on the
     * same holder first.
     */
    public class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Page images are stretched to fill the view but capped at 360dp on each side,
            // converted to pixels with the outer context.
            imageView.setMaxHeight(DimenUtil.dp2px(mContext, 360));
            imageView.setMaxWidth(DimenUtil.dp2px(mContext, 360));
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            ImageUtil.displaySquareImage(context, imageView, "https://app-server.example:8071/api/pic/" + data);
        }
    }
}
