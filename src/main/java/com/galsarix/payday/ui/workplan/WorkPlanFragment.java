/*
 * Shows the user's work schedule in a sticky-header list and runs the work plan synchronization on
 * pull-to-refresh or after the add screen returns OK. When synchronization succeeds, the adapter
 * reloads; when it fails, an error dialog is shown or the user is logged out. Row actions reported
 * by the adapter lead to approve, shift or delete requests. Each request shows a loading dialog,
 * calls a path under /WorkSchedule/<username>/<id>, and dismisses the dialog in both the success
 * and failure callbacks. The views must be bound before the setup steps in onCreateView run.
 */
package com.galsarix.payday.ui.workplan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.j256.ormlite.dao.Dao;
import com.melnykov.fab.FloatingActionButton;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.synchronization.synchronizers.WorkPlanSynchronizer;
import com.galsarix.payday.ui.adapters.WorkplanAdapter;
import com.galsarix.payday.ui.base.SynchronizablePaydayFragment;
import com.galsarix.payday.ui.dialogs.SimpleDialogs;
import com.galsarix.payday.ui.dialogs.YesNoDialog;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;
import com.galsarix.payday.utils.Util;
import com.galsarix.payday.utils.stickyheadworkaround.StickyHeaderWithFloatingButtonOnScrollListener;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.sql.SQLException;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class WorkPlanFragment extends SynchronizablePaydayFragment implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, WorkplanAdapter.WorkplanItemActionListener {
	/**
	 * Request code that lets onActivityResult recognise the result coming back from
	 * AddWorkPlanActivity.
	 */
	private static final int ADD_NEW_WORKPLAN = 1;

	@InjectView(R.id.colleagues_list)
	StickyListHeadersListView stickyList;

	@InjectView(R.id.swipe_container)
	SwipeRefreshLayout swipeLayout;

	@InjectView(R.id.fab)
	FloatingActionButton floatingActionButton;

	/**
	 * Used only by deleteItem, to drop the local row once the server has accepted the delete.
	 */
	private Dao<WorkScheduleItem, Long> dao;
	private WorkplanAdapter adapter;

	public WorkPlanFragment() {
		// Registers WorkPlanSynchronizer in the inherited synchronizers collection when the
		// fragment is constructed, before any view exists.
		synchronizers.add(WorkPlanSynchronizer.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_workplan, container,
				false);
		// Binding has to come before the setup calls below, because they dereference stickyList,
		// swipeLayout and floatingActionButton.
		ButterKnife.inject(this, view);
		getActivity().setTitle(getString(R.string.workplan));
		setHasOptionsMenu(true);

		setupDao();
		setupListView();
		setupAdapter();
		setupPullToRefresh();

		return view;
	}

	private void setupDao() {
		dao = getHelper().getDaoWithRuntimeException(WorkScheduleItem.class);
	}

	private void setupAdapter() {
		adapter = new WorkplanAdapter(getActivity(), getHelper(), this);
		stickyList.setAdapter(adapter);
	}

	@SuppressWarnings("UnusedDeclaration")
	@OnClick(R.id.fab)
	public void addNewWorkplan() {
		Intent intent = new Intent(getActivity(), AddWorkPlanActivity.class);
		startActivityForResult(intent, ADD_NEW_WORKPLAN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only ADD_NEW_WORKPLAN is handled here, and any other request code goes to the
		// superclass. A cancelled add, meaning any result other than RESULT_OK, starts nothing.
		switch (requestCode) {
			case ADD_NEW_WORKPLAN:
				if (resultCode == Activity.RESULT_OK) {
					// The spinner is switched on by hand because this sync does not start from a
					// swipe gesture; onSynchronizationFinished switches it off again.
					swipeLayout.setRefreshing(true);
					synchronize();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void setupListView() {
		stickyList.setDrawingListUnderStickyHeader(true);

		StickyHeaderWithFloatingButtonOnScrollListener stickyListener = new StickyHeaderWithFloatingButtonOnScrollListener(
				floatingActionButton) {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

				// pull-to-refresh only when the list is scrolled to the top
				View child = stickyList.getWrappedList().getChildAt(0);
				// An empty list has no child, so its top counts as 0 and refresh stays enabled. If
				// the first row is scrolled up by 40 px, its top is -40 and refresh is disabled,
				// so a downward drag scrolls the list instead of starting a refresh.
				int firstChildTop = child == null ? 0 : child.getTop();
				if (firstChildTop >= 0) {
					swipeLayout.setEnabled(true);
				} else {
					swipeLayout.setEnabled(false);
				}

				// The super call keeps the base listener's scroll-driven behaviour for the
				// floating button.
				super.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}

			// Left empty, so scroll state changes are neither acted on nor passed to the base
			// listener.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		};

		// The listener is given the plain list wrapped inside the sticky-header view, and its
		// threshold is a pixel offset read from a dimension resource.
		stickyListener.setListView(stickyList.getWrappedList());
		stickyListener.setScrollThreshold(getResources()
				.getDimensionPixelOffset(R.dimen.fab_scroll_threshold));
		stickyList.setOnScrollListener(stickyListener);
	}

	private void setupPullToRefresh() {
		swipeLayout.setOnRefreshListener(this);

		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	/**
	 * Row taps do nothing; row actions arrive through the WorkplanAdapter callbacks instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
	}

	@Override
	public void onSynchronizationFinished(final boolean success, final Class synchronizer, final PayDayException exception) {
		// The check is there because the field can be null when no view is bound at the moment the
		// callback arrives.
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
		}
		if (success) {
			adapter.reload();
		} else {
			// A failure that carries an exception shows an error dialog built from it and
			// error_synchronization. A failure with no exception logs the user out with the
			// relogin message.
			if (exception != null) {
				SimpleDialogs.showErrorDialog(context, exception.getUiMessage(context,
						R.string.error_synchronization));
			} else {
				Util.logout(context, R.string.error_sync_relogin);
			}
		}
	}


	@Override
	public void onRefresh() {
		synchronize();
	}

	@Override
	public void onWorkplanApprove(final WorkScheduleItem item) {
		approveItem(item.getId());
	}

	@Override
	public void onWorkplanShift(final WorkScheduleItem item) {
		shiftItem(item.getId());
	}

	@Override
	public void onWorkplanDelete(final WorkScheduleItem item) {
		// The delete request is sent only when the user answers yes; a no answer does nothing.
		YesNoDialog d = new YesNoDialog(
				getString(R.string.delete_workplan_item),
				getString(R.string.delete_item_question));
		d.setResultReciever(new YesNoDialog.OnYesNoResultListener() {

			@Override
			public void onYesNoDialogResult(boolean result) {
				if (result) {
					deleteItem(item.getId());
				}
			}
		});
		d.show(getFragmentManager(), "WorkplanDialogFragment");
	}

	protected void deleteItem(final long id) {
		ProgressDialog loadingDialog = SimpleDialogs
				.showLoadingDialog(getActivity());
		// For example, username u1 and id 42 give "/WorkSchedule/u1/42".
		String url = "/WorkSchedule/" + PaydayApiClient.getUsername() + "/"
				+ id;
		PaydayAsyncClient.delete(getActivity(), url, new PaydayHttpResponse(getContext()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				try {
					// The local row is removed only after the server has accepted the delete, and
					// the list then reloads from the database. The finally block dismisses the
					// loading dialog whether or not the local delete throws.
					dao.deleteById(id);
					adapter.reload();
					SimpleDialogs.showOkDialog(getActivity(),
							getString(R.string.workplan_item_deleted));
				} catch (SQLException e) {
					Logger.error(e);
					SimpleDialogs.showOkDialog(getActivity(),
							getString(R.string.failed_to_delete_workitem));
				} finally {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onFail(int statusCode, String responseString, Throwable error) {
				// On failure the error is only logged, so the user sees no more than the loading
				// dialog closing.
				Logger.error(error);
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * Request shift to service
	 */
	protected void shiftItem(final long id) {
		ProgressDialog loadingDialog = SimpleDialogs
				.showLoadingDialog(getActivity());
		String url = "/WorkSchedule/" + PaydayApiClient.getUsername() + "/"
				+ id + "/shiftreplacement";
		// An empty body is sent because the action is named by the URL path, for example
		// "/WorkSchedule/u1/42/shiftreplacement".
		ByteArrayEntity entity = new ByteArrayEntity("".getBytes());

		PaydayAsyncClient.put(getActivity(), url, null, entity, new PaydayHttpResponse(getContext()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				// Success runs a full synchronization rather than editing the row locally, so the
				// new status appears in the list when the sync finishes and the adapter reloads.
				synchronize();
				loadingDialog.dismiss();

				SimpleDialogs.showOkDialog(getActivity(),
						WorkPlanFragment.this.context.getString(R.string.workplan_item_shifted));
			}

			@Override
			public void onFail(int statusCode, String responseString, Throwable error) {
				loadingDialog.dismiss();
				Toast.makeText(getActivity(),
						getString(R.string.failed_to_shift_workitem),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Send approve request to service
	 */
	protected void approveItem(final long id) {
		ProgressDialog loadingDialog = SimpleDialogs
				.showLoadingDialog(getActivity());
		// For example, username u1 and id 42 give "/WorkSchedule/u1/42/approve"; as in shiftItem,
		// the body is empty.
		String url = "/WorkSchedule/" + PaydayApiClient.getUsername() + "/"
				+ id + "/approve";
		ByteArrayEntity entity = new ByteArrayEntity("".getBytes());

		PaydayAsyncClient.put(getActivity(), url, null, entity, new PaydayHttpResponse(getContext()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				synchronize();
				loadingDialog.dismiss();

				SimpleDialogs.showOkDialog(getActivity(),
						getString(R.string.work_plan_approved));
			}

			@Override
			public void onFail(int statusCode, String responseString, Throwable error) {
				loadingDialog.dismiss();
				Toast.makeText(getActivity(),
						getString(R.string.failed_to_approve_work_item),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
