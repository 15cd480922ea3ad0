// Stand-in for the banner library's ConvenientBanner: a ViewPager of holder-made pages with a row
// of indicator points; setcurrentitem wraps around the ends while looping is on.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {
    public enum PageIndicatorAlign { CENTER_HORIZONTAL }

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private List<T> mData = new ArrayList<>();
    private CBViewHolderCreator<T> mCreator;
    private int[] mIndicatorRes;
    private boolean mCanLoop = true;
    private OnItemClickListener mOnItemClickListener;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(mIndicator, params);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                showPoints();
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // Counts only the real pages, unlike the library, whose looping pager reports far more
            // positions so it can scroll on past the ends.
            return mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Holder<T> holder = mCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), position, mData.get(position));
            view.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    public ConvenientBanner<T> setPages(CBViewHolderCreator<T> creator, List<T> data) {
        mCreator = creator;
        mData = data;
        mViewPager.setAdapter(mAdapter); // new pages start again at the first
        showPoints();
        return this;
    }

    public ConvenientBanner<T> setPageIndicator(int[] drawables) {
        mIndicatorRes = drawables;
        showPoints();
        return this;
    }

    // drawables[0] marks the other pages, drawables[1] the current one
    private void showPoints() {
        mIndicator.removeAllViews();
        if (mIndicatorRes == null) {
            return;
        }
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mData.size(); i++) {
            ImageView point = new ImageView(getContext());
            point.setPadding(padding, padding, padding, padding);
            point.setImageResource(mIndicatorRes[i == mViewPager.getCurrentItem() ? 1 : 0]);
            mIndicator.addView(point);
        }
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) mIndicator.getLayoutParams();
        params.addRule(CENTER_HORIZONTAL);
        mIndicator.setLayoutParams(params);
        return this;
    }

    /**
     * Looping here only makes setcurrentitem wrap indexes, and swiping still stops at the first
     * and last page, unlike the library, whose pager scrolls around endlessly while looping is on.
     */
    public void setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
    }

    public void setPointViewVisible(boolean visible) {
        mIndicator.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setcurrentitem(int index) {
        int count = mData.size();
        if (mCanLoop && count > 0) {
            // Wraps any index into range, for example -1 with 3 pages becomes 2 and 4 becomes 1.
            index = (index % count + count) % count;
        }
        mViewPager.setCurrentItem(index);
    }
}
