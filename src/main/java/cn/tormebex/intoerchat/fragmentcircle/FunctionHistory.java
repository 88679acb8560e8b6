/*
 * Lists the locally stored function entries and opens one in FunctionMessage when it is tapped.
 * onCreate reads the rows from the database into myTitleList and then binds them to the list view,
 * so the read has to come first. Each row's name and content become the "message_name" and
 * "wx_url" extras of the detail screen.
 */
package cn.tormebex.intoerchat.fragmentcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.database.DatabaseManager;
import cn.tormebex.intoerchat.listview.ListViewAdapter;
import cn.tormebex.intoerchat.listview.User;

import java.util.ArrayList;
import java.util.List;

public class FunctionHistory extends Activity {

    public DatabaseManager databaseManager = new DatabaseManager();

    private ListView functionHistoryListView;

    /**
     * Replaced by the database read in initMyListUser; the click listener indexes into it with the
     * tapped position.
     */
    private List<User> myTitleList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_circle_history);
        initTitle();
        // Must run before initUserListView, which builds its adapter from the list this call
        // assigns.
        initMyListUser();
        initUserListView();
    }


    public void initTitle() {
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        TextView titletextView = (TextView) findViewById(R.id.title_self_title);
        TextView leftButton = (TextView) findViewById(R.id.left_button);
        leftButton.setText("返回");
        leftButton.setTextColor(Color.parseColor("#ffffff"));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionHistory.this.finish();
            }
        });
        titleBar.setBackgroundColor(Color.parseColor("#e97b26"));
        titletextView.setTextColor(Color.WHITE);
        titletextView.setText("功能");
        titleBar.setVisibility(View.VISIBLE);
    }


    /**
     * Clearing only affects the initial empty list; afterwards the field refers to the list
     * returned by the database.
     */
    private void initMyListUser() {
        myTitleList.clear();
        myTitleList = databaseManager.ReadIntoerChatFunctionMessage(FunctionHistory.this);
    }


    private void initUserListView() {
        ListViewAdapter adapter = new ListViewAdapter(this, R.layout.listview_adapter, myTitleList);
        functionHistoryListView = (ListView) findViewById(R.id.fragment_circle_history_listView);
        functionHistoryListView.setAdapter(adapter);
        functionHistoryListView.setDivider(new ColorDrawable(Color.GRAY));
        functionHistoryListView.setDividerHeight(1);
        functionHistoryListView.setOnItemClickListener(new OnItemClickListenerImpl());
    }


    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The loop opens the row whose index equals the tapped position: exactly one screen
            // starts when the position lies inside the list, and none when it is past its end. The
            // title extra is always the function label.
            for (int i = 0; i < myTitleList.size(); i++) {
                if (i == position) {
                    Intent intent = new Intent();
                    intent.setClass(FunctionHistory.this, FunctionMessage.class);
                    intent.putExtra("message_name", myTitleList.get(i).getName());
                    intent.putExtra("wx_url", myTitleList.get(i).getContent());
                    intent.putExtra("title_name", "功能");
                    FunctionHistory.this.startActivity(intent);
                }
            }
        }
    }
}
