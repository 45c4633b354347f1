/*
 * Serves a two-page pager of statistics fragments, a day page and a month page, creating each page
 * lazily in getItem and caching it in a static SparseArray that every instance of this adapter
 * shares. instantiateItem and destroyItem queue fragment adds and detaches on one pending
 * transaction, and finishUpdate commits that transaction and runs it at once. setPrimaryItem moves
 * the menu visibility and the user-visible hint to whichever page is current. reloadAll reaches
 * both cached fragments, so both pages must have been created before it is called.
 */
package com.galsarix.payday.ui.adapters.statistics;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.galsarix.payday.R;
import com.galsarix.payday.ui.statistics.StatisticsModes;
import com.galsarix.payday.ui.statistics.StatisticsPageFragment;

public class RotatingStatisticsPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private final Context context;
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;
    /**
     * Being static, this cache outlives the adapter and its activity, so a rebuilt adapter finds
     * the retained fragments still in it.
     */
    private static SparseArray<StatisticsPageFragment> mFragments = new SparseArray<>();

    public RotatingStatisticsPagerAdapter(FragmentManager fm, Context context) {
        mFragmentManager = fm;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The page count is fixed: position 0 is the day page and position 1 is the month page,
        // the same order getItem and getPageTitle use.
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Fragment fragment = getItem(position);
        // The transaction is opened on first need and shared by every add and detach until
        // finishUpdate commits it.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // A cached page that is still added, as a retained one is after the activity is
        // recreated, is not added again.
        if (!fragment.isAdded()) {
            mCurTransaction.add(container.getId(), fragment,
                    "fragment:" + position);
        }
        // A page that is not current starts with its options menu and visible hint switched off,
        // so only the primary page contributes menu items.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Nothing changes when the same page is reported again, which the pager does on every
        // layout pass.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // The cached fragment at this position is detached rather than removed, and dropping it
        // from the cache makes the next getItem build a fresh instance.
        mCurTransaction.detach(mFragments.get(position));
        mFragments.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's view is the root view of its fragment.
        return ((Fragment) object).getView() == view;
    }

    public Fragment getItem(int position) {
        Fragment fragment = mFragments.get(position);
        if (fragment != null) return fragment;

        // Any position other than 0 or 1 falls through to the default case and returns null.
        switch (position) {
            case 0:
                StatisticsPageFragment day = StatisticsPageFragment.newInstance(StatisticsModes.DAY);
                // A retained instance survives configuration changes and stays added, which is why
                // instantiateItem checks isAdded.
                day.setRetainInstance(true);
                mFragments.put(position, day);
                return day;
            case 1:
                StatisticsPageFragment month = StatisticsPageFragment.newInstance(StatisticsModes.MONTH);
                month.setRetainInstance(true);
                mFragments.put(position, month);
                return month;
            default:
                return fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commit();
            mCurTransaction = null;
            // commit only schedules the work, so the pending adds and detaches are run here to
            // give the fragments their views before the pager queries isViewFromObject.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every position except 0 gets the month title.
        if (position == 0) {
            return context.getString(R.string.day);
        } else {
            return context.getString(R.string.month);
        }
    }

    public void reloadAll() {
        mFragments.get(0).reload();
        mFragments.get(1).reload();
    }

}
