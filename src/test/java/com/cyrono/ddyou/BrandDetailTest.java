/*
 * Opens BrandDetailActivity with brand id, name and activity id extras and checks its RecyclerView
 * through HomeTest's helpers, where rows() turns each item into "informationId used". BrandManager
 * and IntegralManager are loaded from the test server before a page opens, and an activity id of
 * -1 lists all of a brand's items. Other tests cover the primary-brand star and its confirm
 * dialog, a coupon's favourite star checked against the server's favourite list, and a copy kept
 * in PaperUtil that overrides the server's item, is marked expired, stars only locally and is
 * dropped after use.
 */
package com.cyrono.ddyou;

import static com.cyrono.ddyou.HomeTest.extras;
import static com.cyrono.ddyou.HomeTest.row;
import static com.cyrono.ddyou.HomeTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.entity.UserEntity;
import com.cyrono.ddyou.ui.newui.activity.BrandDetailActivity;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.controller.BrandManager;
import com.cyrono.ddyou.ui.newui.controller.HttpAction;
import com.cyrono.ddyou.ui.newui.controller.IntegralManager;
import com.cyrono.ddyou.ui.newui.utils.PaperUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BrandDetailTest extends AppTestBase {

    /**
     * Returns the page's list; callers reach the activity again through the list's context.
     */
    private static RecyclerView open(String brandId, String name, int activityId) {
        return start(BrandDetailActivity.class, new Intent().putExtra("brand_id", brandId).putExtra("brand_name", name)
                .putExtra("activity_id", activityId)).findViewById(R.id.activity_list);
    }

    /**
     * Takes the resource id the drawable was created from, through its shadow, so icons can be
     * compared with R.mipmap ids.
     */
    private static int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the informationId of each entry in the server's "data" array of favourites for the
     * logged-in user.
     */
    private List<Object> favourites() throws Exception {
        List<Object> ids = new ArrayList<>();
        for (Object o : (List<?>) post("user/new/favoriteList", "userId", AppConfig.getUserId(), "loginKey", AppConfig.getLoginKey()).get("data")) {
            ids.add(((Map<?, ?>) o).get("informationId"));
        }
        return ids;
    }

    // The brand's points and items, narrowed by activity (an empty row when none); an item opens its detail page.
    @Test
    public void brandShowsPointsAndItemsByActivity() throws Exception {
        UserEntity user = loginNewUser("91230050");
        // Gives brand 1 seven points directly on the server; syncIntegral and initData then load
        // the points and items that the page shows.
        post("user/signCode", "userId", user.userId, "loginKey", user.loginKey, "brandId", "1", "score", "7");
        IntegralManager.get().syncIntegral();
        BrandManager.get().initData();
        RecyclerView all = open("1", "晨光咖啡", -1);
        BrandDetailActivity page = (BrandDetailActivity) all.getContext();
        // rows() lists only the 4 items, but adapter position 0 is a header showing the points, so
        // row(all, 0) is that header and row(all, 1) below is item 101.
        waitUntil(() -> rows(all).size() == 4 && HomeTest.texts(row(all, 0)).equals(Collections.singletonList("我的積分：7")));
        assertEquals(Arrays.asList("101 unstar", "102 unstar", "108 unstar", "103 unstar"), rows(all));
        assertEquals("晨光咖啡", ((TextView) page.findViewById(R.id.title_action)).getText().toString());
        // Activity id 1 narrows brand 1 to items 101 and 103.
        assertEquals(Arrays.asList("101 unstar", "103 unstar"), rows(open("1", "晨光咖啡", 1)));
        RecyclerView none = open("2", "海港茶餐廳", 1);
        // Brand 2 has no items for activity 1, so the header shows 0 points and the list shows its
        // empty-state row.
        waitUntil(() -> HomeTest.texts(none).equals(Arrays.asList("我的積分：0", "暫無內容")));

        row(all, 1).performClick();
        // The detail page is started with only the brand and item ids.
        assertEquals(".ui.newui.activity.InfoDetailActivity Bundle[{brand_id=1, info_id=101}]", extras(nextStarted(page)));
    }

    /**
     * Clicks the star, checks the confirm dialog's message, and accepts with the positive button.
     */
    private static void confirmStar(BrandDetailActivity page, String message) {
        page.findViewById(R.id.star_action).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // The star sets and cancels the primary brand through the server; a coupon's star favourites it and back.
    @Test
    public void primaryBrandAndCouponFavourite() throws Exception {
        loginNewUser("91230051");
        BrandManager.get().initData();
        RecyclerView list = open("2", "海港茶餐廳", -1);
        BrandDetailActivity page = (BrandDetailActivity) list.getContext();
        confirmStar(page, "設為主要品牌？");
        // The primary brand id is saved in AppConfig only after the server answers, so it is
        // polled; cancelling leaves an empty id.
        waitUntil(() -> "2".equals(AppConfig.getPrimaryBrandId()));
        assertEquals(R.mipmap.ic_star_select, icon(page.findViewById(R.id.star_action)));
        confirmStar(page, "取消主要品牌？");
        waitUntil(() -> "".equals(AppConfig.getPrimaryBrandId()));
        assertEquals(R.mipmap.ic_star_unselect, icon(page.findViewById(R.id.star_action)));

        waitUntil(() -> rows(list).equals(Arrays.asList("104 unstar", "105 unstar")));
        // Position 1, just after the header, is item 104; starring it adds it to the server's
        // favourites, and a second click removes it.
        row(list, 1).findViewById(R.id.item_star).performClick();
        waitUntil(() -> rows(list).contains("104 star"));
        assertEquals(R.mipmap.ic_coupon_star, icon(row(list, 1).findViewById(R.id.item_star)));
        assertEquals(Collections.singletonList("104"), favourites());
        row(list, 1).findViewById(R.id.item_star).performClick();
        waitUntil(() -> rows(list).contains("104 unstar"));
        assertEquals(Collections.emptyList(), favourites());
    }

    // A locally kept coupon replaces the server's copy; past its deadline by over a week it is marked and does not
    // open (nor does an ad); its star stays local; once used, scanning it again drops the local copy.
    @Test
    public void locallyKeptCouponRules() throws Exception {
        loginNewUser("91230052");
        BrandManager.get().initData();
        RecyclerView list = open("2", "海港茶餐廳", -1);
        BrandDetailActivity page = (BrandDetailActivity) list.getContext();
        // The server's two items must be in place before one of them is replaced by a locally kept
        // copy.
        waitUntil(() -> rows(list).size() == 2);
        InfoListBean.InfoBean kept = fetchItem("104");
        kept.local = true;
        // A deadline far in the past puts the kept coupon more than a week past its deadline.
        kept.deadlineTime = "2020-01-01";
        PaperUtil.setExtraInfos(Collections.singletonList(kept));
        // loadLocalList merges the kept copy, which is expected to take the place of the server's
        // 104 and sit after 105.
        BrandManager.get().loadLocalList();
        waitUntil(() -> rows(list).equals(Arrays.asList("105 unstar", "104 unstar")));
        // Position 2 is the kept 104; item_shape shows it as expired, and neither clicking it nor
        // the ad at position 1 starts an activity.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.item_shape).getVisibility());
        row(list, 2).performClick();
        row(list, 1).performClick();
        assertNull(nextStarted(page));

        // Starring the kept copy sets its used field to "star" in PaperUtil and leaves the
        // server's favourite list empty.
        row(list, 2).findViewById(R.id.item_star).performClick();
        waitUntil(() -> rows(list).contains("104 star"));
        assertEquals("star", PaperUtil.getExtraInfos().get(0).used);
        assertEquals(Collections.emptyList(), favourites());

        // Marks 104 used on the server, and a scan of it then syncs; the local copy must be
        // dropped.
        post("user/useInformation", "userId", AppConfig.getUserId(), "informationId", "104");
        HttpAction.syncInfoByScan("104");
        waitUntil(() -> PaperUtil.getExtraInfos().isEmpty());
    }
}
