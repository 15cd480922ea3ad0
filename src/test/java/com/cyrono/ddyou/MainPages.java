/*
 * Opens MainActivity the way a logged-in user would reach it, and opens a drawer page by clicking
 * the row whose title resource matches. openMain grants the location and storage permissions and
 * turns Bluetooth on before building the activity. openPage then polls through
 * AppTestBase.waitUntil, first for drawer rows and then for a fragment of the wanted class with a
 * created view, and returns that fragment.
 */
package com.cyrono.ddyou;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.cyrono.ddyou.ui.newui.activity.MainActivity;
import com.cyrono.ddyou.ui.newui.bean.RootMultiItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens MainActivity as a logged-in user would and picks a drawer page by clicking its row. */
final class MainPages {
    private MainPages() {
    }

    static MainActivity openMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With Bluetooth already on, start-up does not ask to enable it, unlike the disabled case
        // in MainScreenTest.
        BluetoothAdapter.getDefaultAdapter().enable();
        // setup() runs the activity through create, start and resume, so the returned activity is
        // ready for clicks.
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T openPage(MainActivity main, int titleRes, Class<T> page) {
        RecyclerView drawer = main.findViewById(R.id.drawer_root);
        AppTestBase.waitUntil(() -> drawer.getChildCount() > 0);
        // Rows with a null entity are skipped. The loop does not stop at a match, so every row
        // with that title is clicked.
        for (int i = 0; i < drawer.getAdapter().getItemCount(); i++) {
            RootMultiItem item = (RootMultiItem) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) drawer.getAdapter()).getData().get(i);
            if (item.entity != null && item.entity.titleRes == titleRes) {
                int row = i;
                // A row off screen has no view holder, so the list is scrolled to it and the test
                // waits for its holder before clicking.
                drawer.scrollToPosition(row);
                AppTestBase.waitUntil(() -> drawer.findViewHolderForAdapterPosition(row) != null);
                drawer.findViewHolderForAdapterPosition(row).itemView.performClick();
            }
        }
        // Waits for the fragment to be attached and to have created its view, because callers look
        // up views through getView().
        AppTestBase.waitUntil(() -> find(main, page) != null && find(main, page).getView() != null);
        return find(main, page);
    }

    /**
     * Returns the first attached fragment of the given class, or null if none is attached yet.
     */
    private static <T extends Fragment> T find(MainActivity main, Class<T> page) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return page.cast(f);
        }
        return null;
    }
}
