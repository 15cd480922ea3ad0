/*
 * Checks the favourites page and FavoriteManager against favourites saved on the server and items
 * kept through PaperUtil. keepStarredLocally fetches an item from the server and stores it as
 * local and starred, the state that a scan or beacon followed by a star leaves. Rows are found by
 * their title text, and unstarring goes through a confirm dialog. Removing the last local item is
 * checked with the server stopped.
 */
package com.cyrono.ddyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.controller.FavoriteManager;
import com.cyrono.ddyou.ui.newui.fragment.RootFavoriteFragment;
import com.cyrono.ddyou.ui.newui.utils.PaperUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Collections;
import java.util.List;

public class FavoriteTest extends AppTestBase {

    /** Keeps an item locally and starred, as a scan or beacon followed by a star click leaves it. */
    private void keepStarredLocally(String id) throws Exception {
        InfoListBean.InfoBean bean = fetchItem(id);
        bean.local = true;
        bean.used = "star";
        PaperUtil.setExtraInfos(Collections.singletonList(bean));
    }

    /**
     * Titles of the server favourite 104 (NEAR_LUNCH) and the locally kept 107 (SALE).
     */
    private static final String NEAR_LUNCH = "午市套餐減十元", SALE = "季末清貨額外八折";

    /**
     * Reads item_title from the rows currently laid out as children, skipping rows with no title
     * such as the empty-state row.
     */
    private static List<String> titlesOf(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.item_title);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /**
     * The failure message lists the titles that were shown, so a missing row reports what was
     * there instead.
     */
    private static View rowWithTitle(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.item_title);
            if (t != null && title.contentEquals(t.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title + " in " + titlesOf(list));
    }

    /**
     * The confirm dialog must already be showing before its positive button is pressed.
     */
    private static void unstarAfterConfirm(RecyclerView list, String title) {
        rowWithTitle(list, title).findViewById(R.id.item_star).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // Server and locally starred coupons are listed; unstarring after the confirm removes them.
    @Test
    public void favouritesListServerAndLocalItemsAndUnstar() throws Exception {
        loginNewUser("91230001");
        post("user/favorite", "userId", AppConfig.getUserId(), "loginKey", AppConfig.getLoginKey(), "informationId", "104");
        keepStarredLocally("107");
        RootFavoriteFragment page = MainPages.openPage(MainPages.openMain(), R.string.favorite_title, RootFavoriteFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.favorite_list);
        // Both favourites load asynchronously; the titles are compared as sets because no order is
        // asserted.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals(new HashSet<>(Arrays.asList(NEAR_LUNCH, SALE)), new HashSet<>(titlesOf(list)));

        unstarAfterConfirm(list, NEAR_LUNCH);
        waitUntil(() -> titlesOf(list).equals(Collections.singletonList(SALE)));
        // Unstarring the server item must also remove it from the server's favourite list.
        assertEquals(Collections.emptyList(), post("user/new/favoriteList", "userId", AppConfig.getUserId(), "loginKey", AppConfig.getLoginKey()).get("data"));

        mServer.stop(); // the last local one goes even offline
        unstarAfterConfirm(list, SALE);
        List<String> texts = new ArrayList<>();
        // collectTexts appends, so the list is cleared each round and polled until only the
        // empty-state text is left.
        waitUntil(() -> {
            texts.clear();
            collectTexts(list, texts);
            return texts.equals(Collections.singletonList("暫無內容"));
        });
        // The local copy stays in PaperUtil with used set to "unstar" and is not deleted.
        assertEquals("unstar", PaperUtil.getExtraInfos().get(0).used);
    }

    // FavoriteManager merges server and local favourites, a local copy of a server item counted once.
    @Test
    public void localCopyOfServerFavouriteAppearsOnce() throws Exception {
        loginNewUser("91230002");
        post("user/favorite", "userId", AppConfig.getUserId(), "loginKey", AppConfig.getLoginKey(), "informationId", "104");
        keepStarredLocally("104");
        // Each list FavoriteManager delivers is recorded as ids; the test waits for two deliveries
        // and checks only the last.
        List<List<String>> seen = new ArrayList<>();
        FavoriteManager.FavoriteListener listener = infos -> {
            List<String> ids = new ArrayList<>();
            for (InfoListBean.InfoBean info : infos) ids.add(info.informationId);
            seen.add(ids);
        };
        FavoriteManager.get().registerFavorite(listener);
        try {
            FavoriteManager.get().initData();
            waitUntil(() -> seen.size() >= 2);
            assertEquals(Collections.singletonList("104"), seen.get(seen.size() - 1));
        } finally {
            // Unregistering in finally keeps the shared FavoriteManager from calling this listener
            // after the test, even when an assertion fails.
            FavoriteManager.get().unregisterFavorite(listener);
        }
    }
}
