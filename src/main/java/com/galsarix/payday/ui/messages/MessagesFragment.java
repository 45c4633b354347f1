/*
 * Sets up the messages screen as a list and detail pair: it registers the messages synchronizer,
 * supplies the list fragment, builds a detail fragment for a chosen message id, and gives the
 * screen title.
 */
package com.galsarix.payday.ui.messages;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galsarix.payday.R;
import com.galsarix.payday.synchronization.synchronizers.MessagesSynchronizer;
import com.galsarix.payday.ui.DetailDisplayer;
import com.galsarix.payday.ui.base.LeftRightLandscapeOnlyFragment;

public class MessagesFragment extends LeftRightLandscapeOnlyFragment implements DetailDisplayer {
    public MessagesFragment()  {
        this.synchronizers.add(MessagesSynchronizer.class);
    }

    @Override
    protected Fragment createListFragment() {
        return new MessagesListFragment();
    }

    @Override
    protected Fragment createDetailFragmentWithArguments(long id) {
        // The id goes under MessageDetailFragment.MESSAGE_ID, the key loadData reads.
        Fragment fragment = new MessageDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(MessageDetailFragment.MESSAGE_ID, id);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return this.getString(R.string.messages);
    }

}
