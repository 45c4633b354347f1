/*
 * TrackRegistration is a Registration that owns a collection of Track rows. It sends itself to the
 * server without its local id, in a request whose only date is its start time.
 */
package com.galsarix.payday.model.registrations;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.ForeignCollectionField;
import com.galsarix.payday.model.track.Track;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TrackRegistration extends Registration {

    /**
     * ORMLite fills this from the Track rows that point at this registration, ordered by their id
     * column.
     */
    @ForeignCollectionField(orderColumnName = "id")
    private ForeignCollection<Track> tracks;

    public TrackRegistration() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ForeignCollection<Track> getTracks() {
        return tracks;
    }

    /**
     * Serializes without the id and with the start time sent as the only date;
     * both are restored afterwards.
     */
    @Override
    public synchronized String convertToJson() {

        // synchronized keeps two calls on the same object from interleaving the clearing and
        // restoring of these fields.
        Long oldId = id;
        id = null;
        Date tempDate = getStartTime();
        setStartTime(null);

        List<Date> dates = Collections.singletonList(tempDate);
        String json = convertToJson(dates);
        id = oldId;
        setStartTime(tempDate);

        return json;
    }
}
