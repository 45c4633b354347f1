/*
 * Binds the title and body TextViews of a MessageBoardAdapter row into its ViewHolder, and reset
 * clears both references again.
 */
package com.galsarix.payday.ui.adapters;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class MessageBoardAdapter$ViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final MessageBoardAdapter.ViewHolder target, Object source) {
    // The view with id title fills the field named header.
    target.header = ((TextView)finder.findRequiredView(source, R.id.title, "field 'header'"));
    target.body = ((TextView)finder.findRequiredView(source, R.id.body, "field 'body'"));
  }

  public static void reset(MessageBoardAdapter.ViewHolder target) {
    target.header = null;
    target.body = null;
  }
}
