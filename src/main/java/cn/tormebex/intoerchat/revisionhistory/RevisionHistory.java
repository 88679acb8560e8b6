/*
 * Shows a fixed list of app releases. onCreate styles the shared title bar, turns the three
 * parallel version arrays into User items in myTitleList, and binds that list to a ListView
 * through ListViewAdapterVisionHistory. The list is filled before the adapter is built, and rows
 * appear in array order, so index 0 is the top row. The back button on the title bar just finishes
 * the activity.
 */
package cn.tormebex.intoerchat.revisionhistory;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.database.DatabaseManager;
import cn.tormebex.intoerchat.listview.ListViewAdapterVisionHistory;
import cn.tormebex.intoerchat.listview.User;

import java.util.ArrayList;
import java.util.List;

public class RevisionHistory extends Activity {

    public DatabaseManager databaseManager = new DatabaseManager();
    private ListView revisionHistoryListView;
    /**
     * This same list object is handed to the adapter, so it has to hold its items before
     * initUserListView creates the adapter.
     */
    private List<User> myTitleList = new ArrayList<>();
    /**
     * These three arrays run in parallel, newest release first: index i of VersionName, VersionTime
     * and VersionMsg is one release. All three must keep the same length, or initMyListUser throws
     * ArrayIndexOutOfBoundsException.
     */
    String [] VersionName = {"V1.1.0","V1.0.0"};
    String [] VersionTime = {"2017年5月20号","2017年5月10号"};
    String [] VersionMsg = {"1、新增修改密码功能\n2、注册时增加短信验证功能\n3、引途者模块改版，使用列表呈现全部内容\n4、修复部分无障碍bug\n5、修改部分机型按钮点击无响应bug\n6、增加查看版本记录功能",
    "视友圈第一个上线版本"};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intoer_revision_history);
        initTitle();
        // The order matters: the data step fills myTitleList before the list-view step reads it.
        initMyListUser();                 //初始化版本记录列表的数据
        initUserListView();               //初始化版本记录列表
    }

    /**
     * 构建 自定义标题栏
     */
    public void initTitle() {
        // These ids must exist in the intoer_revision_history layout. A missing id gives null
        // here, and the calls below then throw NullPointerException.
        RelativeLayout tb = (RelativeLayout) findViewById(R.id.title_bar);
        TextView title = (TextView) findViewById(R.id.title_self_title);
        TextView tv = (TextView) findViewById(R.id.left_button);
        tv.setText("返回");
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tb.setBackgroundColor(Color.parseColor("#e97b26"));
        title.setTextColor(Color.WHITE);
        title.setText("版本信息");
        tb.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化版本记录列表的数据
     */
    private void initMyListUser() {
        // Clearing first stops the rows from doubling if this method runs again, so two releases
        // stay two rows.
        myTitleList.clear();
        // With the two releases defined, this builds two User items: V1.1.0 at index 0 first, then
        // V1.0.0.
        for (int i = 0; i < VersionName.length; i++) {

            User user = new User(VersionName[i], VersionTime[i], VersionMsg[i]);
            myTitleList.add(user);
        }
    }

    /**
     * 初始化版本记录列表
     */
    private void initUserListView() {

        // The adapter uses listview_adapter_vision_history as the row layout for each User in
        // myTitleList.
        ListViewAdapterVisionHistory listViewAdapterVisionHistory = new ListViewAdapterVisionHistory
                (RevisionHistory.this, R.layout.listview_adapter_vision_history, myTitleList);
        revisionHistoryListView = (ListView) findViewById(R.id.intoer_vision_history_listView);
        revisionHistoryListView.setAdapter(listViewAdapterVisionHistory);
        // setDivider takes its height from the drawable, and a ColorDrawable has no intrinsic
        // height. That is why the height is set after it, here to 1 pixel.
        revisionHistoryListView.setDivider(new ColorDrawable(Color.GRAY));
        revisionHistoryListView.setDividerHeight(1);
    }
}
