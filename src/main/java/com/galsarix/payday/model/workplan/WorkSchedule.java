/*
 * ORMLite-mapped weekly schedule with a week label, a period text and its WorkScheduleItem rows.
 * Only getters exist, so nothing here sets the fields.
 */
package com.galsarix.payday.model.workplan;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.List;

public class WorkSchedule {

    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, unique = true)
    private Long id;

    @DatabaseField
    private String week;
    @DatabaseField
    private String periodText;

    /**
     * eager = true makes ORMLite load the items together with the schedule rather than on first
     * access.
     */
    @ForeignCollectionField(eager = true)
    private List<WorkScheduleItem> items;

    public Long getId() {
        return id;
    }

    public String getWeek() {
        return week;
    }

    public String getPeriodText() {
        return periodText;
    }

    public List<WorkScheduleItem> getItems() {
        return items;
    }
}
