/*
 * Shows a tracking registration's details in editable form and turns the edits back into the
 * registration object when the host asks for them. The host activity, reached through
 * RegistrationDetailProvider, supplies the registration, and showRegistrationData pulls it so
 * fillUiFields can copy its values into the injected views. When the user finishes,
 * validateAndGetRegistration checks the required fields, stores the comment as the last used
 * registration number and writes the view values into the same registration instance it returns.
 * recalculateRouteDistance reruns route recalculation and refreshes the fields when it succeeds.
 */
package com.galsarix.payday.ui.registrations.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.logic.registration.TrackRegistrationRecalculator;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.model.registrations.RegistrationType;
import com.galsarix.payday.model.registrations.TrackRegistration;
import com.galsarix.payday.ui.adapters.DepartmentAdapter;
import com.galsarix.payday.ui.base.PaydayFragment;
import com.galsarix.payday.ui.dialogs.SimpleDialogs;
import com.galsarix.payday.utils.DateToStringFormater;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;
import com.galsarix.payday.utils.Util;

/**
 * FinishRegistrationDetailFragment displays data, which can be edited to finish registration.
 */
public class FinishRegistrationDetailFragment extends PaydayFragment {

    @InjectView(R.id.registrationDate)
    TextView date;
    @InjectView(R.id.registration_type)
    TextView registrationType;
    @InjectView(R.id.departmentSpinner)
    Spinner departmentSpinner;
    @InjectView(R.id.comment)
    EditText comment;
    @InjectView(R.id.note)
    EditText note;
    @InjectView(R.id.comment_label)
    TextView commentLabel;
    @InjectView(R.id.note_label)
    TextView noteLabel;
    @InjectView(R.id.unit)
    EditText unit;
    @InjectView(R.id.caseNumber)
    TextView caseNumber;

    /**
     * Host activity cast to the provider interface. It is set once in the first onCreateView, so a
     * host that does not implement the interface fails there with ClassCastException.
     */
    private RegistrationDetailProvider registrationProvider;
    /**
     * Registration currently shown. fillRegistration writes into this same instance, so the object
     * returned to the host is the one the host supplied.
     */
    private TrackRegistration registration;
    private Dao<Department, Long> departmentDao;
    /**
     * Inflated layout kept across onCreateView calls, so switching away and back reuses the same
     * views and keeps text the user already typed.
     */
    View rootView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only the first call inflates, injects and loads data. Later calls return the cached
        // view, so the fields are not refilled from the registration and unsaved edits survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_finish_tracking,
                    container, false);
            ButterKnife.inject(this, rootView);

            setHasOptionsMenu(true);
            getActivity().setTitle(getString(R.string.registration));

            registrationProvider = (RegistrationDetailProvider) getActivity();

            setupDao();
            setupDepartmentAdapter();
            showRegistrationData();
        } else {
            // Do not inflate the layout again.
            // The returned View of onCreateView will be added into the fragment.
            // However it is not allowed to be added twice even if parent is same.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
                // Injection is repeated after detaching. When the view had no parent, the existing
                // bindings are left as they are.
                ButterKnife.inject(this, rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.finish_tracking_registration, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupDepartmentAdapter() {
        // setup Department Adapter
        DepartmentAdapter adapter = new DepartmentAdapter(context, getHelper());
        departmentSpinner.setAdapter(adapter);
    }

    private void setupDao() {
        departmentDao = getHelper().getDaoWithRuntimeException(Department.class);
    }

    private void showRegistrationData() {
        // Reloads from the provider first, so after a recalculation the fields show the updated
        // registration.
        refreshRegistrationFromProvider();
        if (registration != null) {
            fillUiFields();
        } else {
            Logger.error("TrackRegistration does not exist on FinishRegistrationDetailFragment");
        }
    }

    /**
     * Recalculation runs on the registration held by the host, not on this fragment's field. On
     * success the fields are refilled from the provider; on failure the message is logged and a
     * dialog shows the given string resource.
     */
    protected void recalculateRouteDistance() {
        TrackRegistrationRecalculator recalculator = new TrackRegistrationRecalculator(context,
                registrationProvider.getTrackingRegistration(), new TrackRegistrationRecalculator.FinishTrackingCallback() {
            @Override
            public void onSuccess() {
                showRegistrationData();
            }

            @Override
            public void onError(String message, int messageResId) {
                Logger.error(message);
                SimpleDialogs.showErrorDialog(context, messageResId);
            }
        });
        recalculator.recalculateRoutes();
    }

    private void refreshRegistrationFromProvider() {
        registration = registrationProvider.getTrackingRegistration();
        if (registration == null) {
            Logger.warning("There is not tracking registration on FinishRegistrationDetail, the activity will be finished");
            getActivity().finish();
        }
    }

    private void fillUiFields() {
        if (registration != null) {
            // Display data in UI

            Util.selectSpinnerItem(departmentSpinner, registration.getDepartment().toString());

            date.setText(DateToStringFormater.formatDate(getActivity(), registration.getStartTime()));
            registrationType.setText(registration.getRegistrationType().getFriendlyText());
            noteLabel.setText(registration.getRegistrationType().getFriendlyNoteText());
            note.setText(registration.getNote());
            commentLabel.setText(registration.getRegistrationType().getFriendlyCommentText());
            comment.setText(registration.getComment());
            unit.setText(String.valueOf(registration.getUnit()));
            caseNumber.setText(registration.getCaseNumber());
        } else {
            Logger.warning("There is not tracking registration on FinishRegistrationDetail, the activity will be finished");
            getActivity().finish();
        }
    }

    /**
     * Throws PayDayException with the invalid-values text when a required field fails. Otherwise
     * it saves the comment as the last used number before filling the registration.
     */
    public TrackRegistration validateAndGetRegistration() throws PayDayException {
        if (!validateRegistration()) {
            throw new PayDayException(context.getResources().getString(R.string.invalid_values));
        }
        saveLastUsedRegNumber();
        try {
            // A NumberFormatException from filling is rethrown as PayDayException carrying the
            // parser's message and the invalid-values resource.
            return fillRegistration(registration);
        } catch (NumberFormatException e) {
            throw new PayDayException(e.getLocalizedMessage(), R.string.invalid_values);
        }
    }

    private void saveLastUsedRegNumber() {
        String lastUsedRegistrationNumber = comment.getText().toString();
        // commit writes synchronously, before the registration is filled.
        SharedPreferences settings = context.getSharedPreferences("paydayPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("lastUsedRegNumber", lastUsedRegistrationNumber);
        editor.commit();
    }

    private boolean validateRegistration() {
        // Every check runs even after one has failed, so all missing fields get their error marker
        // at once.
        boolean result = true;
        RegistrationType type = registration.getRegistrationType();

        // If registration requires note
        if (type.isRequireNote()) {
            if (note.getEditableText().toString().trim().isEmpty()) {
                note.setError(getString(R.string.is_required));
                result = false;
            }
        }

        // If registration requires comment
        if (type.isRequireComment()) {
            if (comment.getEditableText().toString().trim().isEmpty()) {
                comment.setError(getString(R.string.is_required));
                result = false;
            }
        }

        // If registration requires unit (Commission registration)
        if (type.isCommision()) {
            // getUnits sets the unit field's error itself. A result of zero covers empty,
            // non-numeric, zero and negative input.
            if (getUnits() == 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Normalizes the unit text before parsing: commas become dots and spaces are removed, so "1
     * 234,5" becomes "1234.5" and parses to 1234.5. Empty text becomes "0", which fails the
     * positive check and shows must_be_positive, while "abc" shows must_be_number; in both cases
     * the result is 0.
     */
    private float getUnits() {
        String strUnits = unit.getEditableText().toString().replace(",", ".");
        strUnits = strUnits.replace(" ", "");
        strUnits = strUnits.isEmpty() ? "0" : strUnits;

        try {
            float units = Float.parseFloat(strUnits);
            if (units <= 0) {
                unit.setError(getString(R.string.must_be_positive));
                units = 0;
            }
            return units;
        } catch (NumberFormatException e) {
            unit.setError(getString(R.string.must_be_number));
        }
        return 0;
    }

    private <T extends Registration> T fillRegistration(T reg) throws NumberFormatException {
        reg.setDepartment((Department) departmentSpinner.getSelectedItem());
        // Parses the unit field's text the way validation did, so "1 234,5" gives 1234.5; text
        // that is no number gives 0.
        reg.setUnit(getUnits());
        reg.setNote(note.getEditableText().toString());
        reg.setComment(comment.getEditableText().toString());
        reg.setCaseNumber(caseNumber.getEditableText().toString());
        // Marks the registration as no longer partial before it is handed back.
        reg.setPartial(false);
        return reg;
    }
}
