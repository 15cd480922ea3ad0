/*
 * Lists the user's points entries supplied by IntegralManager. On view creation the list and
 * adapter are built and the listener registered. Then notifyData is asked to push the current
 * list. The listener is removed in onDestroyView. Each push replaces the adapter data in full, and
 * an empty list shows the empty layout.
 */
package com.cyrono.ddyou.ui.newui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.newui.adapter.IntegralAdapter;
import com.cyrono.ddyou.ui.newui.controller.IntegralManager;

public class RootIntegralFragment extends BaseFragment {

    private RecyclerView mIntegralList;
    private IntegralAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_integral_list, null);

        initView(view);
        // Registering before initData ensures the push triggered by notifyData has a receiver.
        register();
        initData();
        return view;
    }

    private void initData() {
        IntegralManager.get().notifyData();
    }

    private void register() {
        IntegralManager.get().registerIntegral(mListener);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so the manager stops writing to the adapter as the views go
        // away.
        unregister();
        super.onDestroyView();
    }

    private void unregister() {
        IntegralManager.get().unregisterIntegral(mListener);
    }

    private void initView(View view) {
        mIntegralList = view.findViewById(R.id.integral_list);
        mIntegralList.setLayoutManager(new LinearLayoutManager(getContext()));

        mAdapter = new IntegralAdapter();

        mIntegralList.setAdapter(mAdapter);

        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_list_layout, null);

        mAdapter.setEmptyView(emptyView);
    }

    private final IntegralManager.IntegralListener mListener = integralBeanList -> {
        mAdapter.setNewData(integralBeanList);
    };
}
