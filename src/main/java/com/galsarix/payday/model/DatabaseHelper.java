/*
 * Opens the app's SQLite database through OrmLite and owns its schema. Creating the database and
 * every version change both drop and recreate each entity table, so any upgrade discards all
 * stored data. getDaoWithRuntimeException gives other code DAOs without checked exceptions.
 * deleteAllEntities empties most tables row by row through deleteEntity while keeping the schema.
 */
package com.galsarix.payday.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galsarix.payday.model.employee.Colleague;
import com.galsarix.payday.model.employee.DepartmentEmployee;
import com.galsarix.payday.model.employee.Employee;
import com.galsarix.payday.model.employee.Profile;
import com.galsarix.payday.model.messageboard.MessageBoardItem;
import com.galsarix.payday.model.messages.Message;
import com.galsarix.payday.model.messages.MessageActionType;
import com.galsarix.payday.model.messages.MessageActionTypeAction;
import com.galsarix.payday.model.messages.MessageReciever;
import com.galsarix.payday.model.messages.MessageReply;
import com.galsarix.payday.model.messages.MessageType;
import com.galsarix.payday.model.registrations.ApprovalRegistration;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.model.registrations.RegistrationType;
import com.galsarix.payday.model.registrations.TrackRegistration;
import com.galsarix.payday.model.track.Track;
import com.galsarix.payday.model.track.TrackPoint;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.utils.Logger;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "payday.db";
    /**
     * Raising this number makes the framework call onUpgrade the next time the database is opened,
     * and here that wipes and rebuilds every table.
     */
    private static final int DATABASE_VERSION = 25;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource source) {
        // A SQLException stops the sequence at the failing table, so the tables listed after it
        // are not created; the error is only logged.
        try {
            makeTable(Track.class, source);
            makeTable(TrackPoint.class, source);
            makeTable(MessageBoardItem.class, source);
            makeTable(Profile.class, source);
            makeTable(Employee.class, source);
            makeTable(Colleague.class, source);
            makeTable(DepartmentEmployee.class, source);
            makeTable(RegistrationType.class, source);
            makeTable(Registration.class, source);
            makeTable(TrackRegistration.class, source);
            makeTable(Department.class, source);
            makeTable(WorkScheduleItem.class, source);
            makeTable(Message.class, source);
            makeTable(MessageReciever.class, source);
            makeTable(MessageType.class, source);
            makeTable(MessageActionType.class, source);
            makeTable(MessageActionTypeAction.class, source);
            makeTable(MessageReply.class, source);
            makeTable(ApprovalRegistration.class, source);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to create databases", e);
        }
    }

    /**
     * Dropping first with errors ignored lets one method serve both a new database, where the
     * table does not exist yet, and an upgrade, where it does.
     */
    private void makeTable(Class clazz, ConnectionSource source) throws SQLException {
        TableUtils.dropTable(source, clazz, true);
        TableUtils.createTable(source, clazz);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion, int newVersion) {
        onCreate(database, source);
    }

    /**
     * Wraps the checked SQLException so callers do not need try blocks.
     */
    public <T, ID> Dao<T, ID> getDaoWithRuntimeException(Class<T> c) {
        try {
            return getDao(c);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes all entities from the database.
     */
    public static void deleteAllEntities(DatabaseHelper databaseHelper) {
        DatabaseHelper.deleteEntity(databaseHelper.getDaoWithRuntimeException(Profile.class));
        DatabaseHelper.deleteEntity(databaseHelper.getDaoWithRuntimeException(Registration.class));
        DatabaseHelper.deleteEntity(databaseHelper.getDaoWithRuntimeException(RegistrationType.class));
        DatabaseHelper.deleteEntity(databaseHelper.getDaoWithRuntimeException(Department.class));
        DatabaseHelper.deleteEntity(databaseHelper.getDaoWithRuntimeException(Message.class));
        DatabaseHelper.deleteEntity(databaseHelper.getDaoWithRuntimeException(MessageBoardItem.class));
        DatabaseHelper.deleteEntity(databaseHelper.getDaoWithRuntimeException(MessageReciever.class));
        DatabaseHelper.deleteEntity(databaseHelper.getDaoWithRuntimeException(MessageReply.class));
        DatabaseHelper.deleteEntity(databaseHelper.getDaoWithRuntimeException(MessageType.class));
        DatabaseHelper.deleteEntity(databaseHelper.getDaoWithRuntimeException(MessageActionType.class));
        DatabaseHelper.deleteEntity(databaseHelper.getDaoWithRuntimeException(MessageActionTypeAction.class));
        DatabaseHelper.deleteEntity(databaseHelper.getDaoWithRuntimeException(WorkScheduleItem.class));
        DatabaseHelper.deleteEntity(databaseHelper.getDaoWithRuntimeException(Employee.class));
        DatabaseHelper.deleteEntity(databaseHelper.getDaoWithRuntimeException(Colleague.class));
        DatabaseHelper.deleteEntity(databaseHelper.getDaoWithRuntimeException(DepartmentEmployee.class));
        DatabaseHelper.deleteEntity(databaseHelper.getDaoWithRuntimeException(ApprovalRegistration.class));
    }

    /**
     * A DeleteBuilder with no where clause deletes every row of the DAO's table; only DAOs whose
     * ID type is Long are accepted.
     */
    public static <T> void deleteEntity(Dao<T, Long> dao) {
        try {
            DeleteBuilder deleteBuilder =  dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            Logger.error(e);
        }
    }
}
