/*
 * Shows the locally stored messages in a pull-to-refresh list and opens a tapped message through
 * the parent fragment, which must implement both DetailDisplayer and
 * LeftRightSynchronizablePaydayFragment. onCreateView binds the views, builds the adapter over the
 * Message DAO and wires the refresh and click listeners. onResume reloads the adapter and, on the
 * first resume with a right pane, shows the first message. A pull calls synchronize(), and
 * onSynchronizationFinished stops the spinner and either reloads or reports the error. The
 * floating button starts SendMessageActivity, and a RESULT_OK coming back reloads the list.
 */
package com.galsarix.payday.ui.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.j256.ormlite.dao.Dao;
import com.melnykov.fab.FloatingActionButton;
import com.galsarix.payday.R;
import com.galsarix.payday.model.messages.Message;
import com.galsarix.payday.synchronization.synchronizers.MessagesSynchronizer;
import com.galsarix.payday.ui.DetailDisplayer;
import com.galsarix.payday.ui.adapters.MessageAdapter;
import com.galsarix.payday.ui.base.LeftRightSynchronizablePaydayFragment;
import com.galsarix.payday.ui.base.SynchronizablePaydayFragment;
import com.galsarix.payday.ui.dialogs.SimpleDialogs;
import com.galsarix.payday.utils.PayDayException;
import com.galsarix.payday.utils.Util;

public class MessagesListFragment extends SynchronizablePaydayFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Request code checked in onActivityResult, so that only a result from SendMessageActivity
     * triggers a reload.
     */
    private static final int REQUEST_SEND_MESSAGE = 333;


    SwipeRefreshLayout swipeLayout;
    ListView listView;
    FloatingActionButton floatingActionButton;

    Dao<Message, Long> messagesDao;
    private MessageAdapter adapter;
    private boolean firstLoad = true;
    DetailDisplayer detailDisplayer;

    public MessagesListFragment() {
        super();
        // Registers the messages synchronizer in the inherited synchronizers list, so the
        // synchronize() call from onRefresh covers messages.
        synchronizers.add(MessagesSynchronizer.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages_list, container, false);
        getActivity().setTitle(getString(R.string.messages));
        // Must run before setupAdapter, setupPullToRefresh and attachFloatingButtonToTheList,
        // because they use listView, swipeLayout and floatingActionButton, which are filled in
        // here.
        ButterKnife.inject(this, view);
        setHasOptionsMenu(true);

        messagesDao = getHelper().getDaoWithRuntimeException(Message.class);
        setupAdapter();
        setupPullToRefresh();

        attachFloatingButtonToTheList();

        // The parent fragment must implement DetailDisplayer, or this cast throws
        // ClassCastException.
        detailDisplayer = (DetailDisplayer) getParentFragment();

        return view;
    }

    private void attachFloatingButtonToTheList() {
        floatingActionButton.attachToListView(listView);
    }

    @Override
    public void onResume() {
        // Reloading first lets loadDefaultItem see the current item count.
        adapter.reload();
        loadDefaultItem();
        super.onResume();
    }

    private void setupPullToRefresh() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    private void setupAdapter() {
        adapter = new MessageAdapter(context, messagesDao);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Message m = (Message) adapterView.getItemAtPosition(i);
        displayDetail(m);
    }

    private void displayDetail(Message m) {
        detailDisplayer.displayDetail(m.getId());
    }

    public void createNewMessage() {
        startActivityForResult(new Intent(getActivity(), SendMessageActivity.class), REQUEST_SEND_MESSAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_SEND_MESSAGE == requestCode && resultCode == Activity.RESULT_OK) {
            // Reloads from the database so that the message just sent appears in the list.
            adapter.reload();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSynchronizationFinished(boolean success, Class synchronizerClass, PayDayException e) {
        // This callback can arrive when the view has not been created yet or has been reset, and
        // then swipeLayout and adapter are null; onResume loads the list later.
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
        if (success) {
            if (adapter != null) {
                adapter.reload();
            }
        } else {
            // A failure that carries no exception is treated as a lost session, and the user is
            // logged out with a re-login message.
            if (e != null) {
                SimpleDialogs.showErrorDialog(context, e.getUiMessage(context, R.string.error_synchronization));
            } else {
                Util.logout(context, R.string.error_sync_relogin);
            }
        }
    }

    private void loadDefaultItem() {
        // Auto-selection runs at most once. The flag is cleared even when the list is empty. On a
        // single-pane layout the flag stays set, so a later resume with a right pane can still
        // select the first item.
        if (firstLoad && isRightPaneAvailable()) {
            if (adapter.getCount() != 0) {
                displayDetail(adapter.getItem(0));
            }
            firstLoad = false;
        }
    }

    private boolean isRightPaneAvailable() {
        // Casts the parent, so the parent must also be a LeftRightSynchronizablePaydayFragment.
        return ((LeftRightSynchronizablePaydayFragment) getParentFragment()).isRightPaneAvailable();
    }


    @Override
    public void onRefresh() {
        synchronize();
    }
}
