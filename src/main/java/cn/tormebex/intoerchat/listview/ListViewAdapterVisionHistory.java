/*
 * Release-history rows: UserListAdapter.getView inflates the constructor's layout for each
 * position and calls bind, which fills three texts from one User whose fields are reused as the
 * class comment maps them.
 */
package cn.tormebex.intoerchat.listview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;

import java.util.List;

/**
 * Rows of the release history: version (name), date (showName) and notes (deviceIndex), as
 * RevisionHistory builds each User.
 */
public class ListViewAdapterVisionHistory extends UserListAdapter {

    public ListViewAdapterVisionHistory(Context context, int textViewResourceId, List<User> objects) {
        super(context, textViewResourceId, objects);
    }

    /**
     * All three views are looked up in the freshly inflated row, so the layout given to the
     * constructor must contain all three ids.
     */
    @Override
    void bind(View view, User user) {
        ((TextView) view.findViewById(R.id.listview_adapter_vision_history_name)).setText(user.getName());
        ((TextView) view.findViewById(R.id.listview_adapter_vision_history_time)).setText(user.getShowName());
        ((TextView) view.findViewById(R.id.listview_adapter_vision_history_msg)).setText(user.getDeviceIndex());
    }
}
