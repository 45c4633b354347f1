/*
 * Stores API schedule items in their own duty_schedule table, reusing every mapped field and the
 * DTO conversion of WorkScheduleItem. storeFromDto builds the entity and writes it with
 * createOrUpdate, so a row with the same id is updated rather than duplicated.
 */
package com.galsarix.payday.model.workplan;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.galsarix.payday.R;
import com.galsarix.payday.api.dto.workplan.WorkScheduleItemResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import java.sql.SQLException;

@DatabaseTable(tableName = "duty_schedule")
public class DutySchedule extends WorkScheduleItem {

    /**
     * No-argument constructor, which ORMLite needs to instantiate rows when reading.
     */
    public DutySchedule() {
    }

    public DutySchedule(WorkScheduleItemResponse dto) throws PayDayException {
        super(dto);
    }

    /**
     * Errors from createOrUpdate are logged with the DTO's text and rethrown as PayDayException
     * with R.string.error_sql.
     */
    public static DutySchedule storeFromDto(WorkScheduleItemResponse dto, DatabaseHelper dbHelper) throws PayDayException {
        Dao<DutySchedule, Long> dutyScheduleDao = dbHelper.getDaoWithRuntimeException(DutySchedule.class);

        DutySchedule dutySchedule = new DutySchedule(dto);

        try {
            dutyScheduleDao.createOrUpdate(dutySchedule);
        } catch (SQLException e) {
            String msg = ("Cannot store employee to DB." + dto);
            Logger.error(msg, e);
            throw new PayDayException(msg, R.string.error_sql, e);
        }

        return dutySchedule;
    }
}
