package com.galsarix.payday.ui.workplan.dutyschedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.galsarix.payday.R;
import com.galsarix.payday.ui.base.SynchronizablePaydayFragment;

import org.joda.time.LocalDate;

/**
 * Hosts a week view and a list as child fragments and holds the department and date they share, so
 * both survive a restart of this fragment.
 */
public class DutyScheduleFragment extends SynchronizablePaydayFragment {
    private Long departmentId;
    private LocalDate date;

    private DutyScheduleWeekViewFragment landscape;
    private DutyScheduleListFragment portrait;

    public DutyScheduleFragment() {
        // Children are created once per instance; the same objects are reused as the replace
        // targets and the reload targets, unless onCreate takes the restored ones instead.
        landscape = new DutyScheduleWeekViewFragment();
        portrait = new DutyScheduleListFragment();
        date = new LocalDate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the child fragment manager has re-created the children; those, not the
        // ones made in the constructor, are shown and must be reloaded.
        if (savedInstanceState != null) {
            landscape = (DutyScheduleWeekViewFragment) getChildFragmentManager().findFragmentById(R.id.landscape);
            portrait = (DutyScheduleListFragment) getChildFragmentManager().findFragmentById(R.id.portrait);
        }
    }

    public void changeDate(LocalDate date) {
        this.date = date;
    }

    public LocalDate getDate() {
        return date;
    }

    public Long getDepartmentId() {
        return this.departmentId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // No department is saved until one is chosen.
        if (departmentId != null) {
            outState.putLong("departmentId", departmentId);
        }
        outState.putSerializable("date", date);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Without a saved department the id stays null.
            if (savedInstanceState.containsKey("departmentId")) {
                departmentId = savedInstanceState.getLong("departmentId");
            }
            date = (LocalDate) savedInstanceState.getSerializable("date");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateView(inflater, container);
        getActivity().setTitle(getString(R.string.duty_schedule));
        ButterKnife.inject(this, view);
        setHasOptionsMenu(true);

        boolean newlyCreated = savedInstanceState == null;
        // After a restore the child fragment manager re-adds the children itself; replacing again
        // would stack duplicates.
        if (newlyCreated) {
            getChildFragmentManager().beginTransaction().replace(R.id.landscape, landscape).commit();
            getChildFragmentManager().beginTransaction().replace(R.id.portrait, portrait).commit();
        }

        return view;
    }

    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_single, container, false);
    }

    public void changeDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from a started activity, including a cancel, refreshes both views.
        landscape.reload();
        portrait.reload();

        super.onActivityResult(requestCode, resultCode, data);
    }
}
