/*
 * Shows one information item in full, with a horizontal strip of the items that share its label.
 * gotoInfoDetail passes the brand and info ids; onCreate reads them, initView builds the three
 * detail views, and initData registers with BrandManager and requests that brand's info. Each
 * onLoadInfo for the current brand replaces mAllInfos, which bindLabel and bindInfoDetail then
 * search by mCurrentInfoId. Tapping a thumbnail switches both ids and requests the data again, so
 * the same path redraws the page.
 */
package com.cyrono.ddyou.ui.newui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.newui.adapter.InfoThumbnailAdapter;
import com.cyrono.ddyou.ui.newui.bean.BrandListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoMultiItem;
import com.cyrono.ddyou.ui.newui.controller.BrandManager;
import com.cyrono.ddyou.ui.newui.utils.StatusUtil;
import com.cyrono.ddyou.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class InfoDetailActivity extends BaseActivity {

    private static final String BRAND_ID_KEY = "brand_id";
    private static final String INFO_ID_KEY = "info_id";

    private String mCurrentBrandId;
    private String mCurrentInfoId;
    private RecyclerView mLabelList;
    private ViewGroup mContentLayout;
    private InfoThumbnailAdapter mLabelAdapter;

    /**
     * Local copy of the current brand's info, replaced on each matching callback; all lookups
     * search this list.
     */
    private final List<InfoListBean.InfoBean> mAllInfos = new ArrayList<>();

    public static void gotoInfoDetail(Context context, String brandId, String infoId) {
        Intent intent = new Intent(context, InfoDetailActivity.class);
        intent.putExtra(INFO_ID_KEY, infoId);
        intent.putExtra(BRAND_ID_KEY, brandId);
        context.startActivity(intent);
    }

    private final BrandManager.BrandListener mDataListener = new BrandManager.BrandListener() {
        @Override
        public void onLoadBrand(List<BrandListBean.BrandBean> list) {

        }

        @Override
        public void onLoadInfo(String brandId, List<InfoListBean.InfoBean> list) {
            // Info for other brands is ignored.
            if (mCurrentBrandId.equals(brandId)) {
                mAllInfos.clear();
                mAllInfos.addAll(list);
                bindLabel();
                bindInfoDetail();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusUtil.setSystemStatus(this, true, true);
        setContentView(R.layout.activity_info_detail);
        mCurrentInfoId = getIntent().getStringExtra(INFO_ID_KEY);
        mCurrentBrandId = getIntent().getStringExtra(BRAND_ID_KEY);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        BrandManager.get().unregister(mDataListener);
        super.onDestroy();
    }

    /**
     * The strip is hidden when no items share the label, which includes the case where the current
     * info is not found.
     */
    private void bindLabel() {
        List<InfoListBean.InfoBean> list = getLabelById(mCurrentInfoId);
        if (list.isEmpty()) {
            mLabelList.setVisibility(View.GONE);
        } else {
            mLabelList.setVisibility(View.VISIBLE);
        }
        mLabelAdapter.setNewData(list);
    }

    private void bindInfoDetail() {
        InfoListBean.InfoBean bean = getInfoById(mCurrentInfoId);
        if (bean != null) {
            // Every detail view receives the same item; InfoDetailBase.isNeed lets a view compare
            // the item type with its own.
            for (InfoDetailBase detail : mItemViews) {
                detail.bind(new InfoMultiItem(bean));
            }
        }
    }

    /**
     * Also called after a thumbnail tap, so the same listener object is registered again.
     */
    private void initData() {
        BrandManager.get().register(mDataListener);
        BrandManager.get().notifyInfo(mCurrentBrandId);
    }

    /**
     * Linear search by informationId; it returns null when the id is absent, which bindInfoDetail
     * treats as nothing to show.
     */
    private InfoListBean.InfoBean getInfoById(String id) {
        for (InfoListBean.InfoBean it : mAllInfos) {
            if (it.informationId.equals(id)) {
                return it;
            }
        }
        return null;
    }

    /**
     * Collects every info whose label equals the current one, the current info included: with A
     * and B labelled x and C labelled y, id A gives [A, B].
     */
    private List<InfoListBean.InfoBean> getLabelById(String id) {
        InfoListBean.InfoBean info = getInfoById(id);
        List<InfoListBean.InfoBean> result = new ArrayList<>();
        if (info != null) {
            String label = info.label;
            for (InfoListBean.InfoBean it : mAllInfos) {
                if (label.equals(it.label)) {
                    result.add(it);
                }
            }
        }
        return result;
    }

    private InfoDetailBase[] mItemViews;

    private void initView() {
        mScrollView = findViewById(R.id.content_scroller);
        mLabelList = findViewById(R.id.label_list);
        mLabelList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mLabelAdapter = new InfoThumbnailAdapter();
        mLabelAdapter.setOnItemClickListener(onItemClickListener);
        mLabelList.setAdapter(mLabelAdapter);

        mContentLayout = findViewById(R.id.content_layout);
        // Each detail view is set up in the same content layout before any data arrives, because
        // bind can run as soon as a callback is delivered.
        mItemViews = new InfoDetailBase[]{
                new InfoDetailCoupon(this),
                new InfoDetailNews(this),
                new InfoDetailVideo(this)
        };

        for (InfoDetailBase itemView : mItemViews) {
            itemView.init(mContentLayout);
        }

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                onBackPressed();
            }
        });
    }

    private final BaseQuickAdapter.OnItemClickListener onItemClickListener = (adapter, view, position) -> {
        InfoListBean.InfoBean bean = (InfoListBean.InfoBean) adapter.getData().get(position);
        mCurrentInfoId = bean.informationId;
        mCurrentBrandId = bean.brandId;
        initData();
        // The scroll is posted to the view's queue, so it runs after the current click handling
        // and returns the content to the top.
        this.mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    };

    ScrollView mScrollView;

}
