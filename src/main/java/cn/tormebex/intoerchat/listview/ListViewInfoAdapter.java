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
 * Rows of the circle lists: a message's name and its title line (the author, 视氪 for official
 * messages).
 */
@SuppressLint("ViewHolder")
public class ListViewInfoAdapter extends ArrayAdapter<User> {
    private int resourceId;

    public ListViewInfoAdapter(Context context, int textViewResourceId, List<User> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView name = (TextView) view.findViewById(R.id.listview_info_adapter_name);
        TextView title = (TextView) view.findViewById(R.id.listview_info_adapter_title);
        name.setText(user.getName());
        title.setText(user.getContent());
        return view;
    }
}
