/*
 * Hosts the statistics screen: a tab strip over a pager of statistics pages, plus the department
 * selection that those pages read through getDepartments. When the activity is created, it loads
 * the user's profile and builds the list of departments the user may see. It then selects all of
 * them and attaches the pager adapter. The options menu opens a multi-choice dialog; confirming it
 * replaces the selection and asks the pager adapter to reload. The selected list and index array
 * go into the instance state and come back from it.
 */
package com.galsarix.payday.ui.statistics;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.model.employee.Profile;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.ui.adapters.DepartmentByExternalRightsAdapter;
import com.galsarix.payday.ui.adapters.statistics.RotatingStatisticsPagerAdapter;
import com.galsarix.payday.ui.base.PaydayFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class StatisticsFragment extends PaydayFragment {
        /**
         * Selection read by the child pages; it starts empty and is replaced as a whole by
         * selectDepartments or by state restore.
         */
        ArrayList<Department> departments = new ArrayList<Department>();
        /**
         * Set as a side effect of getDepartmentsAvailableForUser to the first Profile row.
         */
        Profile profile;


        @InjectView(R.id.tabs)
        TabLayout tabLayout;

        @InjectView(R.id.viewpager)
        ViewPager viewPager;

        /**
         * Created in bindViewPagerAndTabLayout; reloadTabs depends on onActivityCreated having run
         * first.
         */
        private RotatingStatisticsPagerAdapter adapter;

        /**
         * Lists every department available to the user; the dialog's items and the positions in
         * selectedDepartmentIncides both refer to its order.
         */
        DepartmentByExternalRightsAdapter departmentsAdapter;
        Integer[] selectedDepartmentIncides;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View v = inflater.inflate(R.layout.fragment_statistics, container, false);
                // Must follow inflate, so that tabLayout and viewPager are non-null before
                // onActivityCreated uses them.
                ButterKnife.inject(this, v);
                setHasOptionsMenu(true);
                getActivity().setTitle(getString(R.string.statistics));
                return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
                super.onActivityCreated(savedInstanceState);
                // The selection is filled before the pager adapter is attached, so pages created
                // by the adapter find departments to load.
                preselectAllDepartments();
                bindViewPagerAndTabLayout();
        }

        private void bindViewPagerAndTabLayout() {
                adapter = new RotatingStatisticsPagerAdapter(getChildFragmentManager(), getContext());

                viewPager.setAdapter(adapter);
                // Keeps up to two pages on each side of the current one alive, so switching tabs
                // does not destroy their views.
                viewPager.setOffscreenPageLimit(2);
                tabLayout.setupWithViewPager(viewPager);

        }

        /**
         * Builds the adapter and an index array 0..count-1, so every department starts checked.
         * For example, three departments give {0, 1, 2}. If the profile lookup failed, both are
         * empty and pages skip loading.
         */
        private void preselectAllDepartments() {
                departmentsAdapter = new DepartmentByExternalRightsAdapter(getContext(),getHelper(), getDepartmentsAvailableForUser());
                selectedDepartmentIncides = new Integer[departmentsAdapter.getCount()];
                for (int i = 0; i < departmentsAdapter.getCount(); i++) {
                        selectedDepartmentIncides[i] = i;
                }
                this.selectDepartments(new ArrayList<Department>(departmentsAdapter.getAll()), selectedDepartmentIncides);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                // Departments go in as a parcelable list and the indices as a Serializable
                // Integer[].
                outState.putParcelableArrayList("departments", departments);
                outState.putSerializable("incides", this.selectedDepartmentIncides);

        }

        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
                super.onViewStateRestored(savedInstanceState);
                // onViewStateRestored runs after onActivityCreated, so restored values replace the
                // all-departments preselection. The adapter itself is rebuilt, and the restored
                // indices are read against its order.
                if (savedInstanceState != null) {
                        this.departments = savedInstanceState.getParcelableArrayList("departments");
                        this.selectedDepartmentIncides = (Integer[]) savedInstanceState.getSerializable("incides");
                }
        }

        /**
         * The list is copied, the array is kept by reference.
         */
        public void selectDepartments(List<Department> selectedDepartments, Integer[] selectedIndices) {
                // The dialog passes its own which array here, and getSelectedDepartmentIncides
                // later hands that same array back as the dialog's checked items.
                this.departments = new ArrayList<Department>(selectedDepartments);
                this.selectedDepartmentIncides = selectedIndices;
        }

        public List<Department> getDepartments() {
                // Returns the live list, not a copy.
                return this.departments;
        }

        public Integer[] getSelectedDepartmentIncides() {
                return selectedDepartmentIncides;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
                super.onCreateOptionsMenu(menu, inflater);
                inflater.inflate(R.menu.statistics_menu, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                int id = item.getItemId();

                //noinspection SimplifiableIfStatement
                if (id == R.id.select_department) {
                        selectDepartment();
                        return true;
                }

                return super.onOptionsItemSelected(item);
        }

        private void selectDepartment() {
                // Dialog items come from the adapter and start checked at the stored indices.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.departments)
                        .items(departmentsAdapter.getAll())
                        .itemsCallbackMultiChoice(getSelectedDepartmentIncides(), new MaterialDialog.ListCallbackMultiChoice() {
                                        @Override
                                        public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                                // which holds the checked positions in adapter
                                                // order; each is mapped back to its Department.
                                                // Unchecking all gives an empty selection, which
                                                // makes pages skip their request.
                                                List<Department> deps = new LinkedList<Department>();
                                                for (Integer i : which) {
                                                        deps.add(getDepartmentsAdapter().getItem(i));
                                                }
                                                selectDepartments(deps, which);
                                                // Refreshes the pager's pages after the selection
                                                // changed.
                                                StatisticsFragment.this.reloadTabs();
                                                return true;
                                        }

                                })
                        .positiveText(R.string.choose)
                        .show();

        }

        private void reloadTabs() {
                adapter.reloadAll();
        }

        /**
         * @return mnozina department, ktore uzivatel ma prava vidiet
         * podla toho ci je niekde externy manazer alebo nie
         */
        private Collection<Department> getDepartmentsAvailableForUser() {
                try {
                        // Takes the first row of an unfiltered Profile query.
                        Dao<Profile,Long> dao = getHelper().getDaoWithRuntimeException(Profile.class);
                        profile = dao.queryForFirst(dao.queryBuilder().prepare());
                        Collection<Department> deps = new LinkedList<>();
                        // External-manager departments come first and the profile's own department
                        // is appended last; duplicates are not removed.
                        deps.addAll(profile.getExternalDepartmentManagerFor());
                        deps.add(profile.getDepartment());
                        return deps;
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return new LinkedList<Department>();
        }

        /**
         * Read by child pages and by the dialog callback.
         */
        public DepartmentByExternalRightsAdapter getDepartmentsAdapter() {
                return departmentsAdapter;
        }
}
