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
 * Rows of the stored function list: each function's name.
 */
@SuppressLint("ViewHolder")
public class ListViewAdapter extends ArrayAdapter<User> {
    private int resourceId;

    public ListViewAdapter(Context context, int textViewResourceId, List<User> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView name = (TextView) view.findViewById(R.id.listview_adapter_name);
        name.setText(getItem(position).getName());
        return view;
    }
}
