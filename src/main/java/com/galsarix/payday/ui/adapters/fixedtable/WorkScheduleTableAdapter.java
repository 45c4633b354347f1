/*
 * Feeds a fixed-header table from a DutyScheduleTimetable, with days as columns, employees as
 * rows, and each body cell holding that employee's work-schedule item for the day. Row -1 and
 * column -1 are the fixed headers; getItemViewType sorts each cell into one of four regions, and
 * getView sends it to the builder for that region. replaceItems loads a day-keyed map into the
 * timetable and refreshes the table. Body cells get the shared drag listener, a view holder stored
 * under R.id.tag_viewholder with the cell's employee and date, and a click listener only when they
 * hold an item.
 */
package com.galsarix.payday.ui.adapters.fixedtable;

import android.content.ClipData;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.galsarix.payday.R;
import com.galsarix.payday.logic.dutyschedule.DutyScheduleTimetable;
import com.galsarix.payday.logic.dutyschedule.DutyScheduleTimetableInterface;
import com.galsarix.payday.logic.dutyschedule.HeaderSummary;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.model.workplan.dutyschedule.WorkScheduleForDay;
import com.galsarix.payday.ui.workplan.dutyschedule.DutyScheduleHeaderViewHolder;
import com.galsarix.payday.ui.workplan.dutyschedule.DutyScheduleItemWithoutDateViewHolder;
import com.galsarix.payday.ui.workplan.dutyschedule.WorkScheduleClickListener;

import java.util.Map;

import org.joda.time.LocalDate;

public class WorkScheduleTableAdapter extends BaseTableAdapter {
    /**
     * Answers every size and content query of the table; it holds whatever the last replaceItems
     * call loaded.
     */
    DutyScheduleTimetableInterface timetable = new DutyScheduleTimetable();
    private Context context;
    /**
     * Screen density, used to turn the sizes in getWidth and getHeight into pixels.
     */
    private final float density;

    private final WorkScheduleClickListener clickListener;
    private final View.OnDragListener dragListener;

    public WorkScheduleTableAdapter(Context context, WorkScheduleClickListener clickListener, View.OnDragListener dragListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.dragListener = dragListener;
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getRowCount() {
        return timetable.getTotalRows();
    }

    @Override
    public int getColumnCount() {
        return timetable.getTotalColumns();
    }

    @Override
    public int getWidth(int column) {
        // The halving is integer division before scaling: at density 2.0 the row-header column is
        // 45 * 2 = 90 px wide and each day column 85 * 2 = 170 px.
        return Math.round((column == -1 ? 90 : 170) / 2 * density);
    }

    @Override
    public int getHeight(int row) {
        // At density 2.0 the column-header row is 70 * 2 = 140 px high and each employee row 90 *
        // 2 = 180 px.
        return Math.round((row == -1 ? 140 : 180) / 2 * density);
    }

    public void replaceItems(Map<LocalDate, WorkScheduleForDay> data) {
        timetable.load(data);
        notifyDataSetChanged();
    }

    // 0: top-left corner, 1: column header, 2: row header, 3: body cell
    @Override
    public int getItemViewType(int row, int column) {
        // The corner test runs first, so (-1, -1) gives 0, (-1, 3) gives 1, (2, -1) gives 2 and
        // (2, 3) gives 3.
        return row == -1 && column == -1 ? 0 : row == -1 ? 1 :
            column == -1 ? 2 : 3;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of values getItemViewType can return, so the table recycles views
        // only within one type.
        return 4;
    }

    @Override
    public View getView(final int row, final int column, View convertView, ViewGroup parent) {
        View view;
        switch (getItemViewType(row, column)) {
        case 0:
            view = getFirstHeader(row, column, convertView, parent);
            break;
        case 1:
            view = getHeader(row, column, convertView, parent);
            break;
        case 2:
            view = getFirstBody(row, column, convertView, parent);
            break;
        case 3:
            view = getBody(row, column, convertView, parent);
            break;
        default:
            // getItemViewType returns only 0 to 3, so this branch is reached only if the two
            // methods stop agreeing.
            throw new RuntimeException("Wrong type in Table adapter.");
        }
        return view;
    }

    private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {
        View view;

        if (convertView != null) {
            view = convertView;
        } else {
            view = getLayoutInflater().inflate(R.layout.fixed_table_text_item, parent, false);
        }

        // The corner shows no text, only the background colour.
        view.setBackgroundResource(R.color.secondary);
        return view;
    }

    private LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }

    private View getHeader(int row, int column, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = getLayoutInflater().inflate(R.layout.duty_schedule_week_header, parent, false);
        }

        // Column headers depend only on the column; the row argument is always -1 here.
        HeaderSummary weekDay = timetable.getHeaderByIndex(column);
        // A new holder is created on every bind, binding views from the given view, whether it is
        // new or recycled.
        DutyScheduleHeaderViewHolder holder = new DutyScheduleHeaderViewHolder(context, view);
        holder.setItemData(weekDay);
        return view;
    }

    private View getFirstBody(int row, int column, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = getLayoutInflater().inflate(R.layout.fixed_table_text_item, parent, false);
        }

        view.setBackgroundResource(R.color.secondary);

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        // Row headers show the name the timetable has for that employee row.
        textView.setText(timetable.getEmployeeNameByIndex(row));
        textView.setTextColor(view.getResources().getColor(R.color.payday_light_green_for_text));
        return view;
    }

    private View getBody(final int row, final int column, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = getLayoutInflater().inflate(R.layout.duty_schedule_item_main_week, parent, false);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

        // These margins are raw pixels and are not scaled by density.
        layoutParams.setMargins(50, 50, 50, 50);
        view.setLayoutParams(layoutParams);

        DutyScheduleItemWithoutDateViewHolder holder = createViewHolder(row, column, view);
        // Can be null for a day with no entry; the holder gets it either way, and the click
        // handling below depends on it.
        WorkScheduleItem item = timetable.getWorkScheduleByIndex(row, column);
        holder.setItemData(item);

        HeaderSummary weekDayHeader = timetable.getHeaderByIndex(column);
        // Gives the holder the employee and date of this cell, which stay meaningful even when the
        // cell is empty.
        holder.setPositionData(timetable.getEmployeeByIndex(row), weekDayHeader.date);

        // Kept under a keyed tag so code that only has the view can reach the holder and its
        // employee and date.
        view.setTag(R.id.tag_viewholder, holder);

        // Every body cell, empty or not, gets the same drag listener, so any cell can take a drop.
        view.setOnDragListener(this.dragListener);

        // Empty cells get no click listener; one a recycled view had before is taken off.
        if (item != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up again at click time from the captured row and column,
                    // so a click after replaceItems reports what the cell holds then.
                    WorkScheduleItem item = timetable.getWorkScheduleByIndex(row, column);
                    clickListener.clickOnItem(item);
                }
            });
        } else {
            view.setOnClickListener(null);
        }

        return view;
    }

    private DutyScheduleItemWithoutDateViewHolder createViewHolder(int row, int column, View view) {
        return new DutyScheduleItemWithoutDateViewHolder(context, view);
    }

    private final class MyTouchListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // The long-pressed view itself is passed as the drag's local state, with an empty
            // plain-text clip and a shadow drawn from the view.
            v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), v, 0);
            return true;
        }
    }
}
