/*
 * Shows the current user's open duties in a pull-to-refresh list and lets the user bid on one or
 * withdraw a bid. onCreateView binds the views and then sets up the adapter and the swipe
 * listener. onResume and each swipe call onRefresh, which fetches the list over HTTP and replaces
 * the adapter contents in the success callback. Tapping an item opens a yes/no dialog chosen by
 * the item's isChecked flag. A confirmed choice posts to the server and, on success, flips that
 * flag locally and redraws the list. The adapter is the state these steps share.
 */
package com.galsarix.payday.ui.openduties;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.openduties.WorkScheduleItemOnOfferDTO;
import com.galsarix.payday.ui.adapters.OpenDutiesAdapter;
import com.galsarix.payday.ui.base.PaydayFragment;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.List;

public class OpenDutiesListFragment extends PaydayFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Filled by ButterKnife.inject in onCreateView and null before that.
     */
    @InjectView(R.id.swipe_container)
    SwipeRefreshLayout swipeLayout;
    @InjectView(R.id.open_duties_list)
    ListView listView;

    /**
     * Created in setupAdapter and refilled by every successful onRefresh. The click handler and
     * the bid callbacks read its items and change them in place.
     */
    private OpenDutiesAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_open_duties, container, false);
        getActivity().setTitle(getString(R.string.open_duties));

        // Must run before setupAdapter and setupPullToRefresh, because both use listView and
        // swipeLayout.
        ButterKnife.inject(this, view);
        setHasOptionsMenu(true);

        setupAdapter();
        setupPullToRefresh();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first display, so the list is fetched without a
        // manual swipe.
        onRefresh();
    }

    private void setupPullToRefresh() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void setupAdapter() {

        adapter = new OpenDutiesAdapter(getContext());
        listView.setAdapter(adapter);
        // The fragment itself receives taps through onItemClick.
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's current items, which are the ones the last successful
        // onRefresh loaded.
        final WorkScheduleItemOnOfferDTO item = adapter.getItem(position);
        // A true isChecked means the user has already bid, so the dialog confirms a cancellation;
        // otherwise it confirms a new bid. Pressing no or dismissing the dialog sends nothing.
        if (item.isChecked) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.cancel_bid_for_open_duty)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .cancelable(true)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            cancelBid(item);
                        }
                    })
                    .show();
        } else {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.bid_for_open_duty)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .cancelable(true)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            bidOnDuty(item);
                        }
                    })
                    .show();
        }

    }

    private void bidOnDuty(final WorkScheduleItemOnOfferDTO item) {
        // The bid and cancel endpoints differ only in isChecked. The username fills the path and
        // the item id fills the query; for example, user1 and id 42 give
        // /workschedule/user1/OnOfferWorkPlanItems?isChecked=true&workScheduleItemId=42.
        String urlFormat = "/workschedule/%s/OnOfferWorkPlanItems?isChecked=true&workScheduleItemId=%s";
        String url = String.format(urlFormat, PaydayApiClient.getUsername(), item.id);

        PaydayAsyncClient.post(getActivity(),
                url,
                null,
                null,
                new PaydayHttpResponse(getContext()) {
                    @Override
                    public void onFail(int statusCode, String response, Throwable throwable) {
                        Toast.makeText(getContext(), getString(R.string.failed_to_bid_on_open_duty), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Flips the flag in place instead of refetching, and notifyDataSetChanged
                        // redraws the rows with the new state.
                        item.isChecked = !item.isChecked;
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void cancelBid(final WorkScheduleItemOnOfferDTO item) {
        String urlFormat = "/workschedule/%s/OnOfferWorkPlanItems?isChecked=false&workScheduleItemId=%s";
        String url = String.format(urlFormat, PaydayApiClient.getUsername(), item.id);

        PaydayAsyncClient.post(getActivity(),
                url,
                null,
                null,
                new PaydayHttpResponse(getContext()) {
                    @Override
                    public void onFail(int statusCode, String response, Throwable throwable) {
                        Toast.makeText(getContext(), getString(R.string.failed_to_signout_of_open_duty), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Uses the same in-place toggle as bidOnDuty, and the list is not fetched
                        // again.
                        item.isChecked = !item.isChecked;
                        adapter.notifyDataSetChanged();
                    }
                });

    }

    @Override
    public void onRefresh() {
        String urlFormat = "/workschedule/%s/OnOfferWorkPlanItems";
        String url = String.format(urlFormat, PaydayApiClient.getUsername());

        PaydayAsyncClient.get(getContext(),
                url,
                null,
                new PaydayHttpResponse(getContext()) {
                    @Override
                    public void onFail(int statusCode, String response, Throwable throwable) {
                        String errorMessage = getContext().getString(R.string.common_google_play_services_network_error_text);
                        Toast.makeText(getContext(),
                                errorMessage,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        // The anonymous TypeToken subclass keeps the generic
                        // List<WorkScheduleItemOnOfferDTO> type, so Gson can build typed elements.
                        Type listType = new TypeToken<List<WorkScheduleItemOnOfferDTO>>() {
                        }.getType();

                        // The body is decoded with the platform default charset and then parsed as
                        // a JSON array.
                        List<WorkScheduleItemOnOfferDTO> items = new Gson().fromJson(new String(responseBody), listType);

                        // Replaces the previous items as a whole, so items the server no longer
                        // returns leave the list.
                        adapter.clear();
                        adapter.addAll(items);
                    }
                });

        // Clears the refresh indicator once the request has been sent. The list itself changes
        // only when onSuccess runs.
        swipeLayout.setRefreshing(false);
    }
}
