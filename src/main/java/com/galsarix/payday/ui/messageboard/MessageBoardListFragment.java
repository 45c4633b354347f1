/*
 * Lists message board items from the local database and hands the id of a chosen item to the
 * parent fragment for display. onCreateView binds the views, gets the DAO, takes the parent as a
 * DetailDisplayer, and wires up the adapter and pull-to-refresh. onResume reloads the adapter and,
 * on the first resume only, shows the first item. A swipe starts synchronization, and its result
 * either reloads the list, shows an error dialog or logs the user out.
 */
package com.galsarix.payday.ui.messageboard;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.model.messageboard.MessageBoardItem;
import com.galsarix.payday.synchronization.synchronizers.MessageboardSynchronizer;
import com.galsarix.payday.ui.DetailDisplayer;
import com.galsarix.payday.ui.adapters.MessageBoardAdapter;
import com.galsarix.payday.ui.base.SynchronizablePaydayFragment;
import com.galsarix.payday.ui.dialogs.SimpleDialogs;
import com.galsarix.payday.utils.PayDayException;
import com.galsarix.payday.utils.Util;

public class MessageBoardListFragment extends SynchronizablePaydayFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener
{
	
	@InjectView(R.id.swipe_container)
	SwipeRefreshLayout swipeLayout;
	
	@InjectView(R.id.messageboarditem_list)
	ListView listView;
	
	@InjectView(R.id.empty)
	TextView empty;
	
	private MessageBoardAdapter adapter;
	
	Dao<MessageBoardItem, Long> messageboardDao;
	
	DetailDisplayer detailDisplayer;
	
	private boolean firstLoad = true;
	
	public MessageBoardListFragment()
	{
		// The message board synchronizer is added to the inherited synchronizers list in the
		// constructor, so it is there before any view exists.
		synchronizers.add(MessageboardSynchronizer.class);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		View v = inflater.inflate(R.layout.fragment_messageboard, container, false);
		
		getActivity().setTitle(getString(R.string.messageboard));
		
		// This must run before setupAdapter and setupPullToRefresh, which use the injected
		// listView, empty and swipeLayout fields.
		ButterKnife.inject(this, v);
		
		messageboardDao = getHelper().getDaoWithRuntimeException(MessageBoardItem.class);
		
		// The cast throws ClassCastException unless the parent fragment implements
		// DetailDisplayer, which MessageBoardsFragment does.
		detailDisplayer = (DetailDisplayer) getParentFragment();
		
		setupAdapter();
		
		setupPullToRefresh();
		
		setHasOptionsMenu(false);
		
		return v;
	}
	
	private void setupPullToRefresh()
	{
		swipeLayout.setOnRefreshListener(this);
        
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}
	
	@Override
	public void onResume()
	{	
		// Update list
		adapter.reload();
		
		// This runs after the reload so that getCount sees the current rows.
		loadDefaultItem();
		
		super.onResume();
	}
	
	private void setupAdapter()
	{
		adapter = new MessageBoardAdapter(getActivity(), messageboardDao);
		
		listView.setAdapter(adapter);
		// The empty text view is shown in place of the list while the adapter has no items.
		listView.setEmptyView(empty);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		displayDetail((MessageBoardItem) parent.getItemAtPosition(position));
	}
	
	private void displayDetail(MessageBoardItem item)
	{
		// A null item is ignored, and nothing is displayed for it.
		if (item != null)
			detailDisplayer.displayDetail(item.getId());
	}
	
	@Override
	public void onSynchronizationFinished(boolean successful, Class synchronizer, PayDayException exception)
	{
		// swipeLayout is only set once onCreateView has injected the views, hence the check.
		if (swipeLayout != null)
			swipeLayout.setRefreshing(false);
		
		// On failure, an exception leads to an error dialog with a message built from it and
		// error_synchronization, while a failure without an exception logs the user out with the
		// relogin message.
		if (successful)
			adapter.reload();
		else
			if (exception != null)
				SimpleDialogs.showErrorDialog(context, exception.getUiMessage(context, R.string.error_synchronization));
			else
				Util.logout(context, R.string.error_sync_relogin);
	}
	
	private void loadDefaultItem()
	{
		// The flag limits this to the first resume. With three items, the first one opens and
		// later resumes leave the shown detail alone. With zero items nothing opens, but the flag
		// is still cleared.
		if (firstLoad)
		{
			if (adapter.getCount() != 0)
				displayDetail(adapter.getItem(0));
			
			firstLoad = false;
		}
	}
	
	/**
	 * Invoked when a swipe gesture has been completed.
	 */
	@Override
	public void onRefresh()
	{
		synchronize();
	}
	
}
