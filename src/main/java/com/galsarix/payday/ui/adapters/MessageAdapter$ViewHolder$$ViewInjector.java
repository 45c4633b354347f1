/*
 * Wires a message row's holder to its layout: inject looks up seven views by id through the
 * finder, the arrow and attachment icon as ImageViews and the sender, message type, body, sent
 * date and sender first letter as TextViews, and reset sets every field back to null.
 */
package com.galsarix.payday.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class MessageAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessageAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.arrow, "field 'arrow'");
    target.arrow = (ImageView) view;
    view = finder.findRequiredView(source, R.id.sender, "field 'sender'");
    target.sender = (TextView) view;
    view = finder.findRequiredView(source, R.id.message_type, "field 'messageType'");
    target.messageType = (TextView) view;
    view = finder.findRequiredView(source, R.id.body, "field 'body'");
    target.body = (TextView) view;
    view = finder.findRequiredView(source, R.id.sent_date, "field 'sentDate'");
    target.sentDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.attachment_icon, "field 'attachmentIcon'");
    target.attachmentIcon = (ImageView) view;
    // The first-letter view must be a TextView, or this cast throws ClassCastException.
    view = finder.findRequiredView(source, R.id.sender_first_letter, "field 'senderFirstLetter'");
    target.senderFirstLetter = (TextView) view;
  }

  public static void reset(MessageAdapter.ViewHolder target) {
    target.arrow = null;
    target.sender = null;
    target.messageType = null;
    target.body = null;
    target.sentDate = null;
    target.attachmentIcon = null;
    target.senderFirstLetter = null;
  }
}
