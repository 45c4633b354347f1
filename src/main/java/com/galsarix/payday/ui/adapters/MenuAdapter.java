/*
 * Lists side-menu entries that callers add one at a time, each keyed by title in a positioned map
 * that the adapter's rows are copied from. A tap on an entry's title calls the listener, to log
 * out or to show the entry's fragment, and getFragmentOnPosition reads the entry at a row position
 * back out of the same map.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galsarix.payday.R;
import com.galsarix.payday.ui.PaydayMenuItem;
import com.galsarix.payday.utils.PositioningLinkedHashMap;

public class MenuAdapter extends AbstractAdapter<PaydayMenuItem> {

    protected static class ViewHolder extends AbstractAdapter.ViewHolder {
        @InjectView(R.id.text1)
        TextView title;

        public ViewHolder(View view, final OnMenuClickListener menuSelectListener) {
            ButterKnife.inject(this, view);
        }
    }

    private PositioningLinkedHashMap<String, PaydayMenuItem> usersFragments = new PositioningLinkedHashMap<>();
    private final OnMenuClickListener menuSelectListener;

    public MenuAdapter(Context context, OnMenuClickListener menuSelectListener) {
        super(context, R.layout.menu_item);
        this.menuSelectListener = menuSelectListener;
    }

    public void addUserOption(PaydayMenuItem userOption) {
        // Entries are keyed by title, so adding one whose title is already present stores it under
        // that same key; the whole row list is then rebuilt.
        usersFragments.put(userOption.title, userOption);
        reload();
    }

    private void reload() {
        clear();
        addAll(usersFragments.values());
        notifyDataSetChanged();
    }

    public PaydayMenuItem getFragmentOnPosition(int position) {
        return usersFragments.getValue(position);
    }

    protected void fillValues(MenuAdapter.ViewHolder holder, final PaydayMenuItem item) {
        holder.title.setText(item.title);
        // The listener is set on every bind, so a recycled row always acts for the item it
        // currently shows.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item.logout) {
                    menuSelectListener.logout();
                }
                else {
                    menuSelectListener.showFragment(item.fragment);
                }
            }
        });
        if(item.padding) {
            // Top padding becomes the bottom padding plus 100 px, e.g. 16 gives 116; being derived
            // from the bottom, it does not grow when the same view is bound again.
            holder.title.setPadding(holder.title.getPaddingLeft(), holder.title.getPaddingBottom() + 100, holder.title.getPaddingRight(), holder.title.getPaddingBottom());
        }
    }

    @Override
    protected void fillValues(AbstractAdapter.ViewHolder holder, PaydayMenuItem data) {
        fillValues((MenuAdapter.ViewHolder) holder, data);
    }

    @Override
    protected MenuAdapter.ViewHolder initializeView(View convertView) {
        return new ViewHolder(convertView,menuSelectListener);
    }

    public static interface OnMenuClickListener {
        void showFragment(Fragment fragment);
        void logout();
    }
}
