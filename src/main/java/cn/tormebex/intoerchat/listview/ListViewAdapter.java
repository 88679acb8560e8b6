/*
 * Function-list rows: UserListAdapter inflates the constructor's layout for each position, and
 * bind puts only the User's name into the row's name text.
 */
package cn.tormebex.intoerchat.listview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;

import java.util.List;

/**
 * Rows of the stored function list: each function's name.
 */
public class ListViewAdapter extends UserListAdapter {

    public ListViewAdapter(Context context, int textViewResourceId, List<User> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    void bind(View view, User user) {
        ((TextView) view.findViewById(R.id.listview_adapter_name)).setText(user.getName());
    }
}
