/*
 * Screen that hosts the colleague selection fragment in its content frame, passing this activity's
 * intent extras on as the fragment's arguments. It closes when the Up arrow is pressed.
 */
package com.galsarix.payday.ui.colleagues;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.galsarix.payday.R;
import com.galsarix.payday.ui.base.PaydayActivity;

/**
 * Colleague picker: hosts ColleaguesListSelectFragment with this activity's extras
 * ("search_person" or "search_people") as its arguments; the fragment sets the result.
 */
public class ColleaguesListActivity extends PaydayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colleagues_list);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the fragment together with its arguments, so
        // the fragment is added only on first creation.
        if (savedInstanceState == null) {
            Fragment fragment = new ColleaguesListSelectFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
