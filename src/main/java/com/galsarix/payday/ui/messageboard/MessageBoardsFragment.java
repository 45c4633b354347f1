/*
 * Sets up the message board as a list and detail pair on top of LeftRightLandscapeOnlyFragment. It
 * supplies a MessageBoardListFragment as the list, a MessageBoardDetailFragment carrying the
 * chosen id as each detail, and the message board title.
 */
package com.galsarix.payday.ui.messageboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galsarix.payday.R;
import com.galsarix.payday.synchronization.synchronizers.MessageboardSynchronizer;
import com.galsarix.payday.ui.DetailDisplayer;
import com.galsarix.payday.ui.base.LeftRightLandscapeOnlyFragment;

public class MessageBoardsFragment extends LeftRightLandscapeOnlyFragment implements DetailDisplayer
{
	
	public MessageBoardsFragment() {
		// The same synchronizer as the list fragment's is added here to this fragment's own
		// inherited list.
		synchronizers.add(MessageboardSynchronizer.class);
	}
	
	@Override
	protected Fragment createListFragment()
	{
		return new MessageBoardListFragment();
	}

	@Override
	protected Fragment createDetailFragmentWithArguments(long id)
	{
		MessageBoardDetailFragment fragment = new MessageBoardDetailFragment();
		
		Bundle args = new Bundle();
		// The key must match the one MessageBoardDetailFragment reads, or the detail would get its
		// default id of -1.
		args.putLong(MessageBoardDetailFragment.MESSAGE_ID, id);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	protected String getTitle()
	{
		return getString(R.string.messageboard);
	}
	
	
}
