/*
 * Checks MainActivity's behaviour at start-up and while running: drawer pages and their title bar,
 * the back-twice exit, the Bluetooth enable request, beacon monitoring, and the brand, guide and
 * points syncs. It also covers an expired login, missing BLE support and the update check with its
 * download service. Most tests log in a fresh user through the base class and open the screen
 * through MainPages. Started services, activities, toasts and dialogs are read back from
 * Robolectric shadows of the shared application.
 */
package com.cyrono.ddyou;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.ui.newui.activity.MainActivity;
import com.cyrono.ddyou.ui.newui.bean.BrandListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.controller.BrandManager;
import com.cyrono.ddyou.ui.newui.controller.GuideManager;
import com.cyrono.ddyou.ui.newui.controller.IntegralManager;
import com.cyrono.ddyou.ui.newui.fragment.RootRuleFragment;
import com.cyrono.ddyou.ui.newui.service.MonitorService;
import com.cyrono.ddyou.ui.newui.service.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

public class MainScreenTest extends AppTestBase {
    /**
     * The Robolectric application, whose shadow records permissions, started services and started
     * activities for the checks below.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Shown means VISIBLE and hidden means GONE, so a view left INVISIBLE fails either check.
     */
    private static void assertShown(Activity main, int id, boolean shown) {
        assertEquals(shown ? View.VISIBLE : View.GONE, main.findViewById(id).getVisibility());
    }

    // A drawer entry shows its page under its title and hides scan/app actions; back twice within 2 s leaves.
    @Test
    public void drawerShowsPageWithTitleAndBackTwiceLeaves() throws Exception {
        loginNewUser("91230040");
        MainActivity main = MainPages.openMain();
        // On the home page the title text is hidden and the scan and app actions are shown;
        // opening a page swaps this.
        assertShown(main, R.id.title_action, false);
        assertShown(main, R.id.scan_action, true);
        assertShown(main, R.id.app_action, true);

        MainPages.openPage(main, R.string.rule_title, RootRuleFragment.class);
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof RootRuleFragment);
        assertEquals(main.getString(R.string.rule_title), ((TextView) main.findViewById(R.id.title_action)).getText().toString());
        assertShown(main, R.id.title_action, true);
        assertShown(main, R.id.scan_action, false);
        assertShown(main, R.id.app_action, false);

        // The first press only shows the exit toast. After more than 2 s the second press counts
        // as a first press again and shows a second toast, hence the count of 2. The third press
        // comes within 2 s and finishes.
        main.onBackPressed();
        Thread.sleep(2100); // the app reads the wall clock
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_application), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // With Bluetooth off start-up asks to enable it (refusing leaves), starts beacon monitoring and syncs brands, guide and points.
    @Test
    public void startUpAsksForBluetoothMonitorsAndSyncs() throws Exception {
        // Only static fields whose type is the class itself are cleared; other static fields of
        // the managers are left as they are.
        for (Class<?> c : new Class<?>[]{BrandManager.class, GuideManager.class, IntegralManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) { // drop the singletons earlier tests filled
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Slot 0 holds the brand ids joined together, slot 1 the guide info ids each followed by a
        // space, slot 2 "brandId:points" for the first points entry or "".
        String[] seen = new String[3];
        BrandManager.BrandListener brands = new BrandManager.BrandListener() {
            @Override
            public void onLoadBrand(List<BrandListBean.BrandBean> list) {
                StringBuilder ids = new StringBuilder();
                for (BrandListBean.BrandBean b : list) ids.append(b.brandId);
                seen[0] = ids.toString();
            }

            @Override
            public void onLoadInfo(String brandId, List<InfoListBean.InfoBean> infoList) {
            }
        };
        GuideManager.GuideListener guide = list -> {
            StringBuilder ids = new StringBuilder();
            for (InfoListBean.InfoBean i : list) ids.append(i.informationId).append(' ');
            seen[1] = ids.toString();
        };
        // With the signCode below for brand 2 and score 4, this yields "2:4".
        IntegralManager.IntegralListener points = list -> seen[2] = list.isEmpty() ? "" : list.get(0).brandId + ":" + list.get(0).integralValue;
        BrandManager.get().register(brands);
        GuideManager.get().registerGuide(guide);
        IntegralManager.get().registerIntegral(points);
        // The finally block unregisters the three listeners so they do not keep receiving updates
        // in later tests.
        try {
            loginNewUser("91230041");
            // Points are earned before the screen opens, so the start-up points sync has one entry
            // to report.
            post("user/signCode", "userId", AppConfig.getUserId(), "loginKey", AppConfig.getLoginKey(), "brandId", "2", "score", "4");
            shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Bluetooth is off, so start-up must ask to enable it.
            BluetoothAdapter.getDefaultAdapter().disable();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();

            ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
            // Only one request for a result is expected.
            assertNull(shadowOf(main).getNextStartedActivityForResult());
            assertEquals(MonitorService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
            // All three start-up syncs must deliver: brands 1, 2 and 3, guide items 101, 102, 103
            // and 106, and the 4 points for brand 2.
            waitUntil(() -> "123".equals(seen[0]) && "101 102 103 106 ".equals(seen[1]) && "2:4".equals(seen[2]));

            // Enabling keeps the screen; refusing the same request finishes it.
            shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
            assertFalse(main.isFinishing());
            shadowOf(main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
            assertTrue(main.isFinishing());
        } finally {
            BrandManager.get().unregister(brands);
            GuideManager.get().unregisterGuide(guide);
            IntegralManager.get().unregisterIntegral(points);
        }
    }

    // With a login expired by a later one elsewhere, the refused start-up syncs leave the main screen as it is.
    @Test
    public void expiredLoginSyncsAreRefusedQuietly() throws Exception {
        loginNewUser("91230045");
        // A second login for the same phone elsewhere makes the key saved by loginNewUser expire
        // on the server.
        post("login", "phone", "+85291230045", "password", "pw1");
        MainActivity main = MainPages.openMain();
        // Gives the start-up syncs time to come back refused before checking that the screen
        // stayed open.
        Thread.sleep(1000);
        waitUntil(() -> true);
        assertFalse(main.isFinishing());
    }

    // A device without BLE is told so and the main screen closes.
    @Test
    public void noBleSupportLeaves() throws Exception {
        // Removing the BLE feature must make start-up show the toast and finish.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        loginNewUser("91230042");
        MainActivity main = MainPages.openMain();
        assertTrue(main.isFinishing());
        assertTrue(ShadowToast.showedToast("BLE is not supported."));
    }

    /**
     * Runs the update service with flags 0 and start id 1, waits until it stops itself, then
     * returns the next activity started from the application, or null if none was.
     */
    private Intent runUpdate(ServiceController<UpdateService> update) {
        update.create().startCommand(0, 1);
        waitUntil(() -> shadowOf(update.get()).isStoppedBySelf());
        return shadowOf(mApp).getNextStartedActivity();
    }

    // An older installed version gets the update dialog; OK downloads the server's package and opens it to install.
    @Test
    public void olderVersionDownloadsAndOpensUpdate() throws Exception {
        // Version code 0 makes the installed app older than the server's version, which triggers
        // the update dialog.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).versionCode = 0;
        loginNewUser("91230043");
        MainPages.openMain();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.update_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Clears services started so far, such as MonitorService, so the next started service is
        // the one launched by the dialog's OK button.
        shadowOf(mApp).clearStartedServices();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !dialog.isShowing());
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());

        // The recorded intent is passed to buildService so the service runs with what the dialog
        // put into it.
        Intent install = runUpdate(Robolectric.buildService(UpdateService.class, service));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is opened through a content URI with a read grant, and the saved file holds
        // the bytes the test server served.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content://com.cyrono.ddyou.file.path.share/external_files_path/update.apk", install.getData().toString());
        assertEquals("update package, version 1", new String(Files.readAllBytes(new File(mApp.getExternalFilesDir(null), "update.apk").toPath()), UTF_8));
    }

    // The installed version itself gets no dialog; a failed download stops the service and opens nothing.
    @Test
    public void sameVersionNoDialogAndFailedDownloadOpensNothing() throws Exception {
        loginNewUser("91230044");
        MainPages.openMain();
        // Waiting for the saved download URL shows that the version check has finished before
        // asserting that no dialog appeared.
        waitUntil(() -> AppConfig.getDownloadUrl().equals("https://api.example:8071/ddys/pic/ddyou-2.apk"));
        assertNull(ShadowDialog.getLatestDialog());
        // With the server stopped the download fails; the service must still stop itself and open
        // nothing.
        mServer.stop();
        assertNull(runUpdate(Robolectric.buildService(UpdateService.class)));
    }
}
