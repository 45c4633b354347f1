/*
 * Base for the synchronizers: holds the DatabaseHelper that the service passes to the constructor,
 * a TimingLogger field that subclasses set in synchronize, and a static shortcut to
 * DatabaseHelper.deleteEntity for clearing a table.
 */
package com.galsarix.payday.synchronization.synchronizers;

import android.util.TimingLogger;

import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.model.DatabaseHelper;

public abstract class AbstractSynchronizer implements Synchronizer {

    protected TimingLogger timings;
    private DatabaseHelper databaseHelper = null;

    public AbstractSynchronizer(DatabaseHelper dh) {
        this.databaseHelper = dh;
    }

    protected static <T> void deleteEntity(Dao<T, Long> dao) {
        DatabaseHelper.deleteEntity(dao);
    }

    protected DatabaseHelper getHelper() {
        return databaseHelper;
    }
}
