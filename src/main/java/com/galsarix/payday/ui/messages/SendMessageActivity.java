/*
 * Composes a new message: the user picks a message type, one main recipient and any further
 * recipients, then sends it to the server. Each of the two recipient rows opens
 * ColleaguesListActivity. The chosen employees come back through onActivityResult, are kept in
 * recipientFor and recipients, and survive recreation through the saved-instance bundle. The done
 * menu item turns the form into a MessageSaveRequest and posts it. After a successful response the
 * returned message is stored locally and the activity finishes with RESULT_OK, which
 * MessagesListFragment uses to reload.
 */
package com.galsarix.payday.ui.messages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.messages.MessageItemResponse;
import com.galsarix.payday.api.dto.messages.MessageSaveRequest;
import com.galsarix.payday.model.employee.Employee;
import com.galsarix.payday.model.messages.Message;
import com.galsarix.payday.model.messages.MessageReciever;
import com.galsarix.payday.model.messages.MessageType;
import com.galsarix.payday.ui.adapters.UsersMessageTypeAdapter;
import com.galsarix.payday.ui.base.PaydayActivity;
import com.galsarix.payday.ui.colleagues.ColleaguesListActivity;
import com.galsarix.payday.ui.dialogs.SimpleDialogs;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class SendMessageActivity extends PaydayActivity implements View.OnClickListener {

    /**
     * The two request codes tell the results of the main-recipient picker and the multi-recipient
     * picker apart in onActivityResult.
     */
    private static final int REQUEST_MESSAGE_FOR = 4;
    private static final int REQUEST_MESSAGE_RECIPIENTS = 5;

    private static final String BUNDLE_RECIPIENTS = "RECIPIENTS";
    private static final String BUNDLE_RECIPIENT_FOR = "RECIPIENT_FOR";

    /**
     * Main recipient, sent as the first receiver with the flag true. It is null until one is
     * chosen, and while it is null the request is built with no receivers at all.
     */
    private Employee.SimpleEmployee recipientFor;
    /**
     * Further recipients. Each picker result replaces the whole list, and they become receivers
     * flagged false only when recipientFor is set.
     */
    private ArrayList<Employee.SimpleEmployee> recipients = new ArrayList<>();
    /**
     * Created once in onCreate and reused for every send. Both response callbacks dismiss it.
     */
    private ProgressDialog mProgressDialog = null;

    EditText messageBody;

    Spinner messageTypeSpinner;

    RelativeLayout messageForRow;
    LinearLayout messageForContainer;

    RelativeLayout messageRecipientsRow;
    FlowLayout messageRecipientsContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_message);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // code injections
        ButterKnife.inject(this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.sending_to_server));

        // On recreation the bundle written by onSaveInstanceState restores both selections before
        // initViews draws them. On a first start, recipients keeps its empty list.
        if(savedInstanceState!=null) {
            recipientFor = savedInstanceState.getParcelable(BUNDLE_RECIPIENT_FOR);
            recipients = savedInstanceState.getParcelableArrayList(BUNDLE_RECIPIENTS);
        }


        // Must follow the restore so that the labels reflect the restored selection.
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(BUNDLE_RECIPIENT_FOR,recipientFor);
        outState.putParcelableArrayList(BUNDLE_RECIPIENTS, recipients);
    }

    private void initViews() {

        // message type spinner
        Dao<MessageType, Long> messageTypeDao = getHelper().getDaoWithRuntimeException(MessageType.class);
        // validateAndPrepare later casts the spinner's selected item to MessageType, so the
        // adapter must supply MessageType rows.
        messageTypeSpinner.setAdapter(new UsersMessageTypeAdapter(this, messageTypeDao));

        // Both rows share onClick, which tells them apart by comparing the clicked view.
        messageForRow.setOnClickListener(this);
        messageRecipientsRow.setOnClickListener(this);

        if(recipientFor!=null) {
            setReciepient(recipientFor.getName());
        }

        fillRecipients();
    }

    private void setReciepient(String name) {
        // Clears the container so that only one main-recipient label is shown at a time.
        messageForContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) this.getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.reciever_layout, null);
        TextView nameView = (TextView) v.findViewById(R.id.name);
        nameView.setText(name);
        messageForContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void fillRecipients() {
        // Rebuilds from nothing, so after each picker result or restore the labels match the
        // recipients list exactly.
        messageRecipientsContainer.removeAllViews();
        for (Employee.SimpleEmployee r : recipients) {
            fillRecipient(r);
        }
    }

    private void fillRecipient(Employee.SimpleEmployee r) {
        LayoutInflater inflater = (LayoutInflater) this.getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the params given to addView size each label to its
        // content, and FlowLayout wraps the labels across lines.
        View v = inflater.inflate(R.layout.reciever_layout, null);
        TextView nameView = (TextView) v.findViewById(R.id.name);
        nameView.setText(r.getName());
        messageRecipientsContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sendmessage, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.done:
                // A null request means validation failed. Nothing is sent, but the item is still
                // reported as handled.
                MessageSaveRequest request = validateAndPrepare();
                if (request != null) {
                    sendMessage(request);
                }
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Validates fields in this activity and builds the request for the server
     *
     * @return The request, or null if the fields are not valid
     */
    private MessageSaveRequest validateAndPrepare() {
        MessageType type = (MessageType) messageTypeSpinner.getSelectedItem();

        boolean valid = true;

        // Prepare models
        MessageSaveRequest request = new MessageSaveRequest();

        // A missing type is the only case that marks the request invalid. An empty body or a
        // missing main recipient still produce a request.
        if (type == null) {
            Logger.error("Message type from spinner is null, it is impossible");
            valid = false;
        } else {
            request.setMessageTypeId(type.getId());
        }

        // The main recipient comes first, flagged true, followed by each extra recipient flagged
        // false, and each receiver wraps a new Employee carrying only the id. For a main recipient
        // with id 7 and extras 3 and 9, the list holds 7/true, 3/false, 9/false.
        if (recipientFor != null) {
            List<MessageReciever> recievers = new ArrayList<>();
            Employee e = new Employee();
            e.setId(recipientFor.getId());
            MessageReciever mr = new MessageReciever(null, e, true);
            recievers.add(mr);
            for (Employee.SimpleEmployee r : recipients) {
                e = new Employee();
                e.setId(r.getId());
                mr = new MessageReciever(null, e, false);
                recievers.add(mr);
            }
            request.setRecievers(recievers);
        }

        // Leading and trailing whitespace is trimmed, so a body of only spaces is sent empty.
        request.setBody(messageBody.getText().toString().trim());

        return valid ? request : null;

    }

    private void sendMessage(MessageSaveRequest request) {
        mProgressDialog.show();
        // Posts to /message/{username}, and the response body is parsed below as the saved
        // message.
        PaydayAsyncClient.post(this, "/message/" + PaydayApiClient.getUsername(), null, request.convertToJson(),
                new PaydayHttpResponse(this) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        Logger.debug("Message was created on server "+response);

                        // deserialize the model
                        Gson gson = new Gson();
                        MessageItemResponse mr = gson.fromJson(response, MessageItemResponse.class);
                        try {
                            // A storage error only shows a dialog. The lines below still dismiss
                            // the progress dialog, set RESULT_OK and finish, so the list reloads
                            // whatever is stored.
                            Message.findOrStoreFromDto(mr, SendMessageActivity.this.getHelper());
                            Logger.debug("Message stored to local DB "+mr.sentDate);
                        } catch (PayDayException e) {
                            SimpleDialogs.showErrorDialog(SendMessageActivity.this.getApplicationContext(), e.getUiMessage(SendMessageActivity.this.getApplicationContext(), R.string.error_sql));
                        }

                        // dismiss progress dialog
                        SendMessageActivity.this.mProgressDialog.dismiss();
                        SendMessageActivity.this.setResult(Activity.RESULT_OK);
                        SendMessageActivity.this.finish();
                    }

                    @Override
                    public void onFail(int statusCode, String response,
                                       Throwable e) {
                        // On failure only the progress dialog is dismissed, and the form stays
                        // filled so the user can send again.
                        SendMessageActivity.this.mProgressDialog.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Both rows open the same ColleaguesListActivity; only the boolean extra key and the
        // request code differ between them.
        Intent i = new Intent(this, ColleaguesListActivity.class);
        if (messageForRow.equals(v)) {
            i.putExtra("search_person", true);
            startActivityForResult(i, REQUEST_MESSAGE_FOR);
        } else if (messageRecipientsRow.equals(v)) {
            i.putExtra("search_people", true);
            startActivityForResult(i, REQUEST_MESSAGE_RECIPIENTS);

        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MESSAGE_FOR) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns one employee under the key person, and its label is drawn
                // only when that value is not null.
                recipientFor = data.getParcelableExtra("person");
                if (recipientFor != null) {
                    setReciepient(recipientFor.getName());
                }
            }
        } else if (requestCode == REQUEST_MESSAGE_RECIPIENTS) {
            if (resultCode == Activity.RESULT_OK) {
                // Replaces the whole list with the people returned under the key people, then
                // redraws every label.
                recipients = data.getParcelableArrayListExtra("people");
                fillRecipients();
            }
        }

    }

}
