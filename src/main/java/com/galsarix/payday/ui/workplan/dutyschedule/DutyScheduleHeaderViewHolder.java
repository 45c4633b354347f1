/*
 * Writes a HeaderSummary into a summary header row: open over closed shift counts, total hours as
 * a two-place decimal, total cost, and a short weekday date. The TextViews are bound by
 * ButterKnife in the constructor, so setItemData only works on a fully constructed holder.
 */
package com.galsarix.payday.ui.workplan.dutyschedule;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.logic.dutyschedule.HeaderSummary;
import com.galsarix.payday.ui.adapters.AbstractAdapter;
import com.galsarix.payday.utils.Constants;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DutyScheduleHeaderViewHolder extends AbstractAdapter.ViewHolder {
    private final Context context;
    TextView totalHoursView;
    TextView totalKrCost;
    TextView openShiftsView;
    TextView dateView;

    public DutyScheduleHeaderViewHolder(Context context, View itemView) {
        this.context = context;
        ButterKnife.inject(this, itemView);
    }

    /**
     * The date uses the Joda pattern "E MMM d", which gives a short weekday, a short month and the
     * day number.
     */
    public void setItemData(HeaderSummary summary) {
        openShiftsView.setText(summary.openShifts + "/" + summary.closeShifts);
        totalHoursView.setText(formatTotalHours(summary));
        totalKrCost.setText(summary.totalCost.toString());
        dateView.setText(summary.date.toString("E MMM d"));
    }

    /**
     * If SECONDS_PER_HOUR holds 3600, a period of 5400 standard seconds gives 1.50; HALF_DOWN
     * rounds an exact half at the third place down.
     */
    private String formatTotalHours(HeaderSummary summary) {
        return BigDecimal.valueOf(summary.totalHours.toStandardSeconds().getSeconds())
                .divide(Constants.SECONDS_PER_HOUR, 2, RoundingMode.HALF_DOWN).toString();
    }
}
