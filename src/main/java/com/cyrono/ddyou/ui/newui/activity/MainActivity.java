/*
 * Hosts the main screen: a drawer list of navigation rows and a pager that holds one fragment per
 * destination. Setup and drawer taps both go through doSelect, which marks the chosen row,
 * switches the top bar between the home icons and a title, and turns the pager to that page.
 * Camera permission requests, resume, pause and activity results are passed on to a MainController
 * created in initData. An intent extra can open the drawer when the activity is created or
 * receives a new intent.
 */
package com.cyrono.ddyou.ui.newui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.newui.adapter.MyFragmentAdapter;
import com.cyrono.ddyou.ui.newui.adapter.RootAdapter;
import com.cyrono.ddyou.ui.newui.bean.RootDivider;
import com.cyrono.ddyou.ui.newui.bean.RootEntity;
import com.cyrono.ddyou.ui.newui.bean.RootHeader;
import com.cyrono.ddyou.ui.newui.bean.RootMultiItem;
import com.cyrono.ddyou.ui.newui.controller.MainController;
import com.cyrono.ddyou.ui.newui.utils.StatusUtil;
import com.cyrono.ddyou.ui.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Boolean intent extra key; when true, the drawer opens on arrival.
     */
    public static final String SHOW_DRAWER_TAG = "show_drawer";
    private final List<RootMultiItem> mRoots = new ArrayList<>();
    private final List<Fragment> mFragments = new ArrayList<>();
    private boolean mShowDrawer = false;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mRootList;
    private RootAdapter mRootAdapter;
    private MyViewPager mViewPager;
    private MyFragmentAdapter mFragmentAdapter;

    private TextView mTitleAction;
    private ImageView mHomeAction;
    private ImageView mScanAction;
    private ImageView mAppAction;
    private MainController mMainController;

    /**
     * Only entity rows navigate; taps on header or divider rows do nothing. An entity tap closes
     * the drawer and then selects that row's id.
     */
    private final BaseQuickAdapter.OnItemClickListener mItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            RootMultiItem item = (RootMultiItem) adapter.getData().get(position);

            if (item.getItemType() == RootMultiItem.ROOT_ENTITY_ITEM) {
                mDrawerLayout.closeDrawer(mRootList);
                doSelect(item.entity.id);
            }
        }
    };

    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // mHomeAction is this view, so the menu icon opens the drawer that holds the
                // navigation list.
                case R.id.menu_action:
                    mDrawerLayout.openDrawer(mRootList);
                    break;

                case R.id.scan_action:
                    // The controller handles the camera permission request for scanning.
                    if (mMainController != null) {
                        mMainController.grantCameraPermissions();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusUtil.setSystemStatus(this, true, true);
        setContentView(R.layout.activity_main);

        // initView must run first because it creates both adapters that initData fills and selects
        // from, and parseIntent needs the drawer views.
        initView();
        initData();

        if (getIntent() != null) {
            parseIntent(getIntent());
        }
    }

    private void parseIntent(Intent intent) {
        // A missing or false extra leaves the drawer as it is; this never closes an open drawer.
        mShowDrawer = intent.getBooleanExtra(SHOW_DRAWER_TAG, false);

        if (mShowDrawer) {
            mDrawerLayout.openDrawer(mRootList);
        }
    }

    private void initData() {
        mMainController = new MainController(this);

        // This order is required: drawer rows must exist before doSelect walks them, and pages
        // must exist before it turns the pager. The screen starts on the home page.
        initRootData();
        initFragment();

        doSelect(RootEntity.sHome);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the extra again, so a new intent with show_drawer set to true reopens the drawer
        // on this same instance.
        parseIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mMainController != null) {
            mMainController.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mMainController != null) {
            mMainController.onPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mMainController != null) {
            mMainController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Marks only the entity row whose id matches, clears the others, and passes the list back so
     * the adapter redraws the highlight. An id with no matching row clears every highlight but
     * still turns the pager.
     */
    private void doSelect(int id) {
        List<RootMultiItem> data = mRootAdapter.getData();

        for (RootMultiItem item : data) {
            if (item.getItemType() == RootMultiItem.ROOT_ENTITY_ITEM) {
                if (item.entity.id == id) {
                    item.select = true;
                } else {
                    item.select = false;
                }
            }
        }

        mRootAdapter.setNewData(data);
        // Home shows the app and scan icons with no title; every other page hides both icons and
        // shows its drawer label as the title.
        if (id == RootEntity.sHome) {
            mAppAction.setVisibility(View.VISIBLE);
            mScanAction.setVisibility(View.VISIBLE);
            mTitleAction.setVisibility(View.GONE);
        } else {
            mTitleAction.setText(getSelectTitle(id));
            mTitleAction.setVisibility(View.VISIBLE);
            mAppAction.setVisibility(View.GONE);
            mScanAction.setVisibility(View.GONE);
        }

        // The id is used directly as the page index, which depends on initFragment adding pages in
        // id order.
        mViewPager.setCurrentItem(id);
    }

    /**
     * Looks up the drawer label for an id by scanning entity rows. It returns null when no entity
     * row has that id.
     */
    private String getSelectTitle(int id) {
        List<RootMultiItem> data = mRootAdapter.getData();

        for (RootMultiItem item : data) {
            if (item.getItemType() == RootMultiItem.ROOT_ENTITY_ITEM) {
                if (item.entity.id == id) {
                    return getString(item.entity.titleRes);
                }
            }
        }
        return null;
    }

    private void initFragment() {
        // Clearing first keeps the page list from doubling if this runs again.
        mFragments.clear();

        // 页面按id排列，doSelect用id作页码
        for (int id = RootEntity.sHome; id <= RootEntity.sAbout; id++) {
            mFragments.add(RootEntity.getFragmentById(id));
        }

        mFragmentAdapter.setNewData(mFragments);
    }

    /**
     * Builds the drawer rows in display order: header, home, divider, four entries, divider, three
     * entries. Each entity carries its label resource and its page id.
     */
    private void initRootData() {
        mRoots.clear();

        RootHeader header = new RootHeader("");
        RootEntity home = new RootEntity(R.string.home_title, RootEntity.sHome);
        // One divider instance is reused for both separator rows.
        RootDivider divider = new RootDivider();
        RootEntity account = new RootEntity(R.string.account_title, RootEntity.sAccount);
        RootEntity favorite = new RootEntity(R.string.favorite_title, RootEntity.sFavorite);
        RootEntity integral = new RootEntity(R.string.integral_title, RootEntity.sIntegral);
        RootEntity history = new RootEntity(R.string.history_title, RootEntity.sHistory);
        RootEntity rule = new RootEntity(R.string.rule_title, RootEntity.sRule);
        RootEntity policy = new RootEntity(R.string.policy_title, RootEntity.sPolicy);
        RootEntity about = new RootEntity(R.string.about_title, RootEntity.sAbout);

        mRoots.add(new RootMultiItem(RootMultiItem.ROOT_HEADER_ITEM, header));
        mRoots.add(new RootMultiItem(RootMultiItem.ROOT_ENTITY_ITEM, home));
        mRoots.add(new RootMultiItem(RootMultiItem.ROOT_DIVIDER_ITEM, divider));
        mRoots.add(new RootMultiItem(RootMultiItem.ROOT_ENTITY_ITEM, account));
        mRoots.add(new RootMultiItem(RootMultiItem.ROOT_ENTITY_ITEM, favorite));
        mRoots.add(new RootMultiItem(RootMultiItem.ROOT_ENTITY_ITEM, integral));
        mRoots.add(new RootMultiItem(RootMultiItem.ROOT_ENTITY_ITEM, history));
        mRoots.add(new RootMultiItem(RootMultiItem.ROOT_DIVIDER_ITEM, divider));
        mRoots.add(new RootMultiItem(RootMultiItem.ROOT_ENTITY_ITEM, rule));
        mRoots.add(new RootMultiItem(RootMultiItem.ROOT_ENTITY_ITEM, policy));
        mRoots.add(new RootMultiItem(RootMultiItem.ROOT_ENTITY_ITEM, about));

        mRootAdapter.setNewData(mRoots);
    }

    private void initView() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mViewPager = findViewById(R.id.view_pager);
        mRootList = findViewById(R.id.drawer_root);
        mHomeAction = findViewById(R.id.menu_action);
        mTitleAction = findViewById(R.id.title_action);
        mAppAction = findViewById(R.id.app_action);
        mScanAction = findViewById(R.id.scan_action);

        mHomeAction.setOnClickListener(mClickListener);
        mScanAction.setOnClickListener(mClickListener);
        mViewPager.setCanScroll(false);

        mFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mFragmentAdapter);

        mRootAdapter = new RootAdapter();
        mRootList.setLayoutManager(new LinearLayoutManager(this));
        mRootList.setAdapter(mRootAdapter);
        mRootAdapter.setOnItemClickListener(mItemClickListener);
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none yet.
     */
    private long mCurrentTime = 0;

    @Override
    public void onBackPressed() {
        // Press back twice to exit. A press more than 2000 ms after the last toast shows the toast
        // and starts a new window; a press inside the window finishes. For example, presses at t
        // and t+1500 exit, while presses at t and t+2500 show the toast twice.
        if (System.currentTimeMillis() - mCurrentTime > 2000) { //当前系统毫秒数 - 上次点击时间 > 2000毫秒
            showToast(R.string.exit_application);
            mCurrentTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

}
