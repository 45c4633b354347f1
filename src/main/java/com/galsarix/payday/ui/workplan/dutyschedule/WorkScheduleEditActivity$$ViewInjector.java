/*
 * Binds the nine view fields of WorkScheduleEditActivity to their layout views and clears them
 * again. inject looks up each id in source through the finder, casts the view to the field's type
 * and assigns it; reset sets all of the same fields back to null so the activity stops holding the
 * views.
 */
package com.galsarix.payday.ui.workplan.dutyschedule;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class WorkScheduleEditActivity$$ViewInjector {
    /**
     * findRequiredView fails with the quoted field description when an id is absent, so a layout
     * missing any of these ids stops binding at that field; the casts expect the date, time and
     * status ids to be TextViews and the row ids to be LinearLayouts.
     */
    public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.workplan.dutyschedule.WorkScheduleEditActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.date, "field 'dateView'");
        target.dateView = (TextView) view;
        view = finder.findRequiredView(source, R.id.start_time_col, "field 'startTimeRow'");
        target.startTimeRow = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.start_time, "field 'startTime'");
        target.startTime = (TextView) view;
        view = finder.findRequiredView(source, R.id.end_time_col, "field 'endTimeRow'");
        target.endTimeRow = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.end_time, "field 'endTime'");
        target.endTime = (TextView) view;
        view = finder.findRequiredView(source, R.id.break_time_col, "field 'breakTimeRow'");
        target.breakTimeRow = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.break_time, "field 'breakTime'");
        target.breakTime = (TextView) view;
        view = finder.findRequiredView(source, R.id.status_row, "field 'statusRow'");
        target.statusRow = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.status, "field 'status'");
        target.status = (TextView) view;
    }

    public static void reset(com.galsarix.payday.ui.workplan.dutyschedule.WorkScheduleEditActivity target) {
        target.dateView = null;
        target.startTimeRow = null;
        target.startTime = null;
        target.endTimeRow = null;
        target.endTime = null;
        target.breakTimeRow = null;
        target.breakTime = null;
        target.statusRow = null;
        target.status = null;
    }
}
