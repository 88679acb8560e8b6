package cn.tormebex.intoerchat.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;

import java.util.List;

/**
 * Rows of the release history: version (name), date (showName) and notes (deviceIndex), as
 * RevisionHistory builds each User.
 */
@SuppressLint("ViewHolder")
public class ListViewAdapterVisionHistory extends ArrayAdapter<User> {
    private int resourceId;

    public ListViewAdapterVisionHistory(Context context, int textViewResourceId, List<User> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView name = (TextView) view.findViewById(R.id.listview_adapter_vision_history_name);
        TextView time = (TextView) view.findViewById(R.id.listview_adapter_vision_history_time);
        TextView msg = (TextView) view.findViewById(R.id.listview_adapter_vision_history_msg);
        name.setText(user.getName());
        time.setText(user.getShowName());
        msg.setText(user.getDeviceIndex());
        return view;
    }
}
