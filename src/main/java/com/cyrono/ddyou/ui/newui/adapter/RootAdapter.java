/*
 * Renders a list that mixes header, entry and divider rows from RootMultiItem objects. Each item's
 * type picks both the layout and the binder, and an entry's select flag picks its text color.
 */
package com.cyrono.ddyou.ui.newui.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.newui.bean.RootEntity;
import com.cyrono.ddyou.ui.newui.bean.RootHeader;
import com.cyrono.ddyou.ui.newui.bean.RootMultiItem;

public class RootAdapter extends BaseMultiItemQuickAdapter<RootMultiItem, BaseViewHolder> {

    public RootAdapter() {
        // Null data starts the adapter empty, and the three registered keys are the constants that
        // RootMultiItem.getItemType returns.
        super(null);
        addItemType(RootMultiItem.ROOT_ENTITY_ITEM, R.layout.item_root_entity);
        addItemType(RootMultiItem.ROOT_HEADER_ITEM, R.layout.item_root_header);
        addItemType(RootMultiItem.ROOT_DIVIDER_ITEM, R.layout.item_root_divider);
    }

    @Override
    protected void convert(BaseViewHolder helper, RootMultiItem item) {
        int itemType = item.getItemType();
        switch (itemType) {
            case RootMultiItem.ROOT_HEADER_ITEM:
                bindHeader(helper, item);
                break;
            case RootMultiItem.ROOT_ENTITY_ITEM:
                bindEntity(helper, item);
                break;
            case RootMultiItem.ROOT_DIVIDER_ITEM:
                // Divider rows show their layout as is, and nothing is bound.
                break;
        }
    }

    private void bindEntity(BaseViewHolder helper, RootMultiItem item) {
        RootEntity entity = item.entity;
        // titleRes is a string resource id, so this call uses the resource-id overload of setText.
        helper.setText(R.id.item_name, entity.titleRes);
        // Both branches set a color, because a recycled view keeps whatever color it was last
        // given: selected entries use color_EA5B24 and the others use color_666666.
        if (item.select) {
            helper.setTextColor(R.id.item_name, mContext.getResources().getColor(R.color.color_EA5B24));
        } else {
            helper.setTextColor(R.id.item_name, mContext.getResources().getColor(R.color.color_666666));
        }
    }

    private void bindHeader(BaseViewHolder helper, RootMultiItem item) {
        // header is set only by RootMultiItem's header constructor, so this row must have been
        // built with that constructor.
        RootHeader header = item.header;
        helper.setText(R.id.header_name,header.name);
    }

}
