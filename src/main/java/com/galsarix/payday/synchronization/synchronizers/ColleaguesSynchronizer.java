/*
 * Replaces the stored colleagues with the server's list. The list is downloaded first, and only
 * then is the Colleague table passed to deleteEntity and refilled, so a failed download leaves the
 * old records in place. Each response is stored through Employee.storeFromDto and also as a
 * Colleague row, and each step adds a timing split logged under the PAYDAY tag.
 */
package com.galsarix.payday.synchronization.synchronizers;

import android.util.TimingLogger;

import com.galsarix.payday.api.PaydayBlockingClient;
import com.galsarix.payday.api.UnauthorizedException;
import com.galsarix.payday.api.dto.EmployeeResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.employee.Colleague;
import com.galsarix.payday.model.employee.Employee;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import java.net.ConnectException;
import java.sql.SQLException;
import java.util.List;

public class ColleaguesSynchronizer extends AbstractSynchronizer implements Synchronizer {

    protected String logTitle = "Colleagues";

    public ColleaguesSynchronizer(DatabaseHelper dh) {
        super(dh);
    }

    @Override
    public void synchronize() throws ConnectException, PayDayException, UnauthorizedException {
        TimingLogger timings = new TimingLogger("PAYDAY", logTitle);
        List<EmployeeResponse> colleagues = PaydayBlockingClient.getColleagues();
        timings.addSplit("downloading colleagues");
        deleteEntity(getHelper().<Colleague, Long>getDaoWithRuntimeException(Colleague.class));
        timings.addSplit("deleting colleagues records");

        saveToDatabase(colleagues);
        timings.addSplit("saving to database");

        timings.dumpToLog();
    }

    protected void saveToDatabase(List<EmployeeResponse> responses) throws PayDayException {
        for (EmployeeResponse response : responses) {
            // A PayDayException here propagates, ends the loop with later colleagues unsaved, and
            // reaches the service as a failure.
            Employee.storeFromDto(response, getHelper());
            saveItemToDatabase(response);
        }
    }

    protected void saveItemToDatabase(EmployeeResponse response) {
        try {
            // createOrUpdate inserts the row or updates it by id; an SQLException for one
            // colleague is only logged, and the loop goes on to the next.
            getHelper().getDaoWithRuntimeException(Colleague.class).createOrUpdate(new Colleague(response));
        } catch (SQLException e) {
            Logger.error(e);
        }
    }
}
