/*
 * Lists a brand name and its points on each row.
 */
package com.cyrono.ddyou.ui.newui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.newui.bean.IntegralListBean;

public class IntegralAdapter extends BaseQuickAdapter<IntegralListBean.Integral, BaseViewHolder> {

    public IntegralAdapter() {
        super(R.layout.item_integral_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, IntegralListBean.Integral item) {
        helper.setText(R.id.brand_name, item.brandName);
        // String.format fills the placeholder in brand_integral_unit with integralValue, so that
        // placeholder must accept the value's type.
        helper.setText(R.id.integral_count, String.format(mContext.getString(R.string.brand_integral_unit), item.integralValue));

    }
}
