/*
 * Checks drawer pages of the main screen: the points list and the web pages with their URLs. Each
 * test logs in a new user and opens the main screen and a page through MainPages. Points are
 * earned through the server and pulled in through IntegralManager, while list rows are read as
 * text through the base class's collectTexts.
 */
package com.cyrono.ddyou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.entity.UserEntity;
import com.cyrono.ddyou.ui.newui.activity.MainActivity;
import com.cyrono.ddyou.ui.newui.controller.IntegralManager;
import com.cyrono.ddyou.ui.newui.fragment.RootAboutFragment;
import com.cyrono.ddyou.ui.newui.fragment.RootHistoryFragment;
import com.cyrono.ddyou.ui.newui.fragment.RootIntegralFragment;
import com.cyrono.ddyou.ui.newui.fragment.RootPolicyFragment;
import com.cyrono.ddyou.ui.newui.fragment.RootRuleFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PagesTest extends AppTestBase {

    /**
     * Gathers the texts under the list's rows in order, so whole pages can be compared with
     * expected lists.
     */
    private static List<String> texts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        collectTexts(list, out);
        return out;
    }

    // The points page shows an empty view, then one row per brand once points are earned.
    @Test
    public void pointsPageListsPointsPerBrand() throws Exception {
        UserEntity user = loginNewUser("91230020");
        RootIntegralFragment page = MainPages.openPage(MainPages.openMain(), R.string.integral_title, RootIntegralFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.integral_list);
        // Before any points are earned the list shows only its empty-view text.
        waitUntil(() -> texts(list).equals(Arrays.asList("暫無內容")));

        // Points are earned for brand 3 and then brand 1, yet the row for brand 1 with 7 points
        // must come first.
        post("user/signCode", "userId", user.userId, "loginKey", user.loginKey, "brandId", "3", "score", "8");
        post("user/signCode", "userId", user.userId, "loginKey", user.loginKey, "brandId", "1", "score", "7");
        // Asks the manager to fetch points again so the open page gets the new list.
        IntegralManager.get().syncIntegral();
        waitUntil(() -> texts(list).equals(Arrays.asList("晨光咖啡", "7 積分", "城市衣櫥", "8 積分")));
    }

    /**
     * Opens the page through the drawer, takes its WebView by id and returns the URL the shadow
     * recorded.
     */
    private static String loadedUrl(MainActivity main, int title, Class<? extends Fragment> type, int webView) {
        WebView web = MainPages.openPage(main, title, type).getView().findViewById(webView);
        return shadowOf(web).getLastLoadedUrl();
    }

    // Each web page loads its URL; the history URL carries the user's id and encoded key.
    @Test
    public void webPagesLoadTheirUrls() throws Exception {
        UserEntity user = loginNewUser("91230021");
        MainActivity main = MainPages.openMain();
        // The key is changed after the main screen opened, so the history URL shows that the key
        // is read when that page opens; its "+" must appear encoded as %2B.
        user.loginKey = "ab+cd";
        AppConfig.setUserInfo(user);
        assertEquals("https://app-server.example:8071/ddys/user/integralRecord?userId=" + user.userId + "&loginKey=ab%2Bcd",
                loadedUrl(main, R.string.history_title, RootHistoryFragment.class, R.id.history_content));
        assertEquals("https://app.example:8071/ddys//register/rule",
                loadedUrl(main, R.string.rule_title, RootRuleFragment.class, R.id.rule_content));
        assertEquals("https://app-server.example:8071/ddys//ddyou/policy",
                loadedUrl(main, R.string.policy_title, RootPolicyFragment.class, R.id.policy_content));
        assertEquals("https://api.example:8071/ddys//ddyou/about",
                loadedUrl(main, R.string.about_title, RootAboutFragment.class, R.id.about_content));
    }
}
