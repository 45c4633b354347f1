/*
 * Refreshes message types and then messages, in that order, within one synchronize call. Both
 * steps use the inherited timings logger, set at the start of synchronize, so all their splits
 * appear in one log dump. Each step downloads first, passes its tables to deleteEntity only after
 * the download returns, and then stores the responses through the model classes'
 * storeOrUpdateFromDto. An exception in the types step propagates before synchronizeMessages runs,
 * so the messages stay as they were.
 */
package com.galsarix.payday.synchronization.synchronizers;

import android.util.TimingLogger;

import com.galsarix.payday.api.PaydayBlockingClient;
import com.galsarix.payday.api.UnauthorizedException;
import com.galsarix.payday.api.dto.messages.MessageItemResponse;
import com.galsarix.payday.api.dto.messages.MessageResponse;
import com.galsarix.payday.api.dto.messages.MessageTypeResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.messages.Message;
import com.galsarix.payday.model.messages.MessageActionType;
import com.galsarix.payday.model.messages.MessageActionTypeAction;
import com.galsarix.payday.model.messages.MessageReciever;
import com.galsarix.payday.model.messages.MessageReply;
import com.galsarix.payday.model.messages.MessageType;
import com.galsarix.payday.utils.PayDayException;

import java.net.ConnectException;
import java.util.List;

public class MessagesSynchronizer extends AbstractSynchronizer implements Synchronizer {

    protected String logTitle = "Messages";

    public MessagesSynchronizer(DatabaseHelper dh) {
        super(dh);
    }

    @Override
    public void synchronize() throws ConnectException, UnauthorizedException, PayDayException {
        // Assigned to the inherited field rather than a local, because the helper methods below
        // add their splits to it.
        timings = new TimingLogger("PAYDAY", logTitle);

        synchronizeMessageTypes();
        synchronizeMessages();

        timings.dumpToLog();
    }

    protected void synchronizeMessages() throws ConnectException, PayDayException, UnauthorizedException {
        MessageResponse messages = PaydayBlockingClient.getMessages();
        timings.addSplit("Downloading messages");

        // Replies, receivers and then messages all go through deleteEntity before any new message
        // is stored.
        deleteEntity(getHelper().<MessageReply, Long>getDaoWithRuntimeException(MessageReply.class));
        timings.addSplit("deleting message replies records");

        deleteEntity(getHelper().<MessageReciever, Long>getDaoWithRuntimeException(MessageReciever.class));
        timings.addSplit("deleting message recievers records");

        deleteEntity(getHelper().<Message, Long>getDaoWithRuntimeException(Message.class));
        timings.addSplit("deleting messages records");

        saveToDatabase(messages);
        timings.addSplit("Saving messages to database");
    }

    protected void synchronizeMessageTypes() throws ConnectException, PayDayException, UnauthorizedException {
        List<MessageTypeResponse> types = PaydayBlockingClient.getMessageTypes();
        timings.addSplit("Downloading message types");

        // Action types, their actions and then message types all go through deleteEntity before
        // the new types are stored.
        deleteEntity(getHelper().<MessageActionType, Long>getDaoWithRuntimeException(MessageActionType.class));
        timings.addSplit("deleting message action type records");

        deleteEntity(getHelper().<MessageActionTypeAction, Long>getDaoWithRuntimeException(MessageActionTypeAction.class));
        timings.addSplit("deleting message action type action records");

        deleteEntity(getHelper().<MessageType, Long>getDaoWithRuntimeException(MessageType.class));
        timings.addSplit("deleting message type records");

        saveTypesToDatabase(types);
        timings.addSplit("Saving message types to database");
    }


    protected void saveTypesToDatabase(List<MessageTypeResponse> types) throws PayDayException {
        for (MessageTypeResponse response : types) {
            // A PayDayException stops the loop and propagates through synchronize, and the service
            // reports it as a failure.
            MessageType.storeOrUpdateFromDto(response, getHelper());
        }
    }

    protected void saveToDatabase(MessageResponse messages) throws PayDayException {
        // A null items list stores nothing; the message tables were already cleared, so they are
        // left empty.
        if (messages.items != null) {
            for (MessageItemResponse item : messages.items) {
                Message.storeOrUpdateFromDto(item, getHelper());
            }
        }
    }
}
