/*
 * Shows one employee's profile. It reads the employee id from the arguments, loads that Employee
 * through the database helper's DAO, fills the text fields, and loads the profile image over the
 * network with Volley. The send-message menu exists only when the parent fragment implements
 * MessageForPaydayAction. onCreateView injects the views first, then loads the employee, then
 * displays it, and each step depends on the one before.
 */
package com.galsarix.payday.ui.colleagues;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.model.employee.Employee;
import com.galsarix.payday.ui.base.PaydayFragment;
import com.galsarix.payday.ui.helpers.VolleySingleton;
import com.galsarix.payday.utils.Logger;

import java.sql.SQLException;

public class EmployeeDetailFragment extends PaydayFragment {

    /**
     * Argument key for the employee id; host fragments put the id under this key when they create
     * this fragment.
     */
    public static final String EMPLOYEE_ID = "com.galsarix.payday.ui.colleagues.colleagueId";

    NetworkImageView profileImage;
    TextView name;
    TextView department;
    TextView position;
    TextView username;
    TextView workMail;
    TextView privateMail;
    TextView directWorkPhone;
    TextView workMobilePhone;
    TextView privateMobilePhone;
    TextView street1;
    TextView street2;
    TextView zip;
    TextView city;
    MessageForPaydayAction messageAction;
    private Employee employee;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_colleague_detail, container, false);
        ButterKnife.inject(this, v);
        getActivity().setTitle(getString(R.string.profile));
        // The options menu is enabled only when the parent can show the message screen, so
        // onOptionsItemSelected runs only after messageAction is set.
        if (getParentFragment() instanceof MessageForPaydayAction) {
            messageAction = (MessageForPaydayAction) getParentFragment();
            setHasOptionsMenu(true);
        }
        loadColleagueDetail();
        showColleagueData();

        return v;
    }

    private void loadColleagueDetail() {

        try {
            // getLong returns 0 when the key is absent, and the value is then boxed for
            // queryForId.
            Long employeeId = getArguments().getLong(EMPLOYEE_ID);
            // An SQLException here is only printed, and the field keeps its previous value.
            employee = getHelper().getDaoWithRuntimeException(Employee.class).queryForId(employeeId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void showColleagueData() {
        name.setText(employee.getFullName());
        department.setText(employee.getDepartmentDescription());
        position.setText(employee.getPosition());
        username.setText(employee.getUserName());
        workMail.setText(employee.getWorkEmail());
        privateMail.setText(employee.getPrivateEmail());
        directWorkPhone.setText(employee.getDirectWorkPhone());
        workMobilePhone.setText(employee.getWorkMobilePhone());
        privateMobilePhone.setText(employee.getPrivateMobilePhone());
        street1.setText(employee.getStreet1());
        street2.setText(employee.getStreet2());
        zip.setText(employee.getZip());
        city.setText(employee.getCity());
        // Only the scheme and the encoded authority (host and port) of the API base URL are kept,
        // so any path in the base URL is dropped. No slash is inserted between the authority and
        // the employee's large-image path.
        Uri uri = Uri.parse(PaydayApiClient.getBaseUrl());
        String imageUrl = uri.getScheme() + "://" + uri.getEncodedAuthority() + employee.getLargeImageUrl();
        Logger.debug(imageUrl);
        showImage(imageUrl, profileImage);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.colleage_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send_message) {
            // messageAction is set here, because this menu is enabled only when the parent
            // implements MessageForPaydayAction.
            messageAction.displayMessageForPaydayFragment(employee);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showImage(String url, NetworkImageView imageView) {
        // Image fetching and caching go through the shared image loader from VolleySingleton.
        imageView.setImageUrl(url, VolleySingleton.getInstance().getImageLoader());
    }
}
