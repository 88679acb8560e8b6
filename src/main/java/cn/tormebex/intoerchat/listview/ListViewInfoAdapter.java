package cn.tormebex.intoerchat.listview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;

import java.util.List;

/**
 * Rows of the circle lists: a message's name and its title line (the author, 视氪 for official
 * messages).
 */
public class ListViewInfoAdapter extends UserListAdapter {

    public ListViewInfoAdapter(Context context, int textViewResourceId, List<User> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    void bind(View view, User user) {
        ((TextView) view.findViewById(R.id.listview_info_adapter_name)).setText(user.getName());
        ((TextView) view.findViewById(R.id.listview_info_adapter_title)).setText(user.getContent());
    }
}
