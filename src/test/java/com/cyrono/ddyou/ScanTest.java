/*
 * Tests QR scanning from the main screen and from a brand's page. The scan helper clicks
 * scan_action, takes the ScanActivity request the screen started and builds that scanner. It then
 * makes the scanner report a text through the ZBarView delegate, or leave by its back button, and
 * feeds the scanner's result back to the screen by hand. Effects are polled from the server's
 * user/integral points and from the items PaperUtil keeps. In these tests, texts starting with 0
 * add points to a brand and texts starting with 1 keep an information item.
 */
package com.cyrono.ddyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.ui.newui.activity.BrandDetailActivity;
import com.cyrono.ddyou.ui.newui.activity.MainActivity;
import com.cyrono.ddyou.ui.newui.activity.ScanActivity;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.utils.PaperUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

public class ScanTest extends AppTestBase {

    /** Clicks the screen's scan action, lets the scanner read the text (null: its back button) and returns its answer. */
    private static void scan(Activity from, String text) throws Exception {
        // The camera permission is granted before the click, so the screen already holds it when
        // it reacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        from.findViewById(R.id.scan_action).performClick();
        // The scanner can be started after the click returns, so the helper waits for the request
        // before taking it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult ask = shadowOf(from).getNextStartedActivityForResult();
        // Both screens must ask for the scanner with request code 121.
        assertEquals(121, ask.requestCode);
        ScanActivity scanner = start(ScanActivity.class, ask.intent);
        if (text == null) {
            scanner.findViewById(R.id.back_action).performClick();
        } else {
            // ZBarView here opens no camera and never calls its delegate itself, so the test reads
            // the private mDelegate the scanner set and calls its success callback as a scan
            // would.
            Field delegate = ZBarView.class.getDeclaredField("mDelegate");
            delegate.setAccessible(true);
            ((QRCodeView.Delegate) delegate.get(scanner.findViewById(R.id.zbar_view))).onScanQRCodeSuccess(text);
        }
        // Both a read code and the back button must close the scanner before its result is passed
        // on.
        assertTrue(scanner.isFinishing());
        shadowOf(from).receiveResult(ask.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private String points() {
        try {
            // Gives the text of the points data, such as [] for none; checked exceptions are
            // wrapped so the method can be used inside waitUntil lambdas.
            return String.valueOf(post("user/integral", "userId", AppConfig.getUserId(), "loginKey", AppConfig.getLoginKey()).get("data"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String keptIds() {
        StringBuilder ids = new StringBuilder();
        // Each kept item adds its id, then L if it is local, then a space, for example "104L ".
        for (InfoListBean.InfoBean info : PaperUtil.getExtraInfos()) ids.append(info.informationId).append(info.local ? "L " : " ");
        return ids.toString();
    }

    // From the main screen "0,brand,score" adds the points on the server and "1,id" keeps the item locally.
    @Test
    public void mainScreenScanSignsPointsAndKeepsItem() throws Exception {
        loginNewUser("91230050");
        MainActivity main = MainPages.openMain();
        // "0,1,7" must give brand 1 seven points, listed under that brand's name.
        scan(main, "0,1,7");
        waitUntil(() -> points().equals("[{brandId=1, brandName=晨光咖啡, integralValue=7}]"));
        scan(main, "1,104");
        waitUntil(() -> keptIds().equals("104L "));

        // the same code again keeps one copy, refreshed from the server and still starred
        List<InfoListBean.InfoBean> kept = PaperUtil.getExtraInfos();
        // The kept copy is starred and its title emptied locally, so a refresh from the server
        // shows up as a non-empty title again.
        kept.get(0).used = "star";
        kept.get(0).title = "";
        PaperUtil.setExtraInfos(kept);
        scan(main, "1,104");
        // Waits on the last item, the one a new scan of the same code refreshes.
        waitUntil(() -> {
            List<InfoListBean.InfoBean> now = PaperUtil.getExtraInfos();
            return !now.get(now.size() - 1).title.isEmpty();
        });
        // Still only one entry, and the star set before the rescan survives the refresh.
        assertEquals("104L ", keptIds());
        assertEquals("star", PaperUtil.getExtraInfos().get(0).used);
    }

    // From a brand's page a sign code raises the points its header shows.
    @Test
    public void brandPageScanShowsNewPoints() throws Exception {
        loginNewUser("91230051");
        // The brand page is opened directly with brand 1's id and name, without going through the
        // main screen.
        BrandDetailActivity brand = start(BrandDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), BrandDetailActivity.class)
                .putExtra("brand_id", "1").putExtra("brand_name", "晨光咖啡"));
        scan(brand, "0,1,9");
        // The header view can be missing at first, so it is checked for null before its text is
        // read; a new user scanning "0,1,9" must see exactly 9 points.
        waitUntil(() -> brand.findViewById(R.id.header_name) != null
                && "我的積分：9".contentEquals(((TextView) brand.findViewById(R.id.header_name)).getText()));
    }

    // Malformed codes, a code of another kind and leaving the scanner by its back button change nothing, on either screen.
    @Test
    public void malformedOrCancelledScansDoNothing() throws Exception {
        loginNewUser("91230052");
        MainActivity main = MainPages.openMain();
        BrandDetailActivity brand = start(BrandDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), BrandDetailActivity.class)
                .putExtra("brand_id", "1").putExtra("brand_name", "晨光咖啡"));
        for (Activity screen : new Activity[]{main, brand}) {
            // In order: a sign code without a score, a keep code without an id, an unknown first
            // field, an id that must keep nothing, empty text, and null for the back button.
            for (String text : new String[]{"0,1", "1", "2,104", "1,999", "", null}) scan(screen, text);
        }
        // There is no change to wait for here, so the sleep gives any request that did go out time
        // to finish before the empty checks.
        Thread.sleep(300);
        waitUntil(() -> true);
        // [] means no brand has points for this user.
        assertEquals("[]", points());
        assertEquals("", keptIds());
    }
}
