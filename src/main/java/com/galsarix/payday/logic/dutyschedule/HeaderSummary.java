/*
 * Per-day header figures: date, open and closed shift counts, total hours and cost.
 */
package com.galsarix.payday.logic.dutyschedule;

import java.math.BigDecimal;

import org.joda.time.LocalDate;
import org.joda.time.Period;

public class HeaderSummary {
    public LocalDate date;
    public int openShifts;
    public int closeShifts;
    public Period totalHours;
    public BigDecimal totalCost;
}
