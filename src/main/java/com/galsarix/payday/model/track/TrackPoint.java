/*
 * ORMLite row for one GPS fix of a track: its position, its time and a link to the owning Track.
 * storeToDb inserts the point through a DAO supplied by the caller. An SQLException is logged and
 * rethrown as a PayDayException carrying the error_sql message resource.
 */
package com.galsarix.payday.model.track;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.galsarix.payday.R;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import java.sql.SQLException;
import java.util.Date;

/**
 * One stored GPS fix of a track.
 */
public class TrackPoint {

    /**
     * Filled in by the database when storeToDb inserts the row; it is 0 before that.
     */
    @DatabaseField(generatedId = true, unique = true)
    private long id;

    /**
     * Only the Track's id is stored in this column.
     */
    @DatabaseField(foreign = true)
    private Track track;

    @DatabaseField
    private double latitude;

    @DatabaseField
    private double longitude;

    @DatabaseField(columnName = "timestamp")
    private Date timestamp;

    /**
     * No-argument constructor for ORMLite, which builds the rows it reads from the database
     * through it.
     */
    public TrackPoint() {
    }

    public TrackPoint(Track track, double latitude, double longitude, Date timestamp) {
        this.track = track;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
    }

    public void storeToDb(Dao<TrackPoint, ?> dao) throws PayDayException {
        try {
            dao.create(this);
        } catch (SQLException e) {
            Logger.error("Cannot store track point.", e);
            throw new PayDayException("Cannot store track point.", R.string.error_sql, e);
        }
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
