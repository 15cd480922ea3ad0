// Stand-in for the list adapter library's BaseViewHolder: a row holder with cached child views.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    BaseQuickAdapter mAdapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return (V) view;
    }

    /**
     * These setters return nothing here, while the library's versions return this holder so that
     * calls can be chained.
     */
    public void setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
    }

    public void setText(int id, int stringRes) {
        TextView view = getView(id);
        view.setText(stringRes);
    }

    public void setTextColor(int id, int color) {
        TextView view = getView(id);
        view.setTextColor(color);
    }

    public void setVisible(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setImageResource(int id, int res) {
        ImageView view = getView(id);
        view.setImageResource(res);
    }

    public void addOnClickListener(int... ids) {
        for (int id : ids) {
            getView(id).setOnClickListener(v -> mAdapter.onChildClick(this, v));
        }
    }
}
