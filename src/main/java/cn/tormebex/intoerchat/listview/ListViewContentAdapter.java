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
 * Rows of the comment list: the commenter (name) and the comment (content).
 */
@SuppressLint("ViewHolder")
public class ListViewContentAdapter extends ArrayAdapter<User> {
    private int resourceId;

    public ListViewContentAdapter(Context context, int textViewResourceId, List<User> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView name = (TextView) view.findViewById(R.id.listview_leave_msg_item_name);
        TextView content = (TextView) view.findViewById(R.id.listview_leave_msg_item_content);
        name.setText(user.getName());
        content.setText(user.getContent());
        return view;
    }
}
