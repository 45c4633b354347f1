/*
 * Hosts the navigation drawer. A MenuAdapter lists entries that each carry a fragment; picking one
 * replaces the content frame with that fragment and closes the drawer shortly after. The menu is
 * built in a fixed order: quick registration when a stored registration type asks for it, the
 * seven user entries, five more for department managers, then a logout entry with no fragment. The
 * first screen comes from an intent extra. A local broadcast receiver, live from onCreate to
 * onDestroy, rebuilds the menu after a registrations sync, since the quick registration entry
 * depends on stored types.
 */
package com.galsarix.payday.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.PaydayApplication;
import com.galsarix.payday.R;
import com.galsarix.payday.model.registrations.RegistrationType;
import com.galsarix.payday.synchronization.SynchronizationService;
import com.galsarix.payday.synchronization.synchronizers.RegistrationsSynchronizer;
import com.galsarix.payday.ui.adapters.MenuAdapter;
import com.galsarix.payday.ui.base.PaydayActivity;
import com.galsarix.payday.ui.colleagues.ColleaguesFragment;
import com.galsarix.payday.ui.colleagues.EmployeeInDepartmentFragment;
import com.galsarix.payday.ui.messageboard.MessageBoardsFragment;
import com.galsarix.payday.ui.messages.MessagesFragment;
import com.galsarix.payday.ui.openduties.OpenDutiesListFragment;
import com.galsarix.payday.ui.profile.ProfileFragment;
import com.galsarix.payday.ui.registrations.RegistrationsFragment;
import com.galsarix.payday.ui.registrations.approval.ApprovalFragment;
import com.galsarix.payday.ui.registrations.quickregistration.QuickRegistrationFragment;
import com.galsarix.payday.ui.statistics.StatisticsFragment;
import com.galsarix.payday.ui.wishes.WishListFragment;
import com.galsarix.payday.ui.workplan.WorkPlanFragment;
import com.galsarix.payday.ui.workplan.dutyschedule.DutyScheduleFragment;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.Util;

import java.sql.SQLException;

public class MainActivity extends PaydayActivity implements MenuAdapter.OnMenuClickListener {

    /**
     * Int extra naming the start entry as a menu position counted as if quick registration were
     * hidden; onCreate shifts it when that entry is shown.
     */
    public final static String EXTRA_FRAGMENT = "fragment_to_show";

    /**
     * Position of registrations with quick registration hidden: message boards 0, messages 1, work
     * plan 2, open duties 3, registrations 4.
     */
    public static final int FRAGMENT_REGISTRATIONS = 4;

    private BroadcastReceiver syncReceiver;

    @InjectView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @InjectView(R.id.drawer_view)
    LinearLayout mDrawerView;

    @InjectView(R.id.left_drawer)
    ListView mDrawerList;

    @InjectView(R.id.content_frame)
    FrameLayout frame;

    /**
     * Replaced wholesale when the menu is rebuilt after a registrations sync.
     */
    MenuAdapter menuAdapter;

    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.inject, which looks the bound views up in it.
        setContentView(R.layout.activity_main);
        ButterKnife.inject(this);

        mTitle = getTitle();

        // Order matters: the toolbar must exist before the drawer toggle takes it, and the adapter
        // must exist before menu options are added.
        setupActionBar();
        setupNavigationDrawer();
        addMenuOptions();
        registerBroadcastRecieverForReload();

        // Only on a fresh start; after recreation the fragment manager restores the fragment that
        // was shown.
        if (savedInstanceState == null) {
            int fragmentToShow = getIntent().getIntExtra(EXTRA_FRAGMENT, 0);
            // A given position counts the entries without quick registration, which comes first
            // when shown.
            if (getIntent().hasExtra(EXTRA_FRAGMENT) && menuAdapter.getFragmentOnPosition(0).fragment instanceof QuickRegistrationFragment) {
                // Example: FRAGMENT_REGISTRATIONS is 4, and with quick registration at 0,
                // registrations sit at 5. With no extra, position 0 is used unchanged, whichever
                // entry comes first.
                fragmentToShow++;
            }
            Logger.debug("Fragment to show " + fragmentToShow);

            selectDrawerItem(fragmentToShow);
            openDrawerItem(fragmentToShow);
        }
    }

    private void setupActionBar() {
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void setupNavigationDrawer() {
        menuAdapter = new MenuAdapter(this, this);
        mDrawerList.setAdapter(menuAdapter);

        // The toggle ties the toolbar's home icon to the drawer; as the drawer listener it also
        // follows slides.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                getToolbar(),
                R.string.open,
                R.string.close
        );

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerToggle.syncState();

        // A transparent scrim leaves the content undimmed while the drawer is open.
        mDrawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
    }

    private void addMenuOptions() {
        // Added first so that quick registration takes position 0.
        displayOrHideQuickRegistration();
        addUsersMenuOptions();

        if (isManager()) {
            addManagerMenuOptions();
        }

        // A null fragment marks this entry, so openDrawerItem logs out instead of showing a
        // screen.
        PaydayMenuItem logout = new PaydayMenuItem(null, "Logout", true);
        logout.logout = true;
        menuAdapter.addUserOption(logout);
    }

    /**
     * Only the DepartmentManager role gets the manager entries.
     */
    private boolean isManager() {
        return ((PaydayApplication) context.getApplicationContext()).getRole() == PaydayApplication.ROLE.DepartmentManager;
    }

    private void addManagerMenuOptions() {
        menuAdapter.addUserOption(new PaydayMenuItem(new EmployeeInDepartmentFragment(), getString(R.string.employees_in_department), true));

        menuAdapter.addUserOption(new PaydayMenuItem(new ApprovalFragment(), getString(R.string.approval), false));
        menuAdapter.addUserOption(new PaydayMenuItem(new DutyScheduleFragment(), getString(R.string.duty_schedule), false));
        menuAdapter.addUserOption(new PaydayMenuItem(new WishListFragment(), getString(R.string.wishes), false));
        menuAdapter.addUserOption(new PaydayMenuItem(new StatisticsFragment(), getString(R.string.statistics), false));
    }

    private void addUsersMenuOptions() {
        menuAdapter.addUserOption(new PaydayMenuItem(new MessageBoardsFragment(), getString(R.string.messageboard), false));
        menuAdapter.addUserOption(new PaydayMenuItem(new MessagesFragment(), getString(R.string.messages), false));
        menuAdapter.addUserOption(new PaydayMenuItem(new WorkPlanFragment(), getString(R.string.workplan), false));
        menuAdapter.addUserOption(new PaydayMenuItem(new OpenDutiesListFragment(), getString(R.string.open_duties), false));
        menuAdapter.addUserOption(new PaydayMenuItem(new RegistrationsFragment(), getString(R.string.registrations), false));
        menuAdapter.addUserOption(new PaydayMenuItem(new ColleaguesFragment(), getString(R.string.colleagues), false));
        menuAdapter.addUserOption(new PaydayMenuItem(new ProfileFragment(), getString(R.string.my_profile), false));
    }

    private void displayOrHideQuickRegistration() {
        try {
            boolean found = false;
            // Stops at the first type flagged for quick registration; a SQLException is swallowed,
            // which leaves the entry out.
            Dao dao = getHelper().getDao(RegistrationType.class);
            for (Object o : dao.queryForAll()) {
                if (((RegistrationType) o).isShowInQuickRegistration()) {
                    found = true;
                    break;
                }
            }

            if (found) {
                menuAdapter.addUserOption(new PaydayMenuItem(new QuickRegistrationFragment(), getString(R.string.quick_registration), false));
            }
        } catch (SQLException e) {}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home icon first, opening or closing the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void openDrawerItem(int position) {
        PaydayMenuItem item = menuAdapter.getFragmentOnPosition(position);
        Fragment fragment = item.fragment;
        // The logout entry is built with no fragment, so a null here logs out.
        if (fragment == null) {
            Util.logout(this, R.string.logout_successful);
        } else {
            openFragment(fragment);
        }
    }

    private void selectDrawerItem(int position) {
        mDrawerList.setItemChecked(position, true);
        openDrawerItem(position);
    }

    private void openFragment(Fragment fragment) {
        // commit() throws IllegalStateException once the activity's state has been saved, so this
        // must run before then.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

        // The drawer is closed on the UI thread 100 ms after the transaction is committed.
        frame.postDelayed(new Runnable() {

            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.closeDrawer(mDrawerView);
                    }
                });

            }
        }, 100);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Kept in mTitle and sent to the support action bar rather than the window title.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the indicator match whether the drawer came back open.
        mDrawerToggle.syncState();

        ActionBar bar = getSupportActionBar();
        Drawable drawable = getResources().getDrawable(R.drawable.ic_menu);
        // The menu icon is tinted with the primary colour via SRC_ATOP, then shown as the home
        // indicator.
        drawable.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);

        bar.setHomeAsUpIndicator(drawable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public void registerBroadcastRecieverForReload() {
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra names the synchronizer class the broadcast reports on; only a
                // registrations sync changes the menu.
                Class synchronizeClass = (Class) intent.getSerializableExtra("synchronize_class");
                if (synchronizeClass.equals(RegistrationsSynchronizer.class)) {
                    Logger.debug("Upravuju menu");
                    // The menu is built again, so quick registration comes first, or goes, as the
                    // stored types now say.
                    menuAdapter = new MenuAdapter(MainActivity.this, MainActivity.this);
                    mDrawerList.setAdapter(menuAdapter);
                    addMenuOptions();
                }
            }
        };

        // Registered through LocalBroadcastManager, so only in-app broadcasts arrive; it stays
        // registered while the activity is stopped, until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, SynchronizationService.intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; otherwise the manager would keep holding the
        // receiver and, through it, the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        super.onDestroy();
    }

    /**
     * Listener callback that logs out, as the logout entry does.
     */
    @Override
    public void logout() {
        Util.logout(this, R.string.logout_successful);
    }

    /**
     * Listener callback; it goes through openFragment so the drawer closes as it does after a
     * drawer pick.
     */
    @Override
    public void showFragment(Fragment fragment) {
        openFragment(fragment);
    }
}
