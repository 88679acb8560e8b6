package cn.tormebex.intoerchat.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * What the app's simple User lists share: each row is inflated from the item layout and filled by
 * bind.
 */
@SuppressLint("ViewHolder")
abstract class UserListAdapter extends ArrayAdapter<User> {
    private int resourceId;

    UserListAdapter(Context context, int textViewResourceId, List<User> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        bind(view, getItem(position));
        return view;
    }

    abstract void bind(View view, User user);
}
