/*
 * Turns a parsed department report into one DepartmentStatistics per department by reducing that
 * department's list of key-figure rows to averages and totals. convert walks the departments and
 * runs the private calculate helpers on each key-figure list. It appends each result to a list
 * that getResult returns. It also tracks the highest sales percentage seen, which
 * getMaximumSalesPercent returns. The list and the maximum both stay on the instance, so calling
 * convert again adds to the earlier results instead of replacing them.
 */
package com.galsarix.payday.logic.statistics;

import com.galsarix.payday.api.dto.statistics.DddDepartmentInfoResponse;
import com.galsarix.payday.api.dto.statistics.DddResponse;
import com.galsarix.payday.api.dto.statistics.KeyFiguresResponse;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.model.statistics.DepartmentStatistics;

import java.util.LinkedList;
import java.util.List;

public class StatisticsConvertor {
    /**
     * Only convert fills this list, and getResult returns it directly, so callers get the same
     * list the instance keeps appending to.
     */
    private List<DepartmentStatistics> output = new LinkedList<DepartmentStatistics>();
    /**
     * Starts at 0, so if every department's percentage is zero, negative or NaN the maximum stays
     * 0.
     */
    private Float maximumSalesPercent = 0f;

    /**
     * Converts data from API response to entity for processing convenience.
     * @param data the API response, already parsed from its JSON
     */
    public void convert(DddResponse data) {
        // Each department becomes exactly one entry, in the order the response lists them.
        for (DddDepartmentInfoResponse departmentInfo : data.departments) {
            DepartmentStatistics departmentStatistics = new DepartmentStatistics();

            departmentStatistics.setDepartment(Department.fillEntityData(departmentInfo.department));
            departmentStatistics.setBasketSize(calculateBasketSize(departmentInfo.keyFigures));
            departmentStatistics.setHitRate(calculateHitRate(departmentInfo.keyFigures));
            departmentStatistics.setRevenueIndex(calculateRevenueIndex(departmentInfo.keyFigures));
            departmentStatistics.setUpt(calculateUpt(departmentInfo.keyFigures));
            departmentStatistics.setTotalTarget(calculateTarget(departmentInfo.keyFigures));

            // Sales and target are both plain sums that skip null rows, so an empty key-figure
            // list gives 0 for each.
            Float totalSales = calculateTotalOfCurrentSales(departmentInfo.keyFigures);
            // A zero total target gives NaN, shown as a missing value and never the maximum.
            // Example: sales 150 against target 200 gives 75.
            Float salesPercent = departmentStatistics.getTotalTarget() == 0 ? Float.NaN : totalSales * 100 / departmentStatistics.getTotalTarget();
            if (salesPercent > maximumSalesPercent) {
                maximumSalesPercent = salesPercent;
            }
            departmentStatistics.setSalesPercent(salesPercent);
            departmentStatistics.setTotalSales(totalSales);

            output.add(departmentStatistics);
        }
    }

    /**
     * Averages the ipt values of rows that have one; unlike the other averages it returns 0, not
     * NaN, when no row has a value. Example: 2, null and 4 give (2 + 4) / 2 = 3.
     */
    private Float calculateUpt(List<KeyFiguresResponse> keyFigures) {
        Float sum = 0.0f;
        int count = 0;
        for (KeyFiguresResponse i : keyFigures) {
            if (i.ipt == null) {
                continue;
            }
            sum += i.ipt;
            count++;
        }
        if (count == 0) {
            return 0.0f;
        }

        return sum / count;
    }

    /**
     * Sums budgetValue over the rows, skipping nulls; convert uses this sum as the divisor for the
     * sales percentage.
     */
    private Float calculateTarget(List<KeyFiguresResponse> keyFigures) {
        Float sum = 0.0f;
        for (KeyFiguresResponse i : keyFigures) {
            if (i.budgetValue == null) {
                continue;
            }
            sum += i.budgetValue;
        }
        return sum;
    }

    /**
     * Averages each row's own ratio of this year's to last year's sales instead of dividing the
     * totals. Rows missing either value, or with zero last-year sales, are left out so nothing is
     * divided by zero. Example: 120/100 and 90/100 give (1.2 + 0.9) / 2 = 1.05.
     */
    private Float calculateRevenueIndex(List<KeyFiguresResponse> keyFigures) {
        Float sum = 0.0f;
        int count = 0;
        for (KeyFiguresResponse i : keyFigures) {
            if (i.totalSales == null || i.lastYearTotalSales == null || i.lastYearTotalSales == 0) {
                continue;
            }
            sum += i.totalSales / i.lastYearTotalSales;
            count++;
        }
        if (count == 0) {
            return Float.NaN;
        }
        return sum / count;
    }

    /**
     * Averages customers per person across rows, skipping rows that lack a count or have zero
     * people; returns NaN when no row qualifies.
     */
    private Float calculateHitRate(List<KeyFiguresResponse> keyFigures) {
        Float sum = 0.0f;
        int count = 0;
        for (KeyFiguresResponse i : keyFigures) {
            if (i.numberOfCustomers == null || i.numberOfPeople == null || i.numberOfPeople == 0) {
                continue;
            }
            // The float cast makes the division fractional, so 3 customers of 4 people add 0.75.
            sum += (float)i.numberOfCustomers / i.numberOfPeople;
            count++;
        }
        if (count == 0) {
            return Float.NaN;
        }
        return sum / count;
    }

    private Float calculateTotalOfCurrentSales(List<KeyFiguresResponse> keyFigures) {
        Float sum = 0.0f;
        for (KeyFiguresResponse i : keyFigures) {
            if (i.totalSales == null) {
                continue;
            }
            sum += i.totalSales;
        }
        return sum;
    }

    /**
     * Averages basketsize over the rows that have a value, and returns NaN instead of dividing by
     * zero when none do.
     */
    private Float calculateBasketSize(List<KeyFiguresResponse> keyFigures) {
        Float sum = 0.0f;
        int count = 0;
        for (KeyFiguresResponse i : keyFigures) {
            if (i.basketsize == null) {
                continue;
            }
            sum += i.basketsize;
            count++;
        }
        if (count == 0) {
            return Float.NaN;
        }
        return sum / count;
    }

    public List<DepartmentStatistics> getResult() {
        return output;
    }

    /**
     * Before any call to convert this returns the starting 0.
     */
    public Float getMaximumSalesPercent() {
        return maximumSalesPercent;
    }
}
