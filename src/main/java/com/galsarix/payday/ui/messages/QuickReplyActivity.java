/*
 * Lets the user write a reply to one message and posts it to the server. The calling intent must
 * carry the replied message id and the recipient name. Choosing send shows a progress dialog and
 * posts a reply request. On success the returned message is stored in the local database and the
 * activity finishes with RESULT_OK; on failure only the dialog is dismissed.
 */
package com.galsarix.payday.ui.messages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.messages.AddReplyRequest;
import com.galsarix.payday.api.dto.messages.MessageItemResponse;
import com.galsarix.payday.model.messages.Message;
import com.galsarix.payday.ui.base.PaydayActivity;
import com.galsarix.payday.ui.dialogs.SimpleDialogs;
import com.galsarix.payday.utils.PayDayException;

import cz.msebera.android.httpclient.Header;

public class QuickReplyActivity extends PaydayActivity {
    public static  final String REPLIED_MESSAGE_ID = "repliedMessageId";
    public static  final String RECIPIENT_NAME = "recipientName";


    LinearLayout messageForContainer;
    EditText messageTextView;
    private long repliedMessageId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quickreply);
        ButterKnife.inject(this);
        setupToolbar();
        // The home button is handled in onOptionsItemSelected, where it finishes the activity.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Reply");

        // -1 is the default when the extra is absent and serves as the not-set marker checked
        // below, so a real id of -1 would also be rejected.
        repliedMessageId = getIntent().getLongExtra(REPLIED_MESSAGE_ID, -1);
        setReciepient(getIntent().getStringExtra(RECIPIENT_NAME));

        // Throwing here crashes the activity, so every caller must put REPLIED_MESSAGE_ID into the
        // intent.
        if(repliedMessageId==-1) {
            throw new RuntimeException("Replied message id not set.");
        }


    }

    private void setReciepient(String name) {
        // Clears any earlier view, so the container always holds exactly one recipient label.
        messageForContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) this.getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with a null parent, so the XML root's layout params are dropped,
        // and the params passed to addView below size it to its content.
        View v = inflater.inflate(R.layout.reciever_layout, null);
        TextView nameView = (TextView) v.findViewById(R.id.name);
        nameView.setText(name);
        messageForContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.send:
                sendMessage();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the send item that onOptionsItemSelected routes to
        // sendMessage.
        getMenuInflater().inflate(R.menu.message_quickreply, menu);
        return super.onCreateOptionsMenu(menu);
    }


    private void sendMessage() {
        String body = messageTextView.getText().toString();
        // The replied id goes both into the path and into the request body. For id 42 the path is
        // /message/{username}/42/reply, with the username taken from PaydayApiClient.
        String url = "/message/" + PaydayApiClient.getUsername() + "/"+repliedMessageId+"/reply";

        AddReplyRequest request = new AddReplyRequest(body,repliedMessageId);

        // Declared final so that both callbacks can dismiss it whatever the outcome.
        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.sending_to_server));
        mProgressDialog.show();

        PaydayAsyncClient.post(context, url, null, request.toJsonEntity(), new PaydayHttpResponse(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {

                mProgressDialog.dismiss();

                // Decodes the bytes with the platform default charset before Gson maps them to a
                // MessageItemResponse.
                String response = new String(responseBody);

                Gson gson = new Gson();
                MessageItemResponse mr = gson.fromJson(response, MessageItemResponse.class);
                try {
                    // RESULT_OK is set only when storing succeeds. A database error shows a dialog
                    // and finishes without setting a result, so the caller receives the default
                    // RESULT_CANCELED and does not reload.
                    Message.storeOrUpdateFromDto(mr, QuickReplyActivity.this.getHelper());
                    Toast.makeText(QuickReplyActivity.this.context, QuickReplyActivity.this.context.getResources().getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
                    QuickReplyActivity.this.setResult(Activity.RESULT_OK);
                    QuickReplyActivity.this.finish();
                } catch (PayDayException e) {
                    SimpleDialogs.showErrorDialog(QuickReplyActivity.this.context, e.getUiMessage(QuickReplyActivity.this.context, R.string.error_sql));
                    QuickReplyActivity.this.finish();
                }
            }

            @Override
            public void onFail(int statusCode, String response, Throwable e) {
                // Only the dialog is dismissed. The activity stays open with the typed text, so
                // sending can be retried.
                mProgressDialog.dismiss();
            }
        });

    }

}
