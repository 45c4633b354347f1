/*
 * Shows a manager the wish entries of a loaded day, lets them filter the entries by type, and lets
 * them approve entries. The superclass loads a day and calls displayLoadedDay. That method
 * flattens every employee row into items tagged with the employee's name and login, sorts them,
 * and hands them to the WishesAdapter created in setupAdapter. The spinner built in
 * initializeFilter passes the selected entry's request value to the adapter's filter. Approving an
 * item sends a PUT with the item's login and id, and a success response without an error message
 * reloads the data.
 */
package com.galsarix.payday.ui.wishes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnItemSelected;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.workplan.WorkScheduleApproveResponse;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.model.workplan.dutyschedule.WorkScheduleForDay;
import com.galsarix.payday.model.workplan.dutyschedule.WorkScheduleRow;
import com.galsarix.payday.synchronization.synchronizers.DepartmentSynchronizer;
import com.galsarix.payday.ui.adapters.PaydayArrayAdapter;
import com.galsarix.payday.ui.adapters.WishesAdapter;
import com.galsarix.payday.ui.adapters.WorkplanAdapter;
import com.galsarix.payday.ui.helpers.ApiRequestSpinnerItem;
import com.galsarix.payday.ui.workplan.AbstractManagerDutyScheduleListFragment;
import com.galsarix.payday.ui.workplan.DutyScheduleComparer;
import com.galsarix.payday.utils.Logger;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WishListFragment extends AbstractManagerDutyScheduleListFragment implements WorkplanAdapter.WorkplanItemActionListener, WishesAdapter.WishItemActionListener {

    /**
     * Both displayLoadedDay and onTypeItemSelected dereference this field, so setupAdapter must
     * have run before either is called.
     */
    protected WishesAdapter adapter;

    @InjectView(R.id.filterSpinner)
    Spinner filterSpinner;

    /**
     * Holds the spinner entries in display order, so onTypeItemSelected can map a position back to
     * its request value.
     */
    private PaydayArrayAdapter<ApiRequestSpinnerItem<String>> filterAdapter;

    public WishListFragment() {
        super();
        // This runs after super(), so the synchronizers list inherited from the superclass already
        // exists when the department synchronizer is appended.
        synchronizers.add(DepartmentSynchronizer.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View containerView = super.onCreateView(inflater, container, savedInstanceState);
        getActivity().setTitle(getString(R.string.wishes));
        // filterSpinner is dereferenced inside initializeFilter, so this call must stay after
        // super.onCreateView, which produces the view that holds the spinner.
        initializeFilter();
        return containerView;
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_wishes, container, false);
    }

    private void initializeFilter() {
        List<ApiRequestSpinnerItem<String>> items = new LinkedList<>();
        // The order of the added entries fixes the spinner positions 0 to 3, and position 0 is the
        // "all" entry that setSelection picks as the starting filter.
        items.add(new ApiRequestSpinnerItem("", getString(R.string.all)));
        items.add(new ApiRequestSpinnerItem("canwork", getString(R.string.can_work)));
        items.add(new ApiRequestSpinnerItem("cantwork", getString(R.string.can_not_work)));
        items.add(new ApiRequestSpinnerItem("vacation", getString(R.string.vacation)));

        filterAdapter = new PaydayArrayAdapter<>(getActivity(), items);

        filterSpinner.setAdapter(filterAdapter);
        filterSpinner.setSelection(0);
    }


    @OnItemSelected(R.id.filterSpinner)
    void onTypeItemSelected(int position) {
        // For example, picking position 2 yields the entry with request value "cantwork", so the
        // adapter is filtered by "cantwork".
        ApiRequestSpinnerItem<String> selected = filterAdapter.getItem(position);
        adapter.filter(selected.requestValue);
    }

    @Override
    protected void displayLoadedDay(WorkScheduleForDay workScheduleForDay) {
        List<WorkScheduleItem> items = new LinkedList<>();
        // Each row's name and username are copied onto its items because the adapter works on a
        // flat list. WishViewHolder treats a null full name as an open registration, so a row with
        // a null name shows its items as open.
        for (WorkScheduleRow row : workScheduleForDay.getEmployees()) {
            for (WorkScheduleItem item : row.getWorkScheduleItems()) {
                item.setFullName(row.getFullName());
                item.setLogin(row.getUsername());
                Logger.debug(item.getStatus());
                items.add(item);
            }
        }
        // Sorting happens before replaceItems, so the adapter always receives the items already in
        // DutyScheduleComparer order.
        Collections.sort(items, new DutyScheduleComparer());
        adapter.replaceItems(items);
    }

    @Override
    protected void setupAdapter() {
        adapter = new WishesAdapter(getActivity(), this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onWishItemApprove(WorkScheduleItem item) {
        // The path uses the logged-in user's name from PaydayApiClient, while the employee whose
        // wish is approved is identified by the login in the body.
        String url = "/workschedule/" + PaydayApiClient.getUsername() + "/approveasmanager";

        ByteArrayEntity byteArrayEntity = prepareJson(item);

        // Sends a PUT with no request parameters and the JSON body built by prepareJson; one of
        // the callbacks below shows the outcome.
        PaydayAsyncClient.put(getActivity(), url, null, byteArrayEntity, new PaydayHttpResponse(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Decodes the response bytes with the platform default charset before Gson parses
                // them.
                String responseString = new String(bytes);
                WorkScheduleApproveResponse response = new Gson().fromJson(responseString, WorkScheduleApproveResponse.class);
                // A successful HTTP status can still carry an errorMessage. In that case the
                // approval counts as failed and the list is not reloaded.
                if (response.errorMessage != null) {
                    Logger.error(response.errorMessage);
                    Toast.makeText(WishListFragment.this.getContext(), WishListFragment.this.getContext().getString(R.string.failed_to_approve_wish), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WishListFragment.this.getContext(), WishListFragment.this.getContext().getString(R.string.wish_approved), Toast.LENGTH_SHORT).show();
                    // The list is reloaded only on a confirmed approval, so it then shows the
                    // item's new status.
                    reload();
                }
            }

            @Override
            public void onFail(int statusCode, String errorResponse, Throwable e) {
                // Transport or HTTP failures show the same toast as an error message in the
                // response, and the list is left unchanged.
                Toast.makeText(WishListFragment.this.getContext(), WishListFragment.this.getContext().getString(R.string.failed_to_approve_wish), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private ByteArrayEntity prepareJson(WorkScheduleItem item) {
        // Example: an item with login emp1 and id 7 serializes to an object with userName "emp1"
        // and ItemId 7. Key order can vary because a HashMap is used.
        Map<String, Object> json = new HashMap<>();
        json.put("userName", item.getLogin());
        json.put("ItemId", item.getId());
        Gson gson = new GsonBuilder().create();
        String jsonSerialized = gson.toJson(json);

        Logger.debug("Wish approve serialized: " + jsonSerialized);

        try {
            return new ByteArrayEntity(jsonSerialized.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this wrap only turns the checked exception into an
            // unchecked one.
            throw new RuntimeException(e);
        }
    }
}
