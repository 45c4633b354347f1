/*
 * Shows colleagues from the local database in a sticky-header list through a ColleaguesAdapter.
 * The search action filters that adapter on every keystroke and on submit. Tapping a row passes
 * the employee id to the parent fragment, which must be a DetailDisplayer. A local broadcast
 * receiver waits for the colleagues synchronizer to finish, then reloads the adapter on success or
 * logs the user out on failure. Views are injected in onCreateView before setupAdapter runs,
 * because setupAdapter uses them.
 */
package com.galsarix.payday.ui.colleagues;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;
import com.galsarix.payday.synchronization.SynchronizationService;
import com.galsarix.payday.synchronization.synchronizers.ColleaguesSynchronizer;
import com.galsarix.payday.ui.DetailDisplayer;
import com.galsarix.payday.ui.adapters.ColleaguesAdapter;
import com.galsarix.payday.ui.adapters.EmployeeAdapter;
import com.galsarix.payday.ui.base.PaydayFragment;
import com.galsarix.payday.utils.Util;

import java.sql.SQLException;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ColleaguesListFragment extends PaydayFragment implements SearchView.OnQueryTextListener,
        AdapterView.OnItemClickListener {

    protected StickyListHeadersListView stickyList;
    TextView empty;

    protected EmployeeAdapter adapter;
    protected BroadcastReceiver syncReceiver;
    DetailDisplayer detailDisplayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_colleagues, container, false);
        ButterKnife.inject(this, v);
        getActivity().setTitle(getString(R.string.colleagues));
        setHasOptionsMenu(true);
        // Registered with each view and unregistered in onDestroyView, so a view recreated on the
        // same instance has one receiver.
        registerBroadcastRecieverForReload();
        // The parent fragment must implement DetailDisplayer; otherwise this cast throws. Row taps
        // are forwarded through this reference.
        detailDisplayer = (DetailDisplayer) getParentFragment();
        // Must run after ButterKnife.inject, since setupAdapter configures stickyList and empty.
        setupAdapter();

        return v;
    }

    protected void registerBroadcastRecieverForReload() {
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver gets every broadcast that matches
                // SynchronizationService.intentFilter, so only those whose "synchronize_class"
                // extra equals ColleaguesSynchronizer are handled.
                if (((Class) intent.getSerializableExtra("synchronize_class"))
                        .equals(ColleaguesSynchronizer.class)) {
                    // A missing "synchronize_successful" extra defaults to false and is handled as
                    // a failed sync.
                    onSynchronizationFinished(
                            intent.getBooleanExtra("synchronize_successful", false));
                }
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncReceiver,
                SynchronizationService.intentFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        initializeMenu(menu, inflater);
    }

    /**
     * Inflates the colleagues menu, binds its search action view to the host activity's searchable
     * configuration, and routes query events to this fragment; subclasses can override
     * onCreateOptionsMenu to replace this setup.
     */
    protected void initializeMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.colleagues, menu);
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled, so the SearchView does not run its own
        // default search action.
        adapter.getFilter().filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on each text change, so the list narrows while typing; an empty string is passed
        // to the filter unchanged.
        adapter.getFilter().filter(newText);
        return true;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver added in onCreateView before the view is torn down, so no
        // reload reaches a destroyed list.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncReceiver);
        super.onDestroyView();
    }

    protected void setupAdapter() {
        // An SQLException while building the adapter is only printed, and list setup continues
        // with whatever adapter is set.
        try {
            adapter = new ColleaguesAdapter(getActivity(), getHelper());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        stickyList.setOnItemClickListener(this);
        // The empty view is shown whenever the adapter has no rows, including when a search filter
        // matches nobody.
        stickyList.setEmptyView(empty);
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAdapter(adapter);
    }

    protected void displayDetail(long colleagueId) {
        detailDisplayer.displayDetail(colleagueId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the id of the Employee at the adapter position, not the row id argument.
        displayDetail(adapter.getItem(position).getId());
    }

    /**
     * On success the adapter reloads its data; on failure the user is logged out with the re-login
     * error message.
     */
    public void onSynchronizationFinished(boolean successful) {
        if (successful) {
            adapter.reload();
        } else {
            Util.logout(context, R.string.error_sync_relogin);
        }
    }
}
