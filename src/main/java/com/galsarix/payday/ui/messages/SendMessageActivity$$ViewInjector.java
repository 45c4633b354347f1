/*
 * Binds the six view fields of SendMessageActivity to views that a ButterKnife.Finder finds by id:
 * the body, the type spinner, the two clickable rows and their label containers. reset sets them
 * all back to null. findRequiredView fails when an id is missing and names the field in its
 * message, so the activity layout must contain every id. No click listener is attached here; the
 * rows get theirs in initViews, which runs after ButterKnife.inject.
 */
package com.galsarix.payday.ui.messages;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

import org.apmem.tools.layouts.FlowLayout;

public class SendMessageActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, SendMessageActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_body, "field 'messageBody'");
    target.messageBody = (EditText) view;
    view = finder.findRequiredView(source, R.id.message_messageType, "field 'messageTypeSpinner'");
    target.messageTypeSpinner = (Spinner) view;
    view = finder.findRequiredView(source, R.id.message_for_row, "field 'messageForRow'");
    target.messageForRow = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.message_for_container, "field 'messageForContainer'");
    target.messageForContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.message_recipients_row, "field 'messageRecipientsRow'");
    target.messageRecipientsRow = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.message_recipients_container, "field 'messageRecipientsContainer'");
    target.messageRecipientsContainer = (FlowLayout) view;
  }

  public static void reset(SendMessageActivity target) {
    target.messageBody = null;
    target.messageTypeSpinner = null;
    target.messageForRow = null;
    target.messageForContainer = null;
    target.messageRecipientsRow = null;
    target.messageRecipientsContainer = null;
  }
}
