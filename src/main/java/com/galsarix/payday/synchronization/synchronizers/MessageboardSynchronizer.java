/*
 * Replaces the stored message board with the server's items: download, clear the MessageBoardItem
 * table through deleteEntity, then store each item through MessageBoardItem.storeFromDto. Because
 * the download happens first, a ConnectException or UnauthorizedException leaves the previous
 * items in place. Timing splits for each step are dumped to the log at the end.
 */
package com.galsarix.payday.synchronization.synchronizers;

import android.util.TimingLogger;

import com.galsarix.payday.api.PaydayBlockingClient;
import com.galsarix.payday.api.UnauthorizedException;
import com.galsarix.payday.api.dto.messageboard.MessageBoardDto;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.messageboard.MessageBoardItem;
import com.galsarix.payday.utils.PayDayException;

import java.net.ConnectException;
import java.util.List;

public class MessageboardSynchronizer extends AbstractSynchronizer implements Synchronizer {

    protected String logTitle = "Messageboard";

    public MessageboardSynchronizer(DatabaseHelper dh) {
        super(dh);
    }

    @Override
    public void synchronize() throws ConnectException, PayDayException, UnauthorizedException {
        TimingLogger timings = new TimingLogger("PAYDAY", logTitle);

        List<MessageBoardDto> messages = PaydayBlockingClient.getMessageBoardItems();
        timings.addSplit("Downloading messageboard");

        deleteEntity(getHelper().<MessageBoardItem, Long>getDaoWithRuntimeException(MessageBoardItem.class));
        timings.addSplit("deleting messageboard records");

        saveToDatabase(messages);
        timings.addSplit("Saving messageboard to database");

        timings.dumpToLog();
    }

    protected void saveToDatabase(List<MessageBoardDto> dtos) throws PayDayException {
        for (MessageBoardDto dto : dtos) {
            // A PayDayException for one item stops the loop and propagates, so the service reports
            // failure with the table partly filled.
            MessageBoardItem.storeFromDto(dto, getHelper());
        }
    }
}
