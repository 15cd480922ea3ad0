/*
 * Shows the user's favorited info items in a vertical list, filled by the shared FavoriteManager.
 * On view creation the list and adapter are built first. The manager is then initialized, this
 * fragment's listener registered and a push requested, so the results land in an adapter that
 * already exists. The listener is removed again in onDestroyView. Only coupon rows react to a tap
 * on their star, which asks for confirmation before calling HttpAction.starCoupon. Tapping a row
 * opens the detail page unless the item's deadline lies more than a week in the past.
 */
package com.cyrono.ddyou.ui.newui.fragment;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.newui.activity.InfoDetailActivity;
import com.cyrono.ddyou.ui.newui.adapter.InfoAdapter;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoMultiItem;
import com.cyrono.ddyou.ui.newui.controller.FavoriteManager;
import com.cyrono.ddyou.ui.newui.controller.HttpAction;
import com.cyrono.ddyou.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class RootFavoriteFragment extends BaseFragment {

    private RecyclerView mFavoriteList;
    private InfoAdapter mInfoAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_list, null);

        // initView has to run before initData because the listener writes into mInfoAdapter, which
        // initView creates, and the manager may deliver as soon as notifyData is called.
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        FavoriteManager.get().initData();
        FavoriteManager.get().registerFavorite(mDataListener);
        // Asks the manager to push its current list to registered listeners, so the screen fills
        // without waiting for a change.
        FavoriteManager.get().notifyData();
    }

    @Override
    public void onDestroyView() {
        // Unregistered here so the manager stops calling into an adapter whose views are being
        // torn down.
        FavoriteManager.get().unregisterFavorite(mDataListener);
        super.onDestroyView();
    }

    private void initView(View view) {
        mFavoriteList = view.findViewById(R.id.favorite_list);
        mFavoriteList.setLayoutManager(new LinearLayoutManager(getContext()));

        mInfoAdapter = new InfoAdapter();

        mFavoriteList.setAdapter(mInfoAdapter);

        mInfoAdapter.setOnItemChildClickListener(onItemChildClickListener);

        mInfoAdapter.setOnItemClickListener(onItemClickListener);

        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_list_layout, null);

        // The adapter shows this view whenever its data list is empty.
        mInfoAdapter.setEmptyView(emptyView);
    }

    /**
     * Turns each favorite into a list item and drops entries whose type is null. The adapter's
     * data is replaced in full on every push, so an empty or all-null list shows the empty view.
     */
    private final FavoriteManager.FavoriteListener mDataListener = list -> {
        List<InfoMultiItem> infoList = new ArrayList<>();

        for (InfoListBean.InfoBean infoBean : list) {
            if (infoBean.type != null) {
                infoList.add(new InfoMultiItem(infoBean));
            }
        }

        mInfoAdapter.setNewData(infoList);
    };

    /**
     * Child clicks come from views inside a row; only coupon items handle them, and the position
     * indexes the adapter's current data list.
     */
    private final BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = (baseQuickAdapter, view, i) -> {
        InfoMultiItem item = (InfoMultiItem) baseQuickAdapter.getData().get(i);

        if (item.getItemType() == InfoMultiItem.INFO_COUPON_ITEM) {
            handlerCoupon(item, view);
        }
    };

    private void handlerCoupon(InfoMultiItem infoItem, View view) {
        if (view.getId() == R.id.item_star) {
            doStarAction(infoItem);
        }
    }

    private void doStarAction(InfoMultiItem item) {
        // Only the positive button sends the star request for this item; cancel just closes the
        // dialog.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.cancel_star_message)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    dialog.dismiss();
                    HttpAction.starCoupon(item);
                })
                .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    private final BaseQuickAdapter.OnItemClickListener onItemClickListener = (baseQuickAdapter, view, i) -> {
        InfoMultiItem item = (InfoMultiItem) baseQuickAdapter.getData().get(i);
        // The limit is 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. A deadline still in
        // the future gives a negative difference, so the jump is allowed.
        boolean canJump = true;
        try {
            // If the deadline fails to parse, the exception is swallowed and canJump stays true,
            // so the detail page still opens.
            long time = DateTimeUtil.unFormateTime(item.mInfoBean.deadlineTime);

            // items past their deadline by more than a week no longer open the detail page
            if (System.currentTimeMillis() - time > 7 * 24 * 60 * 60 * 1000) {
                canJump = false;
            }
        } catch (Exception e) {
        }

        if (canJump) {
            InfoDetailActivity.gotoInfoDetail(getContext(), item.mInfoBean.brandId, item.mInfoBean.informationId);
        }
    };
}
