/*
 * Shows the user's registrations in a sticky-header list with pull-to-refresh, a From/To date
 * filter header and an add button, and reacts to GPS tracking broadcasts. onCreateView binds the
 * views and builds the DAOs, header, list, adapter and receiver. onViewCreated then attaches the
 * header, its click handlers and the two date listeners. Choosing either date moves the other one
 * month away and loads that period's history from the server into the adapter, while
 * pull-to-refresh runs synchronization instead. Deleting asks for confirmation, then removes the
 * entry locally, also on the server for normal ones, and from the list.
 */
package com.galsarix.payday.ui.registrations;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.melnykov.fab.FloatingActionButton;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.registrations.RegistrationResponse;
import com.galsarix.payday.logic.registration.RegistrationBusinessLayer;
import com.galsarix.payday.logic.registration.TrackingRegistrationRepository;
import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.model.registrations.TrackRegistration;
import com.galsarix.payday.model.track.Track;
import com.galsarix.payday.service.GpsTrackService;
import com.galsarix.payday.synchronization.synchronizers.RegistrationsSynchronizer;
import com.galsarix.payday.ui.DetailDisplayer;
import com.galsarix.payday.ui.adapters.RegistrationsAdapter;
import com.galsarix.payday.ui.base.SynchronizablePaydayFragment;
import com.galsarix.payday.ui.dialogs.SimpleDialogs;
import com.galsarix.payday.ui.helpers.DatePickerDialogHelper;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;
import com.galsarix.payday.utils.Util;
import com.galsarix.payday.utils.stickyheadworkaround.StickyHeaderWithFloatingButtonOnScrollListener;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.LocalDate;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RegistrationsListFragment extends SynchronizablePaydayFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener, RegistrationActionListener{


    /**
     * Bound by ButterKnife.inject in onCreateView; the setup steps that follow that call read
     * these views, so none of them may run before it.
     */
    StickyListHeadersListView stickyList;

    SwipeRefreshLayout swipeLayout;

    FloatingActionButton floatingActionButton;

    /**
     * Joda pattern for the header labels: full month name, two-digit day and four-digit year, with
     * the month name in the default locale.
     */
    private static final String DATE_FORMAT = "MMMM dd, yyyy";

    /**
     * registrationsDao serves deletes of normal registrations, and trackRegistrationDao is queried
     * when a GPS track starts.
     */
    Dao<Registration, Long> registrationsDao;

    Dao<TrackRegistration, Long> trackRegistrationDao;

    /**
     * Shown on FINISHING and dismissed by each other status except ALREADY_TRACKING.
     */
    ProgressDialog trackingFinishDialog;

    /**
     * Local-broadcast receiver for GPS status. It is created in registerGpsStatusReciever, taken
     * off while the add screen is open, and unregistered in onDestroy.
     */
    private BroadcastReceiver gpsStatusReceiver;

    /**
     * Created in onViewCreated and passed by onClick to the date picker, so they are null until
     * the view exists.
     */
    DatePickerDialog.OnDateSetListener mToListener;
    DatePickerDialog.OnDateSetListener mFromListener;

    /**
     * Header in ListView with filter section in it (Date From, Date To dropdowns)
     */
    private LinearLayout listHeader;
    /**
     * Holds the filter header's labels and rows. Its constructor binds them at once, so the header
     * must already be inflated.
     */
    protected class RegistrationHeaderViewHolder{


        TextView registrationFrom;
        TextView registrationTo;
        LinearLayout registrationFromRow;
        LinearLayout registrationToRow;

        public RegistrationHeaderViewHolder(View convertView) {
            ButterKnife.inject(this, convertView);
        }

    }

    /**
     * holder for listHeader, must be used to access all its items
     */
    private RegistrationHeaderViewHolder listHeaderHolder;

    /**
     * Adapter for list of registrations.
     */
    private RegistrationsAdapter adapter;

    /**
     * This is holder for fragment containing this one
     */
    DetailDisplayer detailDisplayer;

    /**
     * Request codes passed to startActivityForResult; onActivityResult registers the GPS receiver
     * again for either one.
     */
    public static final int REQUEST_NEW_REGISTRATION = 12;

    public static final int REQUEST_EDIT_REGISTRATION = 13;

    /**
     * Result codes the add or edit screen returns after saving; either one makes onActivityResult
     * reload the list.
     */
    public static final int RESPONSE_REGISTRATION_CREATED = 123;
    public static final int RESPONSE_REGISTRATION_CHANGED = 124;

    /**
     * Adds RegistrationsSynchronizer to the base class's synchronizers list at construction,
     * before onRefresh can call synchronize().
     */
    public RegistrationsListFragment(){
        super();
        synchronizers.add(RegistrationsSynchronizer.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        // attachToRoot is false, because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_registrations_list, container, false);
        getActivity().setTitle(getString(R.string.registrations));

        setHasOptionsMenu(true);

        // Must come before every setup call below that uses the bound views.
        ButterKnife.inject(this, v);

        // The parent fragment must implement DetailDisplayer, or this cast throws
        // ClassCastException.
        detailDisplayer = (DetailDisplayer) getParentFragment();

        setupDao();

        // Only inflates the header here; onViewCreated adds it to the list.
        setupFilterSectionAboveList(inflater);

        setupPullToRefresh();

        setupListView();

        // onViewCreated builds a second adapter and sets it on the list, replacing this one.
        setupAdapter();

        // The receiver must exist before onViewCreated, since addNewRegistration unregisters it and
        // onActivityResult re-registers the same instance.
        registerGpsStatusReciever();

        setupGpsTrackingFinishedDialog();

        return v;
    }

    /**
     * Built once per view; processGpsStatus only shows and dismisses it.
     */
    private void setupGpsTrackingFinishedDialog() {

        trackingFinishDialog = new ProgressDialog(getContext());
        trackingFinishDialog.setMessage(getString(R.string.gps_progress_finishing));

    }

    private void registerGpsStatusReciever() {
        // A view made again (e.g. back from the detail) replaces the receiver of the earlier view.
        if (gpsStatusReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsStatusReceiver);
        }
        // Reads the status enum, track id and message resource id from each broadcast and passes
        // them to processGpsStatus.
        gpsStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                GpsTrackService.GPS_RESULT gpsStatus = (GpsTrackService.GPS_RESULT) intent.getSerializableExtra("gps_status"); // Holds a GPS_RESULT code
                Long trackId = intent.getLongExtra("TRACK_ID", -1); // -1 when no track id is sent
                // -1 marks a missing message, and the ERROR case then falls back to
                // gps_general_error.
                Integer errorMessageId = intent.getIntExtra("gps_error_gui_message", -1);
                Logger.debug("Result of GPS obtain " + gpsStatus);
                processGpsStatus(gpsStatus, trackId, errorMessageId);
            }
        };
        // Only broadcasts sent through LocalBroadcastManager with this exact action string reach
        // the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gpsStatusReceiver, new IntentFilter("com.galsarix.payday.GPS_result"));
    }

    private void setupDao() {
        registrationsDao = getHelper().getDaoWithRuntimeException(Registration.class);
        trackRegistrationDao = getHelper().getDaoWithRuntimeException(TrackRegistration.class);
    }

    private void setupListView(){

        // Rows scroll beneath the sticky header instead of starting below it.
        stickyList.setDrawingListUnderStickyHeader(true);

        // Extends the listener that is given the FAB, so that scrolling also decides whether
        // pull-to-refresh is allowed.
        StickyHeaderWithFloatingButtonOnScrollListener onScrollListener = new StickyHeaderWithFloatingButtonOnScrollListener(floatingActionButton) {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Refresh is allowed only while the first visible child's top is at or below the
                // list's top edge. An empty list has no child and counts as being at the top. A
                // child at top -12 px disables the swipe, so pulling down scrolls the list instead
                // of refreshing.
                View child = stickyList.getWrappedList().getChildAt(0);
                int top = (child == null) ? 0 : child.getTop();
                if (top >= 0){
                    swipeLayout.setEnabled(true);
                }else{
                    swipeLayout.setEnabled(false);
                }

                // The base listener, given the FAB in its constructor and the list and threshold
                // below, still receives every scroll event.
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        };

        onScrollListener.setListView(stickyList.getWrappedList());
        // Scroll distance in pixels, taken from the dimension resource and given to the base
        // listener as its threshold.
        onScrollListener.setScrollThreshold(getResources().getDimensionPixelOffset(R.dimen.fab_scroll_threshold));

        stickyList.setOnScrollListener(onScrollListener);

    }

    private void setupFilterSectionAboveList(LayoutInflater inflater){

        // Inflated with no parent so it can later be handed to addHeaderView; the root's layout
        // params from the XML are not applied.
        listHeader = (LinearLayout) inflater.inflate(R.layout.registration_header, null);

        listHeaderHolder = new RegistrationHeaderViewHolder(listHeader);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // isSelectable false keeps the header out of item clicks, so onItemClick only sees
        // registration rows.
        stickyList.addHeaderView(listHeader, null, false);

        // Both rows share onClick, which tells them apart by view id.
        listHeaderHolder.registrationFromRow.setOnClickListener(this);
        listHeaderHolder.registrationToRow.setOnClickListener(this);

        setupAdapter();
        // Must run before any row is clicked, because it sets the LocalDate tags that onClick
        // casts and hands to the picker.
        initFromToFieldsToDefault();

        mFromListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based and Joda's is one-based, so January arrives as
                // 0 and becomes 1.
                LocalDate from = new LocalDate(year, monthOfYear + 1, dayOfMonth);

                // To follows From by exactly one month. Joda clamps days that overflow, so the
                // 31st of a month followed by a 30-day month yields the 30th.
                LocalDate to = from.plusMonths(1);
                listHeaderHolder.registrationTo.setText(to.toString(DATE_FORMAT));
                // The tags keep the LocalDate itself, so onClick can reopen the picker on the
                // chosen day.
                listHeaderHolder.registrationToRow.setTag(to);

                listHeaderHolder.registrationFrom.setText(from.toString(DATE_FORMAT));
                listHeaderHolder.registrationFromRow.setTag(from);

                // Only picking a date queries the server; the defaults set in
                // initFromToFieldsToDefault load nothing.
                onDateChanged(from, to);
            }

        };

        mToListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                // Same zero-based month shift as in the From listener.
                LocalDate to = new LocalDate(year, monthOfYear + 1, dayOfMonth);

                // From is set one month before To, mirroring the From listener, so both pickers
                // keep a one-month range.
                LocalDate from = to.minusMonths(1);
                listHeaderHolder.registrationTo.setText(to.toString(DATE_FORMAT));
                listHeaderHolder.registrationToRow.setTag(to);

                listHeaderHolder.registrationFrom.setText(from.toString(DATE_FORMAT));
                listHeaderHolder.registrationFromRow.setTag(from);

                onDateChanged(from, to);
            }

        };

    }

    private void initFromToFieldsToDefault() {
        // The default range runs from today back to the same day one month earlier; only labels
        // and tags change here, and the adapter is not touched.
        LocalDate to = new LocalDate();
        listHeaderHolder.registrationTo.setText(to.toString(DATE_FORMAT));
        listHeaderHolder.registrationToRow.setTag(to);

        LocalDate from = new LocalDate().minusMonths(1);
        listHeaderHolder.registrationFrom.setText(from.toString(DATE_FORMAT));
        listHeaderHolder.registrationFromRow.setTag(from);
    }

    private void onDateChanged(LocalDate from, LocalDate to){

        // LocalDate.toString gives ISO yyyy-MM-dd, so the path ends in the current user's history
        // for from and to in that form.
        String url = "/registration/" +  PaydayApiClient.getUsername() + "/history/" + from.toString() + "/" + to.toString();

        Log.e("PAYDAY", url);

        // The spinner starts here and is cleared in onFinish.
        swipeLayout.setRefreshing(true);
        PaydayAsyncClient.get(getActivity(), url, null, new PaydayHttpResponse(getContext()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                // TypeToken keeps the element type, so Gson builds RegistrationResponse objects
                // rather than untyped maps.
                Type listType = new TypeToken<List<RegistrationResponse>>() {}.getType();
                List<RegistrationResponse> responses = new Gson().fromJson( new String(responseBytes), listType);

                List<Registration> registrations = new LinkedList<Registration>();
                try {
                    // Conversion stops at the first PayDayException, and the entries converted
                    // before it are still passed to the adapter after the error dialog.
                    for (RegistrationResponse registrationResponse : responses) {
                        registrations.add(Registration.createEntityFromDto(registrationResponse, getHelper()));
                    }
                } catch (PayDayException e) {
                    e.printStackTrace();
                    SimpleDialogs.showErrorDialog(RegistrationsListFragment.this.context, e.getUiMessage(RegistrationsListFragment.this.context, R.string.database_error));
                }
                // Runs even when the list is empty or conversion stopped part way.
                adapter.showExternalData(registrations);
            }

            @Override
            public void onFail(int statusCode, String responseString, Throwable errorThrowable) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipeLayout.setRefreshing(false);
            }
        });

    }


    /**
     * Process GPS_RESULT value and do necessary action in UI.
     *
     * @param gpsStatus
     * @param trackId   id present when {@link GpsTrackService.GPS_RESULT#STARTED}.
     */
    private void processGpsStatus(GpsTrackService.GPS_RESULT gpsStatus, Long trackId, Integer errorMessageId) {
        // gpsStatus comes straight from the broadcast extra; a null value throws
        // NullPointerException at this switch.
        switch (gpsStatus) {
            case STARTED:
                // A new track ends any finishing state, so the progress dialog is closed first.
                trackingFinishDialog.dismiss();

                //assigning track that has been just created to TrackRegistration

                try {
                    Dao<Track, Long> trackDao = getHelper().getDao(Track.class);

                    // Every TrackRegistration in the database is loaded to find the one the new
                    // track belongs to.
                    List<TrackRegistration> trackRegistrationList = trackRegistrationDao.queryForAll();

                    /* If there is more than one TrackRegistration, the new track is assigned to the only one
                    *  that has no tracks yet; otherwise an error is shown. */
                    if (trackRegistrationList.size() != 1) {
                        Logger.error("There must be just one TrackRegistration, but there are " + trackRegistrationList.size());
                        // With no TrackRegistration at all, the track stays unassigned and an
                        // error is shown.
                        if (trackRegistrationList.isEmpty()) {
                            SimpleDialogs.showErrorDialog(getContext(), R.string.registration_track_start_error);
                        } else {

                            // keep only TrackRegistrations without any tracks
                            for (Iterator<TrackRegistration> iterator = trackRegistrationList.iterator(); iterator.hasNext(); ) {
                                TrackRegistration trackRegistration = iterator.next();
                                if (!trackRegistration.getTracks().isEmpty()) {
                                    iterator.remove();
                                }
                            }

                            // Example: of three TrackRegistrations, two already have tracks, so
                            // one is left and it takes the new track. Zero or two left is an
                            // error.
                            if (trackRegistrationList.size() == 1) {

                                TrackRegistration trackRegistration = trackRegistrationList.get(0);
                                // trackId is the id carried by the STARTED broadcast; update
                                // writes the new registration link back to the track row.
                                Track track = trackDao.queryForId(trackId);
                                track.setRegistration(trackRegistration);
                                trackDao.update(track);

                                adapter.reload();

                            } else {
                                SimpleDialogs.showErrorDialog(getContext(), R.string.registration_track_start_error);
                            }
                        }
                    } else {
                        // With exactly one TrackRegistration, it takes the track whether or not it
                        // already has others.
                        TrackRegistration trackRegistration = trackRegistrationList.get(0);
                        Track track = trackDao.queryForId(trackId);
                        track.setRegistration(trackRegistration);
                        trackDao.update(track);
                        adapter.reload();
                    }
                } catch (SQLException e) {
                    // This covers getting the DAO, the query and the update alike.
                    Logger.error("Cannot set registration for GpsTrack. " + trackId, e);
                    SimpleDialogs.showErrorDialog(getContext(), R.string.gps_store_error);
                }
                break;

            case PAUSED:
                trackingFinishDialog.dismiss();
                Logger.debug("Tracking is paused");
                // Only redraws rows from the adapter's current data.
                adapter.notifyDataSetChanged();
                break;

            case FINISHING:
                // Stays open until a later status dismisses it.
                trackingFinishDialog.show();
                break;

            case FINISHED:
            case DESTROYED:
                // Both end states close the dialog and reload the list.
                trackingFinishDialog.dismiss();
                adapter.reload();
                break;

            case ERROR:
                trackingFinishDialog.dismiss();
                // -1 is the receiver's default when the broadcast carried no message id.
                if (errorMessageId == -1) {
                    SimpleDialogs.showErrorDialog(getContext(), R.string.gps_general_error);
                } else {
                    SimpleDialogs.showErrorDialog(getContext(), errorMessageId);
                }
                break;

            case ALREADY_TRACKING:
                // The progress dialog is left as it is.
                SimpleDialogs.showErrorDialog(getContext(), R.string.gps_already_tracking);
                break;
        }


    }

    @Override
    public void onDestroy() {
        // LocalBroadcastManager ignores a receiver it does not hold, so this also works after
        // addNewRegistration has already unregistered it.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsStatusReceiver);
        super.onDestroy();
    }

    public void addNewRegistration(){
        // Opens the add screen; its result comes back to onActivityResult with
        // REQUEST_NEW_REGISTRATION.
        Intent myIntent = new Intent(getActivity(), RegistrationAddActivity.class);
        startActivityForResult(myIntent, REQUEST_NEW_REGISTRATION);

        // receiver is registered again in onActivityResult
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsStatusReceiver);
    }

    private void setupPullToRefresh(){
        swipeLayout.setOnRefreshListener(this);
        // Four colours that the refresh spinner cycles through.
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void setupAdapter(){
        // Passing this as the action listener lets rows call deleteRegistration; context is the
        // base class's field.
        adapter = new RegistrationsAdapter(context, getHelper(), this);

        setupSwipableAdapter();
    }

    private void setupSwipableAdapter() {
        stickyList.setAdapter(adapter);
        stickyList.setOnItemClickListener(this);
    }

    // itemClickListener
    @Override
    public void onItemClick(AdapterView<?> stickylist, View view, int position, long id) {
        // The header was added as not selectable, so the item here is a registration row.
        Registration adapterItem = (Registration) stickylist.getItemAtPosition(position);
        // Tested first because TrackRegistration is a subtype of Registration.
        if (adapterItem instanceof TrackRegistration) {
            // no detail is shown for tracking registrations
        } else {
            displayDetail(adapterItem);
        }
    }

    private void displayDetail(Registration adapterItem) {
        // The parent fragment shows the detail by id; this fragment does not open it itself.
        detailDisplayer.displayDetail(adapterItem.getId());
    }

    @Override
    public void onRefresh() {
        // Starts the base class's synchronization; the spinner stays on until
        // onSynchronizationFinished turns it off.
        synchronize();
    }

    /**
     * Removes (Normal or Tracking) Registration from database. If it is Tracking then Registration's Track are removed as well
     * @param registration
     */
    private void removeRegistrationFromDatabase(Registration registration) {

        try {
            if (registration instanceof TrackRegistration) {

                // The repository call takes only the helper, not the registration passed in.
                TrackingRegistrationRepository.deleteTrackingRegistrationWithTracks(getHelper());

            } else {

                registrationsDao.delete(registration);

            }
        } catch (SQLException | PayDayException e) {
            // SQL and PayDayException failures both show the same SQL error dialog and are not
            // rethrown, so removeRegistration still drops the row from the adapter.
            SimpleDialogs.showErrorDialog(context, R.string.error_sql);
        }


    }

    /**
     * Removes a normal Registration from the server.
     * @param registration
     */
    private void removeRegistrationFromServer(Registration registration){
        // Sent asynchronously with both callbacks empty; removeNormalRegistration deletes locally
        // without waiting for this request.
        PaydayAsyncClient.delete(getActivity(), "/Registration/" +  PaydayApiClient.getUsername() + "/" + registration.getId(), new PaydayHttpResponse(getContext()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            }

            @Override
            public void onFail(int statusCode, String headers, Throwable throwable) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The receiver is registered again for either request code, whatever the resultCode is.
        if(requestCode == REQUEST_NEW_REGISTRATION || requestCode == REQUEST_EDIT_REGISTRATION){
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gpsStatusReceiver, new IntentFilter("com.galsarix.payday.GPS_result"));
            Logger.debug("Receiver for gps is registered again for List of registrations");
            // Other result codes, such as a cancelled screen, leave the list as it is.
            if(resultCode == RESPONSE_REGISTRATION_CREATED || resultCode == RESPONSE_REGISTRATION_CHANGED){
                adapter.reload();

                if (data != null) {
                    // The extra defaults to false, so a missing flag shows no dialog.
                    boolean isTracking = data.getBooleanExtra(EXTRA_TRACK_REGISTRATION, false);
                    if(isTracking){
                        SimpleDialogs.showOkDialog(getActivity(), R.string.gps_started_dialog_title, R.string.gps_started_dialog_text);
                    }
                }

            }

        }
    }

    /**
     * Intent extra key read from the add or edit screen's result.
     */
    public static final String EXTRA_TRACK_REGISTRATION = "registration_is_tracking";


    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.registrationToRow){
            // The tag is a LocalDate set by initFromToFieldsToDefault or by a date listener; the
            // picker opens on it and reports to the matching listener.
            LocalDate date = (LocalDate) v.getTag();
            DatePickerDialogHelper dialog = new DatePickerDialogHelper(getChildFragmentManager(), date, mToListener);
            dialog.show();
        }
        if(v.getId() == R.id.registrationFromRow){
            LocalDate date = (LocalDate) v.getTag();
            DatePickerDialogHelper dialog = new DatePickerDialogHelper(getChildFragmentManager(), date, mFromListener);
            dialog.show();
        }
    }

    @Override
    public void onSynchronizationFinished(boolean success, Class synchronizerClass, PayDayException e) {

        // The view may not be bound when synchronization finishes, so the spinner is stopped only
        // if it exists.
        if (swipeLayout != null){
            swipeLayout.setRefreshing(false);
        }

        if(success){
            // On success the filter resets to the default month before the adapter reloads.
            initFromToFieldsToDefault();
            adapter.reload();
        }else{
            // A failure with no exception logs the user out with a relogin message instead of
            // showing an error.
            if (e != null){
                SimpleDialogs.showErrorDialog(context, e.getUiMessage(context, R.string.error_synchronization));
            } else {
                Util.logout(context, R.string.error_sync_relogin);
            }
        }
    }

    /**
     * Removes the Registration (tracking or normal) and drops it from the list.
     * @param r
     */
    private void removeRegistration(Registration r) {

        // Tracking and normal registrations are removed differently, but the adapter drops the row
        // afterwards in both cases.
        if (r instanceof TrackRegistration) {

            removeTrackingRegistration(r);
        } else {

            removeNormalRegistration(r);

        }

        adapter.remove(r);
    }

    /**
     * Normal Registration removing (not tracking registration)
     * @param r
     */
    private void removeNormalRegistration(Registration r) {
        // The server delete is only queued, while the local delete runs at once.
        removeRegistrationFromServer(r);
        removeRegistrationFromDatabase(r);
    }

    /**
     * Tracking Registration (not normal)
     * @param r
     */
    private void removeTrackingRegistration(Registration r) {
        removeRegistrationFromDatabase(r);

        RegistrationBusinessLayer businessLayer = new RegistrationBusinessLayer(context);
        // After the local delete the tracking service is stopped; no server request is sent for
        // tracking registrations.
        businessLayer.stopGpsTrackingService();

    }

    @Override
    public void deleteRegistration(final Registration registrationToRemove) {

        // Only the positive button removes; any other choice keeps the registration.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON_POSITIVE == which){
                    removeRegistration(registrationToRemove);
                }
            }
        };

        // Tracking registrations get the GPS-specific confirmation text.
        if (registrationToRemove instanceof TrackRegistration){

            SimpleDialogs.showYesNoDialog(getContext(), R.string.gps_remove_dialog_title, R.string.gps_remove_dialog_text, listener);

        } else {

            SimpleDialogs.showYesNoDialog(getContext(), R.string.registration_remove_dialog_title, R.string.registration_remove_dialog_text, listener);

        }

    }
}
