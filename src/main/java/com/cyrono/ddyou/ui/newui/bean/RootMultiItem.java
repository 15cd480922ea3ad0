/*
 * One row of RootAdapter: a type constant plus the matching payload. Each constructor fills one
 * payload and leaves the other two null.
 */
package com.cyrono.ddyou.ui.newui.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class RootMultiItem implements MultiItemEntity {

    public static final int ROOT_HEADER_ITEM = 0;
    public static final int ROOT_ENTITY_ITEM = 1;
    public static final int ROOT_DIVIDER_ITEM = 2;

    private final int type;

    public RootMultiItem(int type, RootHeader header){
        // type is not checked against the payload, so callers must pair ROOT_HEADER_ITEM with a
        // header and ROOT_ENTITY_ITEM with an entity.
        this.type = type;
        this.header = header;
    }

    public RootEntity entity;
    public RootMultiItem(int type, RootEntity root){
        this.type = type;
        this.entity = root;
    }

    public RootHeader header;
    public RootDivider divider;

    public RootMultiItem(int type, RootDivider divider){
        this.type = type;
        this.divider = divider;
    }

    /**
     * RootAdapter reads select on entity rows to pick the text color.
     */
    public boolean select = false;

    @Override
    public int getItemType() {
        return type;
    }

}
