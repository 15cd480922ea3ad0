/*
 * Home screen combining a brand banner, a strip of type tabs and a list below them. BrandManager
 * and GuideManager push data through listeners registered in initData. Brand data is copied into
 * mBrandList, and every redraw goes through updateBrandView, which filters brands by the selected
 * type id. With the "all" tab selected, the list shows guide info items in a linear layout. Any
 * other type shows the current brand's activities in a two-column grid. The shared fields
 * mCurrentTypeId, mCurrentBrandId and mPosition tie tabs, banner page, arrows and grid together,
 * and pull-to-refresh reloads both managers.
 */
package com.cyrono.ddyou.ui.newui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.newui.activity.BrandDetailActivity;
import com.cyrono.ddyou.ui.newui.activity.InfoDetailActivity;
import com.cyrono.ddyou.ui.newui.adapter.ActivityAdapter;
import com.cyrono.ddyou.ui.newui.adapter.InfoAdapter;
import com.cyrono.ddyou.ui.newui.bean.BrandListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoMultiItem;
import com.cyrono.ddyou.ui.newui.bean.TypeBean;
import com.cyrono.ddyou.ui.newui.controller.BrandManager;
import com.cyrono.ddyou.ui.newui.controller.GuideManager;
import com.cyrono.ddyou.utils.DateTimeUtil;
import com.cyrono.ddyou.utils.DimenUtil;
import com.cyrono.ddyou.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RootHomeFragment extends BaseFragment {

    private ConvenientBanner mBanner;
    private HorizontalScrollView mScrollView;
    private LinearLayout mTypeContainer;
    /**
     * Sentinel type id for the tab that shows every brand; it is also the starting selection.
     */
    public static final String sALL_TYPE = "all_brand";
    private String mCurrentTypeId = sALL_TYPE;
    private ImageView mLeft;
    private ImageView mRight;
    private RecyclerView mListView;
    /**
     * Brand whose activities fill the grid. It is set from the first filtered brand on each redraw
     * and from the banner page on each swipe.
     */
    private String mCurrentBrandId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SwipeRefreshLayout mRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);

        // initView builds both adapters and the header views before initData registers listeners
        // that write into them.
        initView(view);
        initData();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        BrandManager.get().unregister(mDataListener);
        GuideManager.get().unregisterGuide(mGuideDataListener);
        // Drops any pending timeout so the runnable does not touch the refresh layout after the
        // view is gone.
        mHandler.removeCallbacks(mRefreshTimeOut);
    }

    private void initData() {
        BrandManager.get().register(mDataListener);
        // Each manager is asked to push its current data right away, not only on the next change.
        BrandManager.get().notifyBrand();
        GuideManager.get().registerGuide(mGuideDataListener);
        GuideManager.get().notifyData();
    }

    /**
     * Tabs are rebuilt from the full brand list, so every type stays selectable. Banner, grid and
     * arrows use only the brands matching the selected type, with the arrows computed for page 0.
     */
    private void updateBrandView() {
        List<BrandListBean.BrandBean> list = filterByType(mCurrentTypeId);
        bindTypeView(mBrandList);
        bindHeaderView(list);
        bindListView(list);
        updateLeftRight(list, 0);
        // Example: with mCurrentTypeId "all_brand" the info list is attached in a linear layout;
        // with any real type id the activity grid is attached with two columns.
        if (sALL_TYPE.equals(mCurrentTypeId)) {
            switchInfo();
        } else {
            switchActivity();
        }
    }

    private void switchInfo() {
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListView.setAdapter(mInfoAdapter);
    }

    private void switchActivity() {
        mListView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mListView.setAdapter(mActivityAdapter);
    }

    /**
     * Builds one tab per distinct typeId. For a repeated id the map keeps the name from the last
     * brand. Because HashMap order is used, the order of tabs after the first does not follow
     * brand order. The "all" tab always comes first and is labelled with the app name.
     */
    private void bindTypeView(List<BrandListBean.BrandBean> list) {
        Map<String, TypeBean> typeMap = new HashMap<>();

        for (BrandListBean.BrandBean brandBean : list) {
            TypeBean typeBean = new TypeBean();

            typeBean.typeId = brandBean.typeId;
            typeBean.typeName = brandBean.typeName;

            typeMap.put(typeBean.typeId, typeBean);
        }

        List<TypeBean> typeBeanList = new ArrayList<>();

        TypeBean typeBean = new TypeBean();
        typeBean.typeId = sALL_TYPE;
        typeBean.typeName = getString(R.string.app_name);
        typeBeanList.add(typeBean);

        typeBeanList.addAll(typeMap.values());

        // Old tabs are cleared because this runs on every redraw.
        mTypeContainer.removeAllViews();

        for (TypeBean bean : typeBeanList) {
            if (bean.typeId.equals(mCurrentTypeId)) {
                bean.select = true;
            } else {
                bean.select = false;
            }

            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_type_entity, null);
            ImageView line = view.findViewById(R.id.item_line);
            TextView name = view.findViewById(R.id.item_name);
            name.setText(bean.typeName);

            // The tag carries the type id that the click handler reads back.
            view.setTag(bean.typeId);

            if (bean.select) {
                line.setVisibility(View.VISIBLE);
                name.setTextColor(getResources().getColor(R.color.color_EA5B24));
            } else {
                line.setVisibility(View.GONE);
                name.setTextColor(getResources().getColor(R.color.color_232323));
            }

            // A tab tap changes the selection and redraws everything, including this tab strip.
            view.setOnClickListener(v -> {
                mCurrentTypeId = (String) v.getTag();
                updateBrandView();
            });

            mTypeContainer.addView(view);
        }

        // Posted so the scroll runs after the new tabs are laid out; it returns the strip to its
        // left end on each redraw.
        mScrollView.post(() -> mScrollView.fullScroll(View.FOCUS_LEFT));
    }

    /**
     * For the sentinel this returns mBrandList itself, not a copy. Otherwise it builds a new list
     * in original order, e.g. brands typed A, B, A filtered by "A" give the first and third. An id
     * that no brand has gives an empty list.
     */
    private List<BrandListBean.BrandBean> filterByType(String typeId) {
        if (typeId.equals(sALL_TYPE)) {
            return mBrandList;
        }

        List<BrandListBean.BrandBean> list = new ArrayList<>();

        for (BrandListBean.BrandBean bean : mBrandList) {
            if (typeId.equals(bean.typeId)) {
                list.add(bean);
            }
        }

        return list;
    }

    /**
     * Replaces the grid's data with the activity lists gathered in the loop. Only brands from the
     * given, already filtered list are considered.
     */
    private void bindListView(List<BrandListBean.BrandBean> list) {
        List<BrandListBean.BrandBean.ActivityBean> newDatas = new ArrayList<>();

        for (BrandListBean.BrandBean brandBean : list) {
            if (brandBean.brandId == mCurrentBrandId) {
                newDatas.addAll(brandBean.activityList);
            }
        }

        mActivityAdapter.setNewData(newDatas);
    }

    /**
     * Copies the brands into mBrandList so filterByType and the click handlers read the latest
     * data, ends any refresh spinner, then redraws. Per-brand info updates are ignored here.
     */
    private final BrandManager.BrandListener mDataListener = new BrandManager.BrandListener() {
        @Override
        public void onLoadBrand(List<BrandListBean.BrandBean> list) {
            mBrandList.clear();
            mBrandList.addAll(list);
            mRefreshLayout.setRefreshing(false);
            updateBrandView();
        }


        @Override
        public void onLoadInfo(String brandId, List<InfoListBean.InfoBean> list) {
        }
    };

    /**
     * Fills the info list used by the "all" tab, dropping items whose type is null.
     */
    private final GuideManager.GuideListener mGuideDataListener = new GuideManager.GuideListener() {
        @Override
        public void onFinish(List<InfoListBean.InfoBean> infoList) {
            List<InfoMultiItem> infoItems = new ArrayList<>();

            for (InfoListBean.InfoBean infoBean : infoList) {
                if (infoBean.type != null) {
                    infoItems.add(new InfoMultiItem(infoBean));
                }
            }

            mInfoAdapter.setNewData(infoItems);
        }
    };

    /**
     * Read by filterByType and the click handlers. It is refilled in place by onLoadBrand rather
     * than reassigned, so the sentinel branch of filterByType hands out this same live list.
     */
    private final List<BrandListBean.BrandBean> mBrandList = new ArrayList<>();

    /**
     * Creates one banner page per brand image name, in list order, and makes the first brand
     * current. An empty list leaves mCurrentBrandId unchanged.
     */
    private void bindHeaderView(List<BrandListBean.BrandBean> list) {

        List<String> urlList = new ArrayList<>();

        for (BrandListBean.BrandBean brandBean : list) {
            String url = brandBean.imageUrl;
            urlList.add(url);
        }

        if (list.size() > 0) {
            mCurrentBrandId = list.get(0).brandId;
        }

        // Page index i corresponds to brand i of the filtered list, which the click and page
        // listeners rely on.
        mBanner.setPages(() -> new NetworkImageHolderView(), urlList)
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        mBanner.setOnItemClickListener(mBrandClickListener);
        mBanner.setOnPageChangeListener(mBrandPageListener);

    }

    /**
     * Re-filters so that index i lines up with the page shown. The call passes -1 where the grid
     * click handler passes an activityId.
     */
    private final OnItemClickListener mBrandClickListener = i -> {
        BrandListBean.BrandBean brandBean = filterByType(mCurrentTypeId).get(i);
        BrandDetailActivity.gotoBrandDetail(getContext(), brandBean.brandId, brandBean.brandName, -1);
    };

    private final ViewPager.OnPageChangeListener mBrandPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // mPosition is the base that the arrow buttons step from.
            mPosition = position;
            List<BrandListBean.BrandBean> list = filterByType(mCurrentTypeId);
            BrandListBean.BrandBean brandBean = list.get(position);
            mCurrentBrandId = brandBean.brandId;

            bindListView(list);
            updateLeftRight(list, position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Both arrows are shown first, then hidden by position. A single brand hides both. For three
     * brands, position 0 shows only the right arrow, 1 shows both and 2 shows only the left.
     */
    private void updateLeftRight(List<BrandListBean.BrandBean> list, int position) {

        mLeft.setVisibility(View.VISIBLE);
        mRight.setVisibility(View.VISIBLE);

        if (list.size() == 1) {
            mLeft.setVisibility(View.GONE);
            mRight.setVisibility(View.GONE);
        } else if (position == 0) {
            mLeft.setVisibility(View.GONE);
        } else if (position == list.size() - 1) {
            mRight.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        mScrollView = view.findViewById(R.id.horizontal_scrollview);
        mTypeContainer = view.findViewById(R.id.type_container);
        mListView = view.findViewById(R.id.list_view);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);

        mRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        // The spinner stops either when brand data arrives in onLoadBrand or when the timeout
        // fires, whichever comes first.
        mRefreshLayout.setOnRefreshListener(() -> {
            refreshData();
            startRefreshTimeout();
        });

        View header = LayoutInflater.from(getContext()).inflate(R.layout.header_home_list, null);

        initHeader(header);
        mActivityAdapter = new ActivityAdapter();
        // The banner header belongs to the activity adapter, so it is visible only while the grid
        // adapter is attached.
        mActivityAdapter.addHeaderView(header);
        mActivityAdapter.setOnItemClickListener(onItemClickListener);
        mInfoAdapter = new InfoAdapter();
        mInfoAdapter.setOnItemClickListener(mInfoItemClickListener);
    }

    /**
     * News and video items open the detail page directly. Coupon items open it only if their
     * deadline is not more than 604,800,000 ms (a week) past; a parse failure counts as allowed.
     * Other item types do nothing.
     */
    private final BaseQuickAdapter.OnItemClickListener mInfoItemClickListener = (baseQuickAdapter, view, i) -> {
        InfoMultiItem infoMultiItem = (InfoMultiItem) baseQuickAdapter.getData().get(i);
        boolean canJump = true;

        switch (infoMultiItem.getItemType()) {
            case InfoMultiItem.INFO_NEWS_ITEM:
            case InfoMultiItem.INFO_VIDEO_ITEM:
                jumpInfoDetail(infoMultiItem);
                break;
            case InfoMultiItem.INFO_COUPON_ITEM:
                try {
                    long time = DateTimeUtil.unFormateTime(infoMultiItem.mInfoBean.deadlineTime);

                    // items past their deadline by more than a week no longer open the detail page
                    if (System.currentTimeMillis() - time > 7 * 24 * 60 * 60 * 1000) {
                        canJump = false;
                    }
                } catch (Exception e) {
                }

                if (canJump) {
                    jumpInfoDetail(infoMultiItem);
                }
                break;
        }
    };

    private void jumpInfoDetail(InfoMultiItem infoMultiItem) {
        InfoDetailActivity.gotoInfoDetail(getContext(), infoMultiItem.mInfoBean.brandId, infoMultiItem.mInfoBean.informationId);
    }

    /**
     * Stops the spinner if no brand data has arrived within the delay.
     */
    private final Runnable mRefreshTimeOut = () -> mRefreshLayout.setRefreshing(false);

    private void startRefreshTimeout() {
        // Removing the callback first means repeated pulls restart the 6000 ms window instead of
        // stacking runnables.
        mHandler.removeCallbacks(mRefreshTimeOut);
        mHandler.postDelayed(mRefreshTimeOut, 6000);
    }

    private void refreshData() {
        // Nothing is drawn here; the new data comes back through the registered listeners.
        BrandManager.get().initData();
        GuideManager.get().initData();
    }

    private int mPosition = 0;
    /**
     * The arrows move the banner one page from the last selected page, and onPageSelected then
     * updates mPosition.
     */
    private final View.OnClickListener mClickListener = v -> {
        switch (v.getId()) {
            case R.id.left_more:
                mBanner.setcurrentitem(mPosition - 1);
                break;
            case R.id.right_more:
                mBanner.setcurrentitem(mPosition + 1);
                break;
        }
    };

    private InfoAdapter mInfoAdapter;
    private ActivityAdapter mActivityAdapter;

    private void initHeader(View view) {
        mBanner = view.findViewById(R.id.brand_list);
        mLeft = view.findViewById(R.id.left_more);
        mRight = view.findViewById(R.id.right_more);

        mLeft.setOnClickListener(mClickListener);
        mRight.setOnClickListener(mClickListener);
    }

    /**
     * Banner page view: an ImageView scaled to fill, capped at the screen width and two-thirds of
     * it in height, e.g. 1080 px wide gives a maximum height of 720. UpdateUI appends the brand's
     * image name to the server's pic path.
     */
    public static class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            int width = DimenUtil.getScreenWidth(context);

            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setMaxHeight(width * 2 / 3);
            imageView.setMaxWidth(width);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            String url = "https://app-server.example:8071/ddys/pic/" + data;

            ImageUtil.displayImage(context, imageView, url);
        }
    }

    /**
     * Opens the brand detail for a brand whose id equals mCurrentBrandId, passing the tapped
     * activity's id. The position indexes the adapter's activity data.
     */
    private final BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter quickAdapter, View view, int i) {
            BrandListBean.BrandBean.ActivityBean activityBean = (BrandListBean.BrandBean.ActivityBean) quickAdapter.getData().get(i);

            for (BrandListBean.BrandBean brandBean : mBrandList) {
                if (brandBean.brandId.equals(mCurrentBrandId)) {
                    BrandDetailActivity.gotoBrandDetail(getContext(), brandBean.brandId, brandBean.brandName, activityBean.activityId);
                }
            }
        }
    };
}
