/*
 * Summarizes one day's duty schedule for its department: total worked time, total wage cost, and
 * how many employees cover opening and closing. calculate walks every employee row and each item
 * whose department code matches the day's department. It parses the item's time strings into a
 * WorkTime and passes that to the hour, cost and shift steps. getResult bundles the four figures
 * into a HeaderSummary. calculate must run first, because before that totalHours is null.
 */
package com.galsarix.payday.api.dto.workplan.dutyschedule;

import com.galsarix.payday.logic.dutyschedule.HeaderSummary;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.model.workplan.dutyschedule.WorkScheduleForDay;
import com.galsarix.payday.model.workplan.dutyschedule.WorkScheduleRow;
import com.galsarix.payday.utils.Constants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.Instant;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class DutyScheduleSummaryCalculator {

    protected WorkScheduleForDay dayWorkSchedule;
    protected Period totalHours;
    /**
     * Parses text such as "08:30" as 8 hours and 30 minutes, with the minutes read after the ":"
     * separator.
     */
    protected PeriodFormatter hoursAndMinutes = new PeriodFormatterBuilder().appendHours().appendSeparator(":").appendMinutes().toFormatter();

    protected BigDecimal totalCost = new BigDecimal(0);
    /**
     * Maps each employee to true once an item counts as an opening (or closing) shift, or to false
     * for a vacation item. An entry is never changed once present, so the employee's first
     * vacation or qualifying item decides. The counts add up true entries, so each employee counts
     * at most once.
     */
    Map<Long,Boolean> usersOpenShiftCounts = new HashMap<>();
    Map<Long,Boolean> usersCloseShiftCounts = new HashMap<>();

    public DutyScheduleSummaryCalculator(WorkScheduleForDay dayWorkSchedule) {
        this.dayWorkSchedule = dayWorkSchedule;
    }

    /**
     * Resets both totals on each call, and a null day leaves them at zero. getDepartmentCode is
     * called on every item, so an item without a department code throws.
     */
    public void calculate() {
        totalCost = new BigDecimal(0);
        totalHours = new Period();
        if (dayWorkSchedule == null) {
            return;
        }
        for (WorkScheduleRow employee : dayWorkSchedule.getEmployees()) {
            for (WorkScheduleItem item : employee.getWorkScheduleItems()) {
                if (item.getDepartmentCode().equals(dayWorkSchedule.getDepartment().getDepartmentCode())) {
                    WorkTime workTime = new WorkTime(item);
                    calculateTotalHours(workTime);
                    calculateTotalCost(workTime, employee.getHourlyRate());
                    calculateShifts(workTime, item, employee.getEmployeeId());
                }
            }
        }
    }

    /**
     * Opening is a start at or before the opening time: with opening 08:00, an item from 07:45
     * counts. Closing is an end at or after the closing time, or a shift that crosses midnight:
     * with closing 22:00, both 14:00–22:00 and 18:00–01:00 count.
     */
    private void calculateShifts(WorkTime workTime, WorkScheduleItem item, Long employeeId) {
        if (isIgnoredStatus(item)){
            if (!usersOpenShiftCounts.containsKey(employeeId)) usersOpenShiftCounts.put(employeeId,false);
            if (!usersCloseShiftCounts.containsKey(employeeId)) usersCloseShiftCounts.put(employeeId,false);
            return;
        }

        if (dayWorkSchedule.getOpeningTime() != null &&
            workTime.getStartTime().toStandardDuration().compareTo(dayWorkSchedule.getOpeningTime().toStandardDuration()) <= 0 &&
            !usersOpenShiftCounts.containsKey(employeeId)
        ) {
            usersOpenShiftCounts.put(employeeId,true);
        }
        // A closing time with zero hours, for example 00:30, is skipped; a shift ending after
        // midnight counts as closing.
        if (dayWorkSchedule.getClosingTime() != null && dayWorkSchedule.getClosingTime().getHours() != 0 &&
            (workTime.getEndTime().toStandardDuration().compareTo(dayWorkSchedule.getClosingTime().toStandardDuration()) >= 0 ||
             workTime.isLonger(workTime.getStartTime(), workTime.getEndTime())) &&
            !usersCloseShiftCounts.containsKey(employeeId)
        ) {
            usersCloseShiftCounts.put(employeeId,true);
        }
    }

    /**
     * The match is case-sensitive and accepts "vacation" anywhere in the status text. A null
     * status throws.
     */
    private boolean isIgnoredStatus(WorkScheduleItem item) {
        if (item.getStatus().contains("vacation")){
            return true;
        }
        return false;
    }

    /**
     * Worked seconds are divided into hours at 2 decimals with HALF_DOWN and then multiplied by
     * the rate. The float rate goes through new BigDecimal, which keeps its exact binary value, so
     * a rate such as 12.1 adds a cost slightly off its decimal form.
     */
    private void calculateTotalCost(WorkTime workTime, float hourlyRate) {
        BigDecimal hours = BigDecimal.valueOf(workTime.getTotalWorkedTime().toStandardSeconds().getSeconds())
                .divide(Constants.SECONDS_PER_HOUR, 2, RoundingMode.HALF_DOWN);

        totalCost = totalCost.add(hours.multiply(new BigDecimal(hourlyRate)));
    }

    /**
     * Period.plus adds field by field without normalizing, so 7h30 plus 8h45 gives 15 hours 75
     * minutes, and night shifts carry a days field.
     */
    private void calculateTotalHours(WorkTime workTime) {
        totalHours = totalHours.plus(workTime.getTotalWorkedTime());
    }


    /**
     * Counts only true entries, so employees marked false by vacation items are left out.
     */
    public int getOpenShifts() {
        return countBooleans(usersOpenShiftCounts);
    }

    public int getCloseShifts() {
        return countBooleans(usersCloseShiftCounts);
    }

    private int countBooleans(Map<Long, Boolean> shiftCounts) {
        int sum = 0;
        for (Boolean booleanValue : shiftCounts.values()) {
            if (booleanValue){
                sum++;
            }
        }
        return sum;
    }

    public Period getTotalHours() {
        return totalHours;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    private class WorkTime {
        private Period startTime;
        private Period endTime;
        private Period breakTime;

        /**
         * parsePeriod throws IllegalArgumentException for any time string it cannot parse, which
         * stops calculate.
         */
        public WorkTime(WorkScheduleItem item) {
            this.startTime = hoursAndMinutes.parsePeriod(item.getStartTime());
            this.endTime = hoursAndMinutes.parsePeriod(item.getEndTime());
            this.breakTime = hoursAndMinutes.parsePeriod(item.getBreakTime());
        }

        public Period getStartTime() {
            return startTime;
        }

        public Period getEndTime() {
            return endTime;
        }

        public Period getBreakTime() {
            return breakTime;
        }

        /**
         * A shift from 22:00 to 02:00 with a 0:30 break gives 1 day, -20 hours and -30 minutes.
         * toStandardSeconds counts the day as 24 hours, so this comes to 3.5 hours. When start
         * equals end, no day is added and the result is minus the break.
         */
        public Period getTotalWorkedTime() {
            Period totalWorkedtime = new Period();
            // shift ends after midnight
            if (isLonger(startTime, endTime)) {
                totalWorkedtime = totalWorkedtime.plusDays(1);
            }

            return totalWorkedtime
                    .plus(endTime)
                    .minus(startTime)
                    .minus(breakTime)
                    ;

        }

        /**
         * Measures both periods back to one shared instant and compares the two durations. The
         * test is strict, so equal times are not longer.
         */
        private boolean isLonger(Period startTime, Period endTime) {
            Instant base = Instant.now();
            return startTime.toDurationTo(base).isLongerThan(endTime.toDurationTo(base));
        }
    }

    /**
     * Reads the current state and does not calculate. If calculate has not run, totalHours is null
     * and totalCost is zero.
     */
    public HeaderSummary getResult() {
        HeaderSummary result = new HeaderSummary();
        result.closeShifts = getCloseShifts();
        result.openShifts = getOpenShifts();
        result.totalCost = getTotalCost();
        result.totalHours = getTotalHours();
        return result;
    }
}
