/*
 * Displays work schedule items on offer as list rows. Each row shows a check state, a note, start
 * and end time, an optional break, a formatted date and a department code. The adapter has no
 * loading logic of its own; items arrive through the base class. For each row, fillValues hands
 * the DTO and the adapter's Context to the holder's fillData, which writes every view.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galsarix.payday.R;
import com.galsarix.payday.api.dto.openduties.WorkScheduleItemOnOfferDTO;
import com.galsarix.payday.utils.DateToStringFormater;
import com.galsarix.payday.utils.PaydayApiDateFormater;

public class OpenDutiesAdapter extends AbstractAdapter<WorkScheduleItemOnOfferDTO> {

    public OpenDutiesAdapter(Context context) {
        super(context, R.layout.openduty_item);
    }

    @Override
    protected void fillValues(AbstractAdapter.ViewHolder holder, WorkScheduleItemOnOfferDTO dto) {
        fillValues((ViewHolder) holder, dto);
    }

    protected void fillValues(ViewHolder holder, WorkScheduleItemOnOfferDTO dto) {
        // getContext supplies the Context that the date formatting needs.
        holder.fillData(dto,getContext());
    }

    @Override
    protected OpenDutiesAdapter.ViewHolder initializeView(View view) {
        return new OpenDutiesAdapter.ViewHolder(view);
    }



    static protected class ViewHolder extends AbstractAdapter.ViewHolder {
        @InjectView(R.id.note)
        TextView note;

        @InjectView(R.id.is_checked)
        CheckBox isChecked;

        @InjectView(R.id.time)
        TextView time;

        @InjectView(R.id.break_time)
        TextView breaktime;

        @InjectView(R.id.date)
        TextView date;

        @InjectView(R.id.department_code)
        TextView departmentCode;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

        /**
         * Writes all six views on every call, so a recycled row keeps nothing from its previous
         * item; startTime and endTime are dereferenced without checks.
         */
        public void fillData(WorkScheduleItemOnOfferDTO item, Context context) {
            isChecked.setChecked(item.isChecked);
            note.setText(item.note);
            // The two formatted times are joined with a spaced dash.
            time.setText(item.startTime.format() + " - " + item.endTime.format());
            displayBreakTime(item);
            date.setText(getDateText(item, context));
            departmentCode.setText(item.departmentCode);
        }

        private String getDateText(WorkScheduleItemOnOfferDTO item, Context context) {
            // The raw date string from the DTO is first parsed by the API date parser, then
            // formatted for display using the given Context.
            return DateToStringFormater.formatDate(context, PaydayApiDateFormater.parsePaydaySimpleDate(item.date));
        }

        private void displayBreakTime(WorkScheduleItemOnOfferDTO item) {
            // The break shows in parentheses only when breakTime exists and hasBreak is true;
            // otherwise GONE hides the view so it takes no space in the row.
            if (item.breakTime != null && item.hasBreak) {
                breaktime.setVisibility(View.VISIBLE);
                breaktime.setText("(" + item.breakTime.format() + ")");
            } else {
                breaktime.setVisibility(View.GONE);
            }
        }



    }


}
