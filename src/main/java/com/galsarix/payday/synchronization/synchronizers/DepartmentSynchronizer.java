/*
 * Replaces the stored departments with the server's list: download, clear the Department table
 * through deleteEntity, then store each response through Department.findOrCreateFromDto. The
 * clearing comes after the download, so a connection or authorization failure leaves the old rows
 * untouched. Each step adds a split to a TimingLogger under the PAYDAY tag.
 */
package com.galsarix.payday.synchronization.synchronizers;

import android.util.TimingLogger;

import com.galsarix.payday.api.PaydayBlockingClient;
import com.galsarix.payday.api.UnauthorizedException;
import com.galsarix.payday.api.dto.DepartmentResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.utils.PayDayException;

import java.net.ConnectException;
import java.util.List;

public class DepartmentSynchronizer extends AbstractSynchronizer implements Synchronizer {

    protected String logTitle = "Department";

    public DepartmentSynchronizer(DatabaseHelper dh) {
        super(dh);
    }

    @Override
    public void synchronize() throws ConnectException, PayDayException, UnauthorizedException {
        TimingLogger timings = new TimingLogger("PAYDAY", logTitle);

        List<DepartmentResponse> departments = PaydayBlockingClient.getDepartments();
        timings.addSplit("downloading departments");

        deleteEntity(getHelper().<Department, Long>getDaoWithRuntimeException(Department.class));
        timings.addSplit("deleting departments records");

        saveToDatabase(departments);
        timings.addSplit("saving to database");

        timings.dumpToLog();
    }

    protected void saveToDatabase(List<DepartmentResponse> responses) throws PayDayException {
        for (DepartmentResponse response : responses) {
            // A PayDayException for one department propagates to the service, ending the loop with
            // the table only partly refilled.
            Department.findOrCreateFromDto(response, getHelper());
        }
    }
}
