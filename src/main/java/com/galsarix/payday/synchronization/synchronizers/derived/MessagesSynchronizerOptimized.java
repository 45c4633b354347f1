/*
 * Syncs stored messages with a server response by id. Messages kept only locally are deleted, ids
 * new on the server are stored through Message.findOrStoreFromDto, and ids on both sides stay
 * untouched. A map keyed by id holds the diff between the two passes. Any SQLException is logged
 * and rethrown as a PayDayException carrying R.string.error_sql.
 */
package com.galsarix.payday.synchronization.synchronizers.derived;

import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.api.dto.messages.MessageItemResponse;
import com.galsarix.payday.api.dto.messages.MessageResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.messages.Message;
import com.galsarix.payday.synchronization.synchronizers.MessagesSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.Synchronizer;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MessagesSynchronizerOptimized extends MessagesSynchronizer implements Synchronizer {
    protected String logTitle = "Messages Optimized";
    public MessagesSynchronizerOptimized(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    protected void saveToDatabase(MessageResponse response) throws PayDayException {
        try {
            // A null item list leaves the stored messages alone, while an empty list deletes all
            // of them.
            if (null != response.items) {
                Dao<Message, Long> messageDao = getHelper().getDaoWithRuntimeException(Message.class);

                // null value = stored locally only (delete), non-null = new on server (store)
                Map<Long, MessageItemResponse> localData = new HashMap<>();

                for (Message message : messageDao.queryForAll()) {
                    localData.put(message.getId(), null);
                }

                // Example: stored ids {5, 7} and response ids {7, 8} leave {5: null, 8: item}, so
                // 5 is deleted and 8 is stored.
                for (MessageItemResponse item : response.items) {
                    if (localData.containsKey(item.id)) {
                        localData.remove(item.id);
                    } else {
                        localData.put(item.id, item);
                    }
                }

                // HashMap order is unspecified, so deletes and stores run interleaved in no fixed
                // order.
                for (Map.Entry<Long, MessageItemResponse> entry : localData.entrySet()) {
                    if (entry.getValue() == null) {
                        messageDao.deleteById(entry.getKey());
                    } else {
                        Message.findOrStoreFromDto(entry.getValue(), getHelper());
                    }
                }
            }
        } catch (SQLException e) {
            Logger.error("Cannot get or delete messages from local db", e);
            throw new PayDayException("Cannot get or delete messages from local db", R.string.error_sql, e);
        }
    }
}
