/*
 * Shows one stored registration, read by id from the local ORMLite database, and offers an edit
 * action. onCreateView binds the views, takes the id from the arguments and calls
 * loadAndShowRegistration. That method queries the row into the registration field and then fills
 * the screen. The same pair runs again when the edit screen returns RESPONSE_REGISTRATION_CHANGED.
 * Filling goes through small methods that each set text and show or hide one group of rows, based
 * on the registration type's flags and on which optional values are present.
 */
package com.galsarix.payday.ui.registrations;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.model.registrations.RegistrationType;
import com.galsarix.payday.ui.base.PaydayFragment;
import com.galsarix.payday.utils.DateToStringFormater;
import com.galsarix.payday.utils.Logger;

import java.sql.SQLException;

public class RegistrationDetailFragment extends PaydayFragment {

    /**
     * Argument key under which the caller passes the registration id as a long.
     */
    public static final String REGISTRATION_ID = "com.galsarix.payday.ui.registrations.registrationid";
    /**
     * Set from the arguments in onCreateView, and -1 when the key is absent.
     */
    protected long registrationId;

    @InjectView(R.id.date)
    TextView date;
    @InjectView(R.id.type)
    TextView type;
    @InjectView(R.id.start_time)
    TextView startTime;
    @InjectView(R.id.end_time)
    TextView endTime;
    @InjectView(R.id.department)
    TextView department;
    @InjectView(R.id.pause)
    TextView pause;
    @InjectView(R.id.comment)
    TextView comment;
    @InjectView(R.id.note)
    TextView note;
    @InjectView(R.id.comment_label)
    TextView commentLabel;
    @InjectView(R.id.note_label)
    TextView noteLabel;
    @InjectView(R.id.case_number)
    TextView caseNumber;
    @InjectView(R.id.unit)
    TextView unit;
    @InjectView(R.id.start_time_col)
    LinearLayout startTimeRow;
    @InjectView(R.id.end_time_col)
    LinearLayout endTimeRow;
    @InjectView(R.id.pause_row)
    LinearLayout pauseRow;
    @InjectView(R.id.comment_row)
    LinearLayout commentRow;
    @InjectView(R.id.note_row)
    LinearLayout noteRow;
    @InjectView(R.id.casenumber_row)
    LinearLayout caseNumberRow;
    @InjectView(R.id.unit_row)
    LinearLayout unitRow;
    @InjectView(R.id.unit_label)
    TextView unitLabel;

    /**
     * Set by loadRegistrationDetail and read by every fill method and by the edit action. If the
     * query throws, it keeps its previous value.
     */
    protected Registration registration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        final View view = inflater.inflate(R.layout.fragment_registration_detail, container, false);

        ButterKnife.inject(this, view);

        getActivity().setTitle(getString(R.string.registration));

        Bundle arguments = getArguments();
        registrationId = arguments.getLong(REGISTRATION_ID, -1);

        loadAndShowRegistration();

        return view;
    }

    public void loadAndShowRegistration() {
        // The order matters, because the show step reads the field that the load step sets.
        loadRegistrationDetail();
        showRegistrationData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the changed result code triggers a reload; any other result leaves the shown data
        // as it is.
        if (resultCode == RegistrationsListFragment.RESPONSE_REGISTRATION_CHANGED) {
            loadAndShowRegistration();
        }
    }

    protected void loadRegistrationDetail() {
        try {
            Dao<Registration, Long> regDAO = getHelper().getDaoWithRuntimeException(Registration.class);
            registration = regDAO.queryForId(registrationId);
        } catch (SQLException e) {
            Logger.error("Unable to load registration detail", e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.registration_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit) {
            final Intent intent = new Intent(getActivity(), RegistrationEditActivity.class);
            // The whole Registration object goes into the extra, so Registration must be
            // Serializable or Parcelable for this putExtra call to compile.
            intent.putExtra("com.galsarix.payday.ui.registrations.registrationobject", registration);
            // Started from this fragment, so its onActivityResult reloads the shown data.
            startActivityForResult(intent, RegistrationsListFragment.REQUEST_EDIT_REGISTRATION);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showRegistrationData() {
        final RegistrationType registrationType = registration.getRegistrationType();
        final boolean spec = registrationType.getRegistrationTypeCode().equals("KM10");

        // Time rows are set first; later fill methods show or hide their own rows.
        fillStartEndBreakTime();

        // Writes text into every row, including time rows that fillStartEndBreakTime may already
        // have hidden.
        fillCommonFields();

        fillNote();

        fillComment();

        fillCaseNumber();

        fillUnit();
    }

    private void fillUnit() {
        final RegistrationType regType = registration.getRegistrationType();
        // Commission types show the unit row. The label is the type's own unit text if that is
        // non-empty, and the generic unit string otherwise.
        if (regType.isCommision()) {
            if (regType.getFriendlyUnitText() != null && !regType.getFriendlyUnitText().isEmpty()) {
                unitLabel.setText(regType.getFriendlyUnitText());
            } else {
                unitLabel.setText(R.string.unit);
            }
            unitRow.setVisibility(View.VISIBLE);
            // String.valueOf takes a null unit too; the null check below then hides the row.
            unit.setText(String.valueOf(registration.getUnit()));
        } else {
            unitRow.setVisibility(View.GONE);
        }

        if (registration.getUnit() == null) {
            unitRow.setVisibility(View.GONE);
        } else {
            unit.setText(registration.getUnit().toString());
        }
    }

    private void fillCaseNumber() {
        // A null case number and an empty one both hide the row.
        if (registration.getCaseNumber() == null || registration.getCaseNumber().isEmpty()) {
            caseNumberRow.setVisibility(View.GONE);
        } else {
            caseNumberRow.setVisibility(View.VISIBLE);
            caseNumber.setText(registration.getCaseNumber());
        }
    }

    private void fillStartEndBreakTime() {
        // isTime is checked before isTimeWithBreak, so a type with both flags shows no pause row.
        if (registration.getRegistrationType().isTime()) {
            showStartAndEndTimeRows();
        } else if (registration.getRegistrationType().isTimeWithBreak()) {
            showStartAndEndAndBreakTimeRows();
        } else {
            hideAllTimeRows();
        }
    }

    private void fillComment() {
        if (registration.getComment() == null || registration.getComment().isEmpty()) {
            commentRow.setVisibility(View.GONE);
        } else {
            commentRow.setVisibility(View.VISIBLE);

            // A non-empty type-specific label wins; a null or empty one falls back to
            // R.string.comment.
            if (registration.getRegistrationType().getFriendlyCommentText() != null && !registration.getRegistrationType().getFriendlyCommentText().isEmpty()) {
                commentLabel.setText(registration.getRegistrationType().getFriendlyCommentText());
            } else {
                commentLabel.setText(R.string.comment);
            }


            comment.setText(registration.getComment());
        }
    }

    private void fillNote() {
        if (registration.getNote() == null || registration.getNote().isEmpty()) {
            noteRow.setVisibility(View.GONE);
        } else {
            noteRow.setVisibility(View.VISIBLE);

            // Uses the same label fallback as fillComment, based on the type's note text.
            if (registration.getRegistrationType().getFriendlyNoteText() != null && !registration.getRegistrationType().getFriendlyNoteText().isEmpty()) {
                noteLabel.setText(registration.getRegistrationType().getFriendlyNoteText());
            } else {
                noteLabel.setText(R.string.note);
            }

            note.setText(registration.getNote());
        }
    }

    private void fillCommonFields() {
        // The date and the start time both come from getStartTime, formatted two ways.
        date.setText(DateToStringFormater.formatDate(getActivity(), registration.getStartTime()));
        type.setText(registration.getRegistrationType().getFriendlyText());

        // Department, end time and break time are optional. A null value clears the view text, so
        // nothing stale remains after a reload.
        if (registration.getDepartment() != null) {
            department.setText(registration.getDepartment().toString());
        } else {
            department.setText(null);
        }

        startTime.setText(DateToStringFormater.formatTime(getActivity(), registration.getStartTime()));

        if (registration.getEndTime() != null) {
            endTime.setText(DateToStringFormater.formatTime(getActivity(), registration.getEndTime()));
        } else {
            endTime.setText(null);
        }

        if (registration.getBreakTime() != null) {
            // The break time is formatted as a duration, not as a clock time.
            pause.setText(DateToStringFormater.formatTimeDuration(registration.getBreakTime()));
        } else {
            pause.setText(null);
        }
    }

    private void hideAllTimeRows() {
        startTimeRow.setVisibility(View.GONE);
        endTimeRow.setVisibility(View.GONE);
        pauseRow.setVisibility(View.GONE);
    }

    private void showStartAndEndAndBreakTimeRows() {
        startTimeRow.setVisibility(View.VISIBLE);
        endTimeRow.setVisibility(View.VISIBLE);
        pauseRow.setVisibility(View.VISIBLE);
    }

    /**
     * Used for plain time types: the start and end rows are visible and the pause row is hidden.
     */
    private void showStartAndEndTimeRows() {
        startTimeRow.setVisibility(View.VISIBLE);
        endTimeRow.setVisibility(View.VISIBLE);
        pauseRow.setVisibility(View.GONE);
    }
}
