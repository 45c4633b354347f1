/*
 * Reuses the colleagues list as a picker, with the mode read from the fragment arguments. With
 * "search_person" set, a tap returns one employee to the calling activity under "person" and
 * finishes it. With "search_people" set, taps toggle selection in the adapter, and the Done menu
 * item returns all selected employees under "people". With neither flag, taps behave as in the
 * parent list.
 */
package com.galsarix.payday.ui.colleagues;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SearchView;

import com.galsarix.payday.R;
import com.galsarix.payday.model.employee.Employee;

import java.util.ArrayList;

public class ColleaguesListSelectFragment extends ColleaguesListFragment implements SearchView.OnQueryTextListener {

    private boolean forSingleResult = false;
    private boolean forMultiResult = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flags are read before super.onCreateView, because that call runs setupAdapter, which
        // checks forMultiResult.
        if (getArguments() != null) {
            forSingleResult = getArguments().getBoolean("search_person", false);
            forMultiResult = getArguments().getBoolean("search_people", false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        if (forMultiResult) {
            adapter.setSelectMode(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Employee employee = adapter.getItem(position);
        // Single mode is checked first, so when both flags are set a tap returns one employee
        // right away.
        if (forSingleResult) {
            Intent result = new Intent();
            result.putExtra("person", employee.toSimpleEmployee());
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        } else if (forMultiResult) {
            adapter.select(position);
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces the parent menu setup without calling super, using the select menu, which holds
        // the done item handled below.
        inflater.inflate(R.menu.colleagues_select, menu);
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final android.support.v7.widget.SearchView searchView =
                (android.support.v7.widget.SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            Intent result = new Intent();
            // Each selected employee is converted to its simple form; if nothing is selected, an
            // empty list is still returned with RESULT_OK.
            ArrayList employees = new ArrayList<>();
            for (Employee employee : adapter.getSelectedEmployees()) {
                employees.add(employee.toSimpleEmployee());
            }
            result.putExtra("people", employees);
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
