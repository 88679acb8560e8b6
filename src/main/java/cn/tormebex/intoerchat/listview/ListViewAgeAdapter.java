/*
 * Age picker rows: UserListAdapter inflates the constructor's layout for each position, and bind
 * writes the User's name into its name text.
 */
package cn.tormebex.intoerchat.listview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;

import java.util.List;

/**
 * Rows of the age picker: each item's name.
 */
public class ListViewAgeAdapter extends UserListAdapter {

    public ListViewAgeAdapter(Context context, int textViewResourceId, List<User> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    void bind(View view, User user) {
        ((TextView) view.findViewById(R.id.listview_age_item_name)).setText(user.getName());
    }
}
