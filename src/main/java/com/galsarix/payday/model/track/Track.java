/*
 * ORMLite-mapped track that owns a timestamp-ordered collection of TrackPoint rows and points to
 * one TrackRegistration. storeToDb inserts it through a DAO the caller supplies and turns SQL
 * failures into PayDayException carrying a user-facing string resource. Equality and hashing rest
 * on the database-generated id.
 */
package com.galsarix.payday.model.track;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.galsarix.payday.R;
import com.galsarix.payday.model.registrations.TrackRegistration;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import java.sql.SQLException;

public class Track {

    /**
     * Filled by the database on insert; it stays 0 until dao.create assigns it, which changes how
     * equals behaves.
     */
    @DatabaseField(generatedId = true, unique = true)
    private long id;

    /**
     * No code here sets this, so on a track built with new it stays null until ORMLite assigns the
     * collection when the track is read through a DAO.
     */
    @ForeignCollectionField(orderColumnName = "timestamp")
    private ForeignCollection<TrackPoint> points;

    /**
     * Refreshed automatically one level deep on load, so the registration's own columns are filled
     * but its foreign references are not refreshed further.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
        TrackRegistration registration;

    /**
     * Logs and rethrows any SQLException as PayDayException with R.string.new_track_error, so
     * callers get a message they can show.
     */
    public void storeToDb(Dao<Track, ?> dao) throws PayDayException {
        try {
            dao.create(this);
        } catch (SQLException e) {
            Logger.error("Cannot create new track.", e);
            throw new PayDayException("Cannot create new track.", R.string.new_track_error, e);
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRegistration(TrackRegistration registration) {
        this.registration = registration;
    }

    public ForeignCollection<TrackPoint> getPoints() {
        return points;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Track track = (Track) o;

        if (id != track.id) return false;
        // Two unsaved tracks both have id 0, so this falls back to reference identity. Because
        // this == o was already false, distinct unsaved instances compare unequal.
        if (id == 0) return super.equals(o);

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves. For example, id 5
        // hashes to 5, and every unsaved track hashes to 0, consistent with equals.
        return (int) (id ^ (id >>> 32));
    }
}
