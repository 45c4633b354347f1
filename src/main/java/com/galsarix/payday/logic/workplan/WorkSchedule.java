/*
 * Supplies the choices a user can pick for a schedule entry and parses the clock times those
 * entries use. The DAO and the Android Resources are passed in at construction. getTypesList reads
 * localized labels from the resources and pairs each with a WorkScheduleType. parseTimeField is
 * static and needs neither.
 */
package com.galsarix.payday.logic.workplan;

import android.content.res.Resources;

import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.model.workplan.WorkScheduleItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class WorkSchedule {
	Dao<WorkScheduleItem, Long> workScheduleItemDao;
	Resources resources;
	
	public WorkSchedule (Dao<WorkScheduleItem, Long> workScheduleItemDao, Resources resources) {
		this.workScheduleItemDao = workScheduleItemDao;
		this.resources = resources;
	}
	
	/**
	 * Reads only hours and minutes, so the Date's day part is the formatter's default. Text after
	 * a valid time, as in "08:30xyz", is ignored, while text that does not start with a time
	 * throws ParseException.
	 */
	public static Date parseTimeField(String time) throws ParseException {
		SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
		return parser.parse(time);
	}
	
	/**
	 * Builds a new list on each call holding six of the nine types, leaving out AWAITING_MANAGER,
	 * AWAITING_EMPLOYEE and APPROVED; the list keeps this insertion order.
	 */
	public List<WorkScheduleType> getTypesList() {
		List<WorkScheduleType> list = new LinkedList<WorkScheduleType>();
		list.add(new WorkScheduleType(WorkScheduleType.SCHEDULE_TYPES.CAN_WORK, resources.getString(R.string.can_work)));
		list.add(new WorkScheduleType(WorkScheduleType.SCHEDULE_TYPES.CAN_NOT_WORK, resources.getString(R.string.can_not_work)));
		list.add(new WorkScheduleType(WorkScheduleType.SCHEDULE_TYPES.VACATION, resources.getString(R.string.want_holiday)));
		list.add(new WorkScheduleType(WorkScheduleType.SCHEDULE_TYPES.VACATION_EXTRA, resources.getString(R.string.want_special_holiday)));
		list.add(new WorkScheduleType(WorkScheduleType.SCHEDULE_TYPES.VACATION_LEAVE, resources.getString(R.string.do_leave)));
		list.add(new WorkScheduleType(WorkScheduleType.SCHEDULE_TYPES.VACATION_OTHER, resources.getString(R.string.other_holiday)));
		return list;
	}
}
