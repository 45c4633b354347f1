/*
 * Base for screens that show a list and the detail for a selected id; subclasses supply both
 * fragments and the title. onCreateView decides once per view whether the layout has a right pane,
 * and it seeds the left pane with the list. displayDetail then either fills the right pane or
 * swaps the detail over the list on the back stack.
 */
package com.galsarix.payday.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsarix.payday.R;

/**
 * Two-pane container: the list in the left pane and the detail in the right pane when the layout
 * has one; otherwise the detail replaces the list and Back returns to it.
 */
public abstract class LeftRightSynchronizablePaydayFragment extends SynchronizablePaydayFragment {

    protected boolean rightPaneAvailable;
    protected boolean displayingDetail;

    protected abstract Fragment createListFragment();

    protected abstract Fragment createDetailFragmentWithArguments(long id);

    protected abstract String getTitle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateView(inflater, container);
        rightPaneAvailable = view.findViewById(R.id.right) != null;
        getActivity().setTitle(getTitle());
        // After a restore, the child fragment manager brings back the list and any detail by
        // itself; adding the list again would replace what was restored.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.left, createListFragment()).commit();
        }
        return view;
    }

    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_left_right, container, false);
    }

    public boolean isRightPaneAvailable() {
        return rightPaneAvailable;
    }

    public void displayDetail(long id) {
        Fragment fragment = createDetailFragmentWithArguments(id);
        if (rightPaneAvailable) {
            // No back stack here: each new selection simply replaces the previous detail.
            getChildFragmentManager().beginTransaction().replace(R.id.right, fragment).commit();
        } else {
            displayingDetail = true;
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.left, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }
}
