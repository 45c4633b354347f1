/*
 * Binds the messageTextView and messageForContainer fields of QuickReplyActivity to views that a
 * ButterKnife.Finder finds by id; reset clears both. findRequiredView fails, naming the field,
 * when either id is missing from the layout.
 */
package com.galsarix.payday.ui.messages;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class QuickReplyActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, QuickReplyActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_text, "field 'messageTextView'");
    target.messageTextView = (EditText) view;
    view = finder.findRequiredView(source, R.id.message_for_container, "field 'messageForContainer'");
    target.messageForContainer = (LinearLayout) view;
  }

  public static void reset(QuickReplyActivity target) {
    target.messageTextView = null;
    target.messageForContainer = null;
  }
}
