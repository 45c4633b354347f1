/*
 * Syncs stored colleagues with the server list by id. Rows whose id is missing from the server are
 * deleted, ids new on the server are stored through Employee.findOrCreateFromDto, and ids on both
 * sides are left as they are. One map holds the diff: it is filled from the local rows, then
 * folded with the response.
 */
package com.galsarix.payday.synchronization.synchronizers.derived;

import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.api.dto.EmployeeResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.employee.Colleague;
import com.galsarix.payday.model.employee.Employee;
import com.galsarix.payday.synchronization.synchronizers.ColleaguesSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.Synchronizer;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColleaguesSynchronizerOptimized extends ColleaguesSynchronizer implements Synchronizer {
    protected String logTitle = "Colleagues";

    public ColleaguesSynchronizerOptimized(DatabaseHelper helper) {
        super(helper);
    }


    @Override
    protected void saveToDatabase(List<EmployeeResponse> colleagues) throws PayDayException {
        try {
            Dao<Colleague, Long> colleagueDao = getHelper().getDaoWithRuntimeException(Colleague.class);

            // null value = stored locally only (delete), non-null = new on server (store)
            Map<Long, EmployeeResponse> localData = new HashMap<>();

            for (Employee colleague : colleagueDao.queryForAll()) {
                localData.put(colleague.getId(), null);
            }

            // Example: with local ids {1, 2} and server ids {2, 3}, the map starts as {1: null, 2:
            // null}. Id 2 is removed and 3 is added, so 1 is deleted and 3 is stored. An id
            // repeated in the response flips between removed and present, and an empty response
            // deletes every local colleague.
            for (EmployeeResponse item : colleagues) {
                if (localData.containsKey(item.id)) {
                    localData.remove(item.id);
                } else {
                    localData.put(item.id, item);
                }
            }

            for (Map.Entry<Long, EmployeeResponse> entry : localData.entrySet()) {
                if (entry.getValue() == null) {
                    colleagueDao.deleteById(entry.getKey());
                } else {
                    Employee.findOrCreateFromDto(entry.getValue(), getHelper());
                }
            }

        } catch (SQLException e) {
            // Logged, then rethrown as a PayDayException that carries R.string.error_sql.
            Logger.error("Cannot get or delete employees from local db", e);
            throw new PayDayException("Cannot get or delete employees from local db", R.string.error_sql, e);
        }
    }

}
