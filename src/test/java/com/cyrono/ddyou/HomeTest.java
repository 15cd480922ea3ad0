package com.cyrono.ddyou;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.ui.newui.activity.MainActivity;
import com.cyrono.ddyou.ui.newui.bean.BrandListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoMultiItem;
import com.cyrono.ddyou.ui.newui.fragment.RootHomeFragment;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTest extends AppTestBase {

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }

    /** The row at a list position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What a list holds: information id and state for item rows, activity id for grid tiles. */
    static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            out.add(o instanceof InfoMultiItem ? ((InfoMultiItem) o).mInfoBean.informationId + " " + ((InfoMultiItem) o).mInfoBean.used
                    : "activity " + ((BrandListBean.BrandBean.ActivityBean) o).activityId);
        }
        return out;
    }

    static String extras(Intent intent) {
        return intent.getComponent().getShortClassName() + " " + intent.getExtras();
    }

    // Type tabs and the guide list from the server; a type shows its brands' banner and the shown brand's
    // activity grid; pull to refresh reloads; items, activities and banner pages open their pages.
    @Test
    public void homeShowsGuideAndBrandActivitiesAndOpensThem() throws Exception {
        loginNewUser("91230040");
        MainActivity main = MainPages.openMain();
        View page = MainPages.openPage(main, R.string.home_title, RootHomeFragment.class).getView();
        ViewGroup tabs = page.findViewById(R.id.type_container);
        RecyclerView list = page.findViewById(R.id.list_view);
        waitUntil(() -> tabs.getChildCount() == 3 && list.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("品牌優惠", "餐飲", "服飾"), texts(tabs));
        assertEquals(Arrays.asList("101 unstar", "102 unstar", "103 unstar", "106 unstar"), rows(list));
        assertEquals(Arrays.asList("新聞", "晨光咖啡新店開幕"), texts(row(list, 0)));
        assertEquals(Arrays.asList("新聞", "夏季新裝到店"), texts(row(list, 3))); // news without images
        row(list, 2).performClick();
        assertEquals(".ui.newui.activity.InfoDetailActivity Bundle[{brand_id=1, info_id=103}]", extras(nextStarted(main)));

        // SwipeRefreshLayout calls this listener when its pull animation ends, which Robolectric does not play
        SwipeRefreshLayout refresh = page.findViewById(R.id.refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        post("user/favorite", "userId", AppConfig.getUserId(), "loginKey", AppConfig.getLoginKey(), "informationId", "103");
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitUntil(() -> !refresh.isRefreshing() && rows(list).contains("103 star"));
        assertEquals(4, rows(list).size());

        tabs.getChildAt(1).performClick();
        assertEquals(Arrays.asList("activity 1", "activity 2"), rows(list));
        View header = row(list, 0);
        ViewPager banner = (ViewPager) ((ViewGroup) header.findViewById(R.id.brand_list)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals(View.GONE, header.findViewById(R.id.left_more).getVisibility());
        header.findViewById(R.id.right_more).performClick();
        assertEquals(Arrays.asList("activity 3"), rows(list));
        assertEquals(View.GONE, header.findViewById(R.id.right_more).getVisibility());
        row(list, 1).performClick();
        assertEquals(".ui.newui.activity.BrandDetailActivity Bundle[{activity_id=3, brand_id=2, brand_name=海港茶餐廳}]", extras(nextStarted(main)));

        // back on the type after another: the banner starts again at its first brand, as the grid and arrows do
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        assertEquals(0, banner.getCurrentItem());
        assertEquals(Arrays.asList("activity 1", "activity 2"), rows(list));
        assertEquals(View.GONE, header.findViewById(R.id.left_more).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.right_more).getVisibility());

        tabs.getChildAt(2).performClick();
        waitUntil(() -> banner.getChildCount() == 1);
        assertEquals(Arrays.asList("activity 4", "activity 5"), rows(list));
        banner.getChildAt(0).performClick();
        assertEquals(".ui.newui.activity.BrandDetailActivity Bundle[{activity_id=-1, brand_id=3, brand_name=城市衣櫥}]", extras(nextStarted(main)));
    }

    // InfoMultiItem gives each type its row kind (news 0, video 1, coupon 2, ad 3, empty 4); unknown types show as news.
    @Test
    public void typesMapToRowKinds() {
        String[] types = {"news", "video", "coupon", "ad", "empty", "event"};
        int[] kinds = {0, 1, 2, 3, 4, 0};
        for (int i = 0; i < types.length; i++) {
            InfoListBean.InfoBean bean = new InfoListBean.InfoBean();
            bean.type = types[i];
            assertEquals(types[i], kinds[i], new InfoMultiItem(bean).getItemType());
        }
    }
}
