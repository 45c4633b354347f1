/*
 * Replaces the stored work schedule with the server's: download the schedule, clear the
 * WorkScheduleItem table through deleteEntity, then store each item through
 * WorkScheduleItem.storeFromDto. A timing split is added after each step and dumped to the log at
 * the end.
 */
package com.galsarix.payday.synchronization.synchronizers;

import android.util.TimingLogger;

import com.galsarix.payday.api.PaydayBlockingClient;
import com.galsarix.payday.api.UnauthorizedException;
import com.galsarix.payday.api.dto.workplan.WorkScheduleItemResponse;
import com.galsarix.payday.api.dto.workplan.WorkScheduleResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import java.net.ConnectException;

public class WorkPlanSynchronizer extends AbstractSynchronizer implements Synchronizer {

    protected String logTitle = "Workplan";

    public WorkPlanSynchronizer(DatabaseHelper dh) {
        super(dh);
    }

    @Override
    public void synchronize() throws ConnectException, UnauthorizedException {
        timings = new TimingLogger("PAYDAY", logTitle);

        WorkScheduleResponse response = PaydayBlockingClient.getWorkschedule();
        timings.addSplit("Downloading work schedule");

        // Cleared only after the download returns, so a ConnectException or UnauthorizedException
        // leaves the previous schedule in place.
        deleteEntity(getHelper().<WorkScheduleItem, Long>getDaoWithRuntimeException(WorkScheduleItem.class));
        timings.addSplit("deleting work schedule records");

        saveToDatabase(response);
        timings.addSplit("Saving work schedule to database");

        timings.dumpToLog();
    }

    /**
     * A null items list is treated as no items, so the schedule is left empty.
     */
    protected void saveToDatabase(WorkScheduleResponse response) {
        // A PayDayException ends the loop and is logged but not rethrown, so synchronize returns
        // normally and the service reports success with the schedule only partly stored.
        try {
            if (response.items != null) {
                for (WorkScheduleItemResponse dto : response.items) {
                    WorkScheduleItem.storeFromDto(dto, getHelper());
                }
            }
        } catch (PayDayException e) {
            Logger.error(e);
        }
    }
}
