/*
 * Binds the platform text1 TextView of a MessageTypeAdapter row into the holder's text1 field, and
 * reset sets that field back to null.
 */
package com.galsarix.payday.ui.adapters;

import android.widget.TextView;

import butterknife.ButterKnife;

public class MessageTypeAdapter$ViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final MessageTypeAdapter.ViewHolder target, Object source) {
    target.text1 = ((TextView)finder.findRequiredView(source, android.R.id.text1, "field 'text1'"));
  }

  public static void reset(MessageTypeAdapter.ViewHolder target) {
    target.text1 = null;
  }
}
