/*
 * Describes one navigation entry by a title string resource and an id, and maps each id to the
 * fragment shown for it. The id constants run from 0 to 7, and getFragmentById builds a new
 * fragment on every call.
 */
package com.cyrono.ddyou.ui.newui.bean;

import android.support.v4.app.Fragment;

import com.cyrono.ddyou.ui.newui.fragment.RootAboutFragment;
import com.cyrono.ddyou.ui.newui.fragment.RootAccountFragment;
import com.cyrono.ddyou.ui.newui.fragment.RootFavoriteFragment;
import com.cyrono.ddyou.ui.newui.fragment.RootHistoryFragment;
import com.cyrono.ddyou.ui.newui.fragment.RootHomeFragment;
import com.cyrono.ddyou.ui.newui.fragment.RootIntegralFragment;
import com.cyrono.ddyou.ui.newui.fragment.RootPolicyFragment;
import com.cyrono.ddyou.ui.newui.fragment.RootRuleFragment;

public class RootEntity {

    public static final int sHome = 0;
    public static final int sAccount = 1;
    public static final int sFavorite = 2;
    public static final int sIntegral = 3;
    public static final int sHistory = 4;
    public static final int sPolicy = 5;
    public static final int sRule = 6;
    public static final int sAbout = 7;


    /**
     * titleRes is a string resource id that RootAdapter passes to setText, and id should be one of
     * the constants above.
     */
    public final int titleRes;
    public final int id;

    public RootEntity(int titleRes, int id) {
        this.titleRes = titleRes;
        this.id = id;
    }

    /**
     * This method is static and needs no RootEntity instance; for example, 3 returns a new
     * RootIntegralFragment.
     */
    public static Fragment getFragmentById(int id) {
        switch (id) {
            case RootEntity.sHome:
                return new RootHomeFragment();
            case RootEntity.sAccount:
                return new RootAccountFragment();
            case RootEntity.sFavorite:
                return new RootFavoriteFragment();
            case RootEntity.sIntegral:
                return new RootIntegralFragment();
            case RootEntity.sHistory:
                return new RootHistoryFragment();
            case RootEntity.sPolicy:
                return new RootPolicyFragment();
            case RootEntity.sRule:
                return new RootRuleFragment();
            case RootEntity.sAbout:
                return new RootAboutFragment();
        }
        // Any id outside 0 to 7 falls back to the home fragment, so this method never returns
        // null.
        return new RootHomeFragment();
    }

}
