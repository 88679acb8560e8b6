/*
 * Province and city picker rows: UserListAdapter inflates the constructor's layout for each
 * position, and bind writes the User's name into its name text.
 */
package cn.tormebex.intoerchat.listview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;

import java.util.List;

/**
 * Rows of the province and city picker: each item's name.
 */
public class ListViewAddressAdapter extends UserListAdapter {

    public ListViewAddressAdapter(Context context, int textViewResourceId, List<User> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    void bind(View view, User user) {
        ((TextView) view.findViewById(R.id.listview_address_item_name)).setText(user.getName());
    }
}
