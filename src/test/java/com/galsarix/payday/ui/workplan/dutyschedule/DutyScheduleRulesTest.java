/*
 * Checks two calculations on duty schedule data without any screen. A day is built from JSON
 * through Gson into WorkScheduleForDayResponse and wrapped as a WorkScheduleForDay for the SHOP
 * department, which opens at 8:00 and closes at 20:00. DutyScheduleSummaryCalculator sums the
 * hours, cost, opening shifts and closing shifts for one day. DutyScheduleTimetable lays a map of
 * days out as a grid of employee rows by day columns.
 */
package com.galsarix.payday.ui.workplan.dutyschedule;

import com.galsarix.payday.api.dto.DepartmentResponse;
import com.galsarix.payday.api.dto.workplan.dutyschedule.DutyScheduleSummaryCalculator;
import com.galsarix.payday.api.dto.workplan.dutyschedule.WorkScheduleForDayResponse;
import com.galsarix.payday.logic.dutyschedule.DutyScheduleTimetable;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.model.workplan.dutyschedule.WorkScheduleForDay;
import com.google.gson.Gson;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DutyScheduleRulesTest {

    /**
     * Every item gets the same week "1" and date 2026-01-05, whichever day it is placed under; the
     * map key decides the column.
     */
    static String item(long id, String dept, String start, String end, String pause, String status) {
        return "{\"id\":" + id + ",\"week\":\"1\",\"date\":\"2026-01-05T00:00:00\",\"departmentCode\":\"" + dept + "\",\"startTime\":\"" + start
                + "\",\"endTime\":\"" + end + "\",\"break\":\"" + pause + "\",\"status\":\"" + status + "\"}";
    }

    /**
     * Wraps the items in a single fields entry, with userName "u" plus the id and the given hourly
     * rate.
     */
    static String row(long id, String name, float rate, String... items) {
        return "{\"employeeId\":" + id + ",\"fullName\":\"" + name + "\",\"userName\":\"u" + id + "\",\"hourlyRate\":" + rate
                + ",\"fields\":[{\"items\":[" + String.join(",", items) + "]}]}";
    }

    static WorkScheduleForDay day(String openShifts, String... rows) {
        DepartmentResponse shop = new DepartmentResponse();
        shop.departmentCode = "SHOP";
        String json = "{\"openingTime\":\"8:00\",\"closingTime\":\"20:00\",\"openShifts\":[" + openShifts + "],\"employees\":["
                + String.join(",", rows) + "]}";
        return new WorkScheduleForDay(new Gson().fromJson(json, WorkScheduleForDayResponse.class), Department.fillEntityData(shop));
    }

    /**
     * Cost: Opens 8h × 100 = 800, Away (8 + 12)h × 200 = 4000, Late (3.5 + 8)h × 50 = 575, which
     * gives 5375. The vacation hours therefore count toward both hours and cost.
     */
    @Test
    public void summarySumsHoursCostAndOpeningAndClosingShiftsOfTheDepartment() {
        DutyScheduleSummaryCalculator calculator = new DutyScheduleSummaryCalculator(day("",
                row(1, "Opens", 100, item(1, "SHOP", "08:00", "16:30", "00:30", "assigned")),
                row(2, "Away", 200, item(2, "SHOP", "12:00", "20:00", "00:00", "vacation"), item(3, "SHOP", "08:00", "20:00", "00:00", "assigned")),
                row(3, "Late", 50, item(4, "SHOP", "22:00", "02:00", "00:30", "assigned"), item(5, "SHOP", "12:00", "20:00", "00:00", "assigned")),
                row(4, "Elsewhere", 300, item(6, "CAFE", "08:00", "20:00", "00:00", "assigned"))));
        calculator.calculate();
        // 8 + 8 + 12 + 3.5 (over midnight) + 8 hours; the CAFE shift is not counted
        assertEquals(39.5 * 3600, calculator.getTotalHours().toStandardSeconds().getSeconds(), 0);
        assertEquals("5375.00", calculator.getTotalCost().toString());
        // the vacation keeps "Away" from counting as opening or closing
        assertEquals(1, calculator.getOpenShifts());
        // Only Late's 12:00–20:00 shift ends at the 20:00 closing time. Late's 22:00–02:00 shift
        // and the CAFE shift do not count.
        assertEquals(1, calculator.getCloseShifts());
    }

    @Test
    public void timetableGivesEveryEmployeeAsManyRowsAsItsBusiestDay() {
        LocalDate monday = new LocalDate(2026, 1, 5);
        Map<LocalDate, WorkScheduleForDay> week = new LinkedHashMap<>();
        // Tuesday is inserted before Monday, yet header 0 is Monday, so the timetable orders its
        // columns by date and not by map order.
        week.put(monday.plusDays(1), day("", row(1, "Anna", 100, item(5, "SHOP", "09:00", "12:00", "00:00", "assigned"))));
        week.put(monday, day(item(1, "SHOP", "14:00", "20:00", "00:00", "onOffer"),
                row(1, "Anna", 100, item(2, "SHOP", "08:00", "12:00", "00:00", "assigned"), item(3, "SHOP", "13:00", "17:00", "00:00", "assigned")),
                row(2, "Bo", 100, item(4, "SHOP", "08:00", "16:00", "00:00", "assigned"))));
        DutyScheduleTimetable timetable = new DutyScheduleTimetable();
        timetable.load(week);

        // Rows: one for open shifts, two for Anna (her Monday holds two items) and one for Bo,
        // which makes 4. Columns: one per day, so 2.
        assertEquals(4, timetable.getTotalRows());
        assertEquals(2, timetable.getTotalColumns());
        assertEquals(monday, timetable.getHeaderByIndex(0).date);
        assertEquals("Open shifts", timetable.getEmployeeNameByIndex(0));
        assertEquals(1, timetable.getWorkScheduleByIndex(0, 0).getId());
        assertEquals("Anna", timetable.getEmployeeNameByIndex(1));
        // Anna's second row has no name; only the first row of each employee carries it.
        assertNull(timetable.getEmployeeNameByIndex(2));
        assertEquals(3, timetable.getWorkScheduleByIndex(2, 0).getId());
        assertEquals("Anna", timetable.getWorkScheduleByIndex(2, 0).getFullName());
        assertEquals(5, timetable.getWorkScheduleByIndex(1, 1).getId());
        // Anna has only one item on Tuesday, so her second row is empty in that column.
        assertNull(timetable.getWorkScheduleByIndex(2, 1));
        assertEquals("Bo", timetable.getEmployeeNameByIndex(3));
        assertEquals(4, timetable.getWorkScheduleByIndex(3, 0).getId());
    }
}
