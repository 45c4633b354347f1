/*
 * Binds the detail fragment's ten view fields to views found by id in a source view, and connects
 * the reply and approve buttons to the fragment's click handlers. inject has to run before the
 * fragment reads any of these fields, and reset nulls the same ten fields so the fragment keeps no
 * view references after its view is torn down.
 */
package com.galsarix.payday.ui.messages;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melnykov.fab.FloatingActionButton;
import com.galsarix.payday.R;

public class MessageDetailFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.messages.MessageDetailFragment target, Object source) {
        View view;
        // findRequiredView fails, naming the quoted field, when the id is not in the source view,
        // so every id here has to exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.sender, "field 'sender'");
        target.sender = (TextView) view;
        view = finder.findRequiredView(source, R.id.sent_date, "field 'createOn'");
        target.createOn = (TextView) view;
        view = finder.findRequiredView(source, R.id.message_type, "field 'type'");
        target.type = (TextView) view;
        view = finder.findRequiredView(source, R.id.body, "field 'body'");
        target.body = (TextView) view;
        view = finder.findRequiredView(source, R.id.attachments, "field 'attachmentsLayout'");
        target.attachmentsLayout = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.replies, "field 'repliesLayout'");
        target.repliesLayout = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
        // The layout has to declare this exact scroll view class, or the cast throws.
        target.scrollView = (ObservableScrollViewWithMultipleListeners) view;
        view = finder.findRequiredView(source, R.id.fab, "field 'floatingActionButton' and method 'replyToMessage'");
        target.floatingActionButton = (FloatingActionButton) view;
        // The debouncing listener drops repeated taps that come in quick succession, so a double
        // tap opens the reply screen only once.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override public void doClick(View p0) {
                target.replyToMessage();
              }
            });
        view = finder.findRequiredView(source, R.id.btn_approve, "field 'floatingActionApproveButton' and method 'onApproveMessagePressed'");
        target.floatingActionApproveButton = (FloatingActionButton) view;
        view.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override public void doClick(View p0) {
                target.onApproveMessagePressed();
              }
            });
        view = finder.findRequiredView(source, R.id.header, "field 'header'");
        target.header = (LinearLayout) view;
    }

    /**
     * Mirrors inject field by field, so a field added there also has to be cleared here.
     */
    public static void reset(com.galsarix.payday.ui.messages.MessageDetailFragment target) {
        target.sender = null;
        target.createOn = null;
        target.type = null;
        target.body = null;
        target.attachmentsLayout = null;
        target.repliesLayout = null;
        target.scrollView = null;
        target.floatingActionButton = null;
        target.floatingActionApproveButton = null;
        target.header = null;
    }
}
