/*
 * Shows the stored employee profile read from the local ORMLite database. onCreateView binds the
 * five text views and then loads the first Profile row on the calling thread, filling the fields
 * from it. A database failure is printed and reported with a short toast, and the view is still
 * returned either way.
 */
package com.galsarix.payday.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galsarix.payday.R;
import com.galsarix.payday.model.employee.Profile;
import com.galsarix.payday.ui.base.PaydayFragment;

import java.sql.SQLException;

public class ProfileFragment extends PaydayFragment {

    @InjectView(R.id.username)
    TextView username;
    @InjectView(R.id.firstname)
    TextView firstname;
    @InjectView(R.id.middlename)
    TextView middlename;
    @InjectView(R.id.lastname)
    TextView lastname;
    @InjectView(R.id.position)
    TextView position;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile, container, false);

        setHasOptionsMenu(true);

        getActivity().setTitle(getString(R.string.profile));

        // Must come before loading, since displayProfile writes into the injected views.
        ButterKnife.inject(this, view);

        try {
            loadDataFromDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.database_error), Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    private void loadDataFromDatabase() throws SQLException {

        // The DAO comes from the helper that PaydayFragment provides. The query built here has no
        // conditions, so queryForFirst yields the first row the database returns for the Profile
        // table.
        Dao<Profile, Long> dao = getHelper().getDaoWithRuntimeException(Profile.class);
        QueryBuilder<Profile, Long> queryBuilder = dao.queryBuilder();
        PreparedQuery<Profile> preparedQuery = queryBuilder.prepare();
        Profile profile = dao.queryForFirst(preparedQuery);

        // A null profile from an empty table leaves the fields empty.
        if (profile != null) {
            displayProfile(profile);
        }
    }

    /**
     * Copies each getter straight into its view; a null value shows as empty text.
     */
    private void displayProfile(Profile profile) {
        username.setText(profile.getUserName());
        firstname.setText(profile.getFirstName());
        middlename.setText(profile.getMiddleName());
        lastname.setText(profile.getLastName());
        position.setText(profile.getPosition());
    }
}
