/*
 * Runs the beacon features end to end against the server that AppTestBase starts: a logged-in
 * user, a GPS fix set on the shadow LocationManager and a started MonitorService, then checks
 * which regions the app-wide AltBeacon manager monitors. Entering a region through
 * HttpAction.syncInfoByBeacon must launch BeaconSignActivity and keep the region's item in
 * PaperUtil's local list. The sign-in tests fetch a brand's SignInfo from the server, open the
 * page with it, and read the sign circle's label from what the view draws on a canvas. The
 * once-a-day rule is checked through the server's points and a timestamp in the "app_config"
 * preferences.
 */
package com.cyrono.ddyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyrono.ddyou.entity.UserEntity;
import com.cyrono.ddyou.ui.activity.BeaconSignActivity;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.bean.RelevanceBean;
import com.cyrono.ddyou.ui.newui.controller.HttpAction;
import com.cyrono.ddyou.ui.newui.controller.JumpController;
import com.cyrono.ddyou.ui.newui.service.MonitorService;
import com.cyrono.ddyou.ui.newui.utils.PaperUtil;
import com.google.gson.Gson;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BeaconTest extends AppTestBase {
    /**
     * Beacon UUIDs the server is expected to return or answer for: SHOP_UUID must be monitored
     * from the location set below and MACAU_UUID must not, while signInfo asks the server about
     * MACAU_UUID.
     */
    private static final String SHOP_UUID = "6f1c2a4e-3b7d-4e8a-9c15-2d0b7f3e8a41";
    private static final String MACAU_UUID = "a3d94b20-5e6f-4c71-8b2a-9f04c6e1d357";

    /**
     * Collects the first identifier (the UUID) of each monitored region; getInstanceForApplication
     * gives one manager per application, so regions that MonitorService starts to watch show up
     * here.
     */
    private static List<String> monitoredUuids(Context app) {
        List<String> out = new ArrayList<>();
        for (Region r : BeaconManager.getInstanceForApplication(app).getMonitoredRegions()) out.add(r.getId1().toString());
        return out;
    }

    /**
     * Finds an item by information id in the list PaperUtil keeps; null when it is absent, which
     * lets waitUntil poll on it.
     */
    private static InfoListBean.InfoBean kept(String id) {
        for (InfoListBean.InfoBean info : PaperUtil.getExtraInfos()) if (id.equals(info.informationId)) return info;
        return null;
    }

    /** Puts the GPS beside the shop's beacon and starts the monitor service as JumpController asks for it. */
    private static ServiceController<MonitorService> monitorBesideShop(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix is stamped with the current time; the server is expected to treat these
        // coordinates as near the shop's beacon and not near MACAU_UUID's.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.2820);
        here.setLongitude(114.1580);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // Under Robolectric the start request is only recorded, so the intent is taken back with
        // getNextStartedService and checked to name MonitorService.
        JumpController.startMonitorService();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MonitorService.class.getName(), service.getComponent().getClassName());
        // Builds the service from that same intent and runs create and then onStartCommand (flags
        // 0, startId 1), as the system would; each caller destroys the controller at the end.
        return Robolectric.buildService(MonitorService.class, service).create().startCommand(0, 1);
    }

    // The service fetches the beacons near the GPS location, monitors them, and entering one keeps its item and offers a sign-in.
    @Test
    public void monitorServiceWatchesNearbyBeaconsAndHandlesEntering() throws Exception {
        // A new phone number in every test keeps server-side points, favourites and sessions from
        // other tests out of this one.
        loginNewUser("91230030");
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MonitorService> monitor = monitorBesideShop(app);
        // The beacon list comes back over the network on another thread, so the region set is
        // polled until the shop's UUID appears.
        waitUntil(() -> monitoredUuids(app).contains(SHOP_UUID));
        assertFalse(monitoredUuids(app).contains(MACAU_UUID));

        // Enters the shop's region directly, with 100 and 1 as its second and third identifiers,
        // without running a real scan.
        HttpAction.syncInfoByBeacon(new Region("Region0", Identifier.fromUuid(UUID.fromString(SHOP_UUID)),
                Identifier.fromInt(100), Identifier.fromInt(1)));
        // peek leaves the intent queued so that the next line can take it.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent sign = shadowOf(app).getNextStartedActivity();
        assertEquals(BeaconSignActivity.class.getName(), sign.getComponent().getClassName());
        // The launch is recorded on the application's shadow, and an activity started from a
        // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((sign.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("海港茶餐廳", ((RelevanceBean.SignInfo) sign.getSerializableExtra("ad_information")).brandName);
        // Keeping the item is checked with its own wait, after the launch check; item 105 is
        // expected for this region and must be flagged local.
        waitUntil(() -> kept("105") != null);
        assertTrue(kept("105").local);
        monitor.destroy();
    }

    // A refused beacon list (a later login elsewhere expired this one) monitors nothing new.
    @Test
    public void refusedBeaconListMonitorsNothing() throws Exception {
        loginNewUser("91230035");
        // A second login with the same phone is expected to expire the loginKey that loginNewUser
        // saved, so the service's beacon request with that key is refused.
        post("login", "phone", "+85291230035", "password", "pw1");
        Application app = RuntimeEnvironment.getApplication();
        // Takes whatever regions the shared manager already watches, so the check compares against
        // that set and not against an empty one.
        List<String> before = monitoredUuids(app);
        ServiceController<MonitorService> monitor = monitorBesideShop(app);
        // When nothing should change there is no signal to wait for, so the test sleeps a second
        // for the refused answer and then idles the main looper once through waitUntil(() ->
        // true).
        Thread.sleep(1000);
        waitUntil(() -> true);
        assertEquals(before, monitoredUuids(app));
        monitor.destroy();
    }

    private RelevanceBean.SignInfo signInfo(UserEntity user) throws Exception {
        // Sends the beacon as "UUID,200,2" in upper case; the answer's "data" map holds a
        // "SignInfo" map, which Gson writes back to JSON and reads as RelevanceBean.SignInfo.
        Map<?, ?> answer = post("user/new/beaconRelevance", "userId", user.userId, "loginKey", user.loginKey,
                "beacon", (MACAU_UUID + ",200,2").toUpperCase());
        return new Gson().fromJson(new Gson().toJson(((Map<?, ?>) answer.get("data")).get("SignInfo")), RelevanceBean.SignInfo.class);
    }

    private static BeaconSignActivity open(RelevanceBean.SignInfo info) {
        // start runs setup, so the page is created, started and resumed before the caller looks at
        // it.
        return start(BeaconSignActivity.class, BeaconSignActivity.getBeaconSignIntent(RuntimeEnvironment.getApplication(), info));
    }

    /**
     * The shadow canvas records each drawText call, and the last recorded text is taken as the
     * circle's current label; the 200x200 bitmap only gives the view something to draw on.
     */
    private static String circleText(BeaconSignActivity activity) {
        View circle = activity.findViewById(R.id.sign_circle);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        circle.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(shadowOf(canvas).getTextHistoryCount() - 1).text;
    }

    // The sign-in page pages through the brand's images; signing adds the brand's points once a day.
    @Test
    public void beaconSignInAddsPointsOncePerDay() throws Exception {
        UserEntity user = loginNewUser("91230031");
        RelevanceBean.SignInfo info = signInfo(user);
        BeaconSignActivity page = open(info);
        assertEquals("城市衣櫥", ((TextView) page.findViewById(R.id.brand_name)).getText().toString());
        ViewPager pager = page.findViewById(R.id.ad_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // With 2 pages the left arrow is hidden on page 0; clicking right moves to page 1, the
        // last page, which hides right and shows left.
        assertEquals(View.GONE, page.findViewById(R.id.ad_left).getVisibility());
        page.findViewById(R.id.ad_right).performClick();
        waitUntil(() -> pager.getCurrentItem() == 1);
        assertEquals(View.GONE, page.findViewById(R.id.ad_right).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ad_left).getVisibility());

        assertEquals("簽到", circleText(page));
        // performClick returns true only when a click listener ran; after a successful sign-in the
        // listener is expected to be removed, as checked below.
        assertTrue(page.findViewById(R.id.sign_circle).performClick());
        waitUntil(() -> "今日已簽到".equals(circleText(page)));
        assertEquals("簽到成功", ShadowToast.getTextOfLatestToast());
        assertFalse(page.findViewById(R.id.sign_circle).hasOnClickListeners());
        // The points are read back from the server: one sign-in must give brand 3 the 8 points
        // shown in the expected string.
        Map<?, ?> points = post("user/integral", "userId", user.userId, "loginKey", user.loginKey);
        assertEquals("[{brandId=3, brandName=城市衣櫥, integralValue=8}]", String.valueOf(points.get("data")));

        // A second page opened with the same info must already show the signed label and refuse
        // the click, so the block comes from stored state and not from the first page's views.
        BeaconSignActivity again = open(info);
        assertEquals("今日已簽到", circleText(again));
        assertFalse(again.findViewById(R.id.sign_circle).performClick());
    }

    // A sign-in the server refuses shows its answer and is not kept.
    @Test
    public void refusedSignInIsNotKept() throws Exception {
        UserEntity user = loginNewUser("91230033");
        RelevanceBean.SignInfo info = signInfo(user);
        // Signing directly on the server first makes the app's own attempt a refusal; the server's
        // message is shown as a toast and the circle keeps its unsigned label.
        post("user/signBeacon", "userId", user.userId, "loginKey", user.loginKey, "brandId", info.brandId + "");
        BeaconSignActivity page = open(info);
        page.findViewById(R.id.sign_circle).performClick();
        waitUntil(() -> "今日已簽到".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("簽到", circleText(page));
    }

    // A sign-in from yesterday does not block today's.
    @Test
    public void signInFromYesterdayAllowsSigningAgain() throws Exception {
        RelevanceBean.SignInfo info = signInfo(loginNewUser("91230032"));
        // The last sign-in time is stored under "beacon_sign_" plus the beacon UUID in
        // "app_config"; backdating it by 24 × 60 × 60 × 1000 = 86,400,000 ms must count as another
        // day, and commit() writes it synchronously before the page reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putLong("beacon_sign_" + info.uuid, System.currentTimeMillis() - 24 * 60 * 60 * 1000L).commit();
        BeaconSignActivity page = open(info);
        assertEquals("簽到", circleText(page));
        assertTrue(page.findViewById(R.id.sign_circle).hasOnClickListeners());
    }
}
