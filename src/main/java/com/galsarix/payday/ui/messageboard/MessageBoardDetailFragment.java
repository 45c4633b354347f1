/*
 * Shows one stored message board entry. onCreateView inflates the layout and reads the message id
 * from the fragment arguments. It loads the matching item through the helper's DAO into the
 * messageBoardItem field, and if an item was found it renders its header and body as HTML into two
 * text views.
 */
package com.galsarix.payday.ui.messageboard;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsarix.payday.R;
import com.galsarix.payday.model.messageboard.MessageBoardItem;
import com.galsarix.payday.ui.base.PaydayFragment;

import java.sql.SQLException;

public class MessageBoardDetailFragment extends PaydayFragment
{

	/**
	 * Bundle key for the message id, stored as a long; MessageBoardsFragment puts it when it
	 * builds this fragment.
	 */
	public static final String MESSAGE_ID = "com.galsarix.payday.ui.messageboard.messageid";
	
	private MessageBoardItem messageBoardItem;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		View v = inflater.inflate(R.layout.fragment_messageboard_detail, container, false);
		
		getActivity().setTitle(getString(R.string.messageboard));
		
		// When the argument is absent the id is -1, and that value is still passed to the query
		// unchanged.
		long id = getArguments().getLong(MESSAGE_ID, -1);
		
		loadMessageDetail(id);
		
		// A failed query or a message that is not stored leaves the detail empty.
		if (messageBoardItem != null) {
			showMessageData(v);
		}
		
		return v;
	}
	
	private void loadMessageDetail(long id)
	{
		try
		{
			// A failed query is only logged, so messageBoardItem may stay null.
			messageBoardItem = getHelper().getDaoWithRuntimeException(MessageBoardItem.class).queryForId(id);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	private void showMessageData(View v)
	{
		((TextView) v.findViewById(R.id.title)).setText(Html.fromHtml(messageBoardItem.getHeader()));
		
		TextView body = (TextView) v.findViewById(R.id.body);
		// This lets links inside the HTML body respond to taps; the title text view gets no such
		// handling.
		body.setMovementMethod(LinkMovementMethod.getInstance());
		body.setText(Html.fromHtml(messageBoardItem.getBody()));
	}
	
}
