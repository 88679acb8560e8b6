/*
 * Comment-list rows: UserListAdapter inflates the constructor's layout for each position, and bind
 * fills two texts, so that layout must contain both ids.
 */
package cn.tormebex.intoerchat.listview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;

import java.util.List;

/**
 * Rows of the comment list: the commenter (name) and the comment (content).
 */
public class ListViewContentAdapter extends UserListAdapter {

    public ListViewContentAdapter(Context context, int textViewResourceId, List<User> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    void bind(View view, User user) {
        ((TextView) view.findViewById(R.id.listview_leave_msg_item_name)).setText(user.getName());
        ((TextView) view.findViewById(R.id.listview_leave_msg_item_content)).setText(user.getContent());
    }
}
