/*
 * Three-tab list screen: each tab shows entries cached in its own local table, refreshed from the
 * server. Tapping a tab moves the underline, sets index, starts request_function on a new thread
 * and at once redraws from the cache. request_function downloads that tab's entries, replaces that
 * tab's table and posts message 0 to handler, which rebuilds the list on the main thread. onResume
 * runs the same download, so coming back from AddTopic or another screen reloads the current tab.
 * Tapping a row opens FunctionMessageActivity with the row's name and the tab's title. The title
 * bar's add-topic button is visible only on the third tab.
 */
package cn.tormebex.intoerchat.fragmentcircle;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.database.DatabaseManager;
import cn.tormebex.intoerchat.listview.ListViewInfoAdapter;
import cn.tormebex.intoerchat.listview.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CircleFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; every lookup below goes through it, so the init methods
     * must run after inflation.
     */
    View view; //Fragment内部创建的视图

    private ListView fragmentCircleListView;
    private LinearLayout lin_sub1, lin_sub2, lin_sub3;
    private ImageView mTabline;
    /**
     * One third of the screen width in pixels, used for the underline's width and for its step per
     * tab. For example, 1080 px gives 360, and tab 2 sets leftMargin to 720.
     */
    private int mScreen1_3;
    TextView rightButton;

    public DatabaseManager databaseManager = new DatabaseManager();
    /**
     * List bound to the adapter; initMyListUser clears and refills it on each redraw.
     */
    private List<User> myTitleList = new ArrayList<>();
    private List<User> readDatabaseTitleList = new ArrayList<>();
    /**
     * Scratch lists for splitting rows: entries from the fixed author go to the first, all others
     * to the second.
     */
    private List<User> readDatabaseSKTpoicList = new ArrayList<>();
    private List<User> readDatabaseUserTpoicList = new ArrayList<>();

    /**
     * The current tab. request_function reads it once when its worker thread starts, and that value
     * chooses both the request value and the table to overwrite. The list code reads it to choose
     * the table to show.
     */
    int index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not applied against
        // a container.
        view = inflater.inflate(R.layout.fragment_circle, null);
        ininTitle();
        initView();
        setLinstener();
        initData();

        // First draw comes from the cached table of tab 0, before any download finishes.
        initMyListUser();
        initUserListView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new download for the current tab; earlier threads are not stopped,
        // so several can run at once.
        Thread reqFunction = new Thread(request_function);
        reqFunction.start();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    public void ininTitle() {
        RelativeLayout titleBar = (RelativeLayout) view.findViewById(R.id.title_bar);
        TextView titleView = (TextView) view.findViewById(R.id.title_self_title);//标题
        TextView leftButton = (TextView) view.findViewById(R.id.left_button);//返回 不显示
        titleBar.setBackgroundColor(Color.parseColor("#e97b26"));
        titleView.setTextColor(Color.WHITE);
        titleView.setText("引途者");
        titleBar.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.GONE);




        rightButton = (TextView) view.findViewById(R.id.right_button);//  右侧发起话题
        // Hidden at first because tab 0 starts selected; onClick shows it only for the third tab.
        rightButton.setVisibility(View.GONE);
        rightButton.setText("发起话题");
        rightButton.setTextSize(12);
        rightButton.setTextColor((getResources().getColor(R.color.aliwx_white)));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AddTopic.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        lin_sub1 = (LinearLayout) view.findViewById(R.id.test_lin_sub1);
        lin_sub2 = (LinearLayout) view.findViewById(R.id.test_lin_sub2);
        lin_sub3 = (LinearLayout) view.findViewById(R.id.test_lin_sub3);
        mTabline = (ImageView) view.findViewById(R.id.test_imv_tabline);
    }

    protected void initData() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Integer division drops any remainder, so on a 1081 px wide screen each tab step is 360
        // px.
        mScreen1_3 = outMetrics.widthPixels / 3;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabline
                .getLayoutParams();
        lp.width = mScreen1_3;
        mTabline.setLayoutParams(lp);

        setmTabline(0);//刚进入时选中第一个标签

        index = 0;
    }

    protected void setLinstener() {
        lin_sub1.setOnClickListener(this);
        lin_sub2.setOnClickListener(this);
        lin_sub3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_lin_sub1:
                rightButton.setVisibility(View.GONE);
                setmTabline(0);
                index = 0;
                break;
            case R.id.test_lin_sub2:
                rightButton.setVisibility(View.GONE);
                setmTabline(1);
                index = 1;
                break;
            // Only the third tab shows the button, since it opens AddTopic, which posts under tab
            // number 2.
            case R.id.test_lin_sub3:
                rightButton.setVisibility(View.VISIBLE);
                setmTabline(2);
                index = 2;
                break;
        }
        //点击按钮之后的操作
        Thread reqFunction = new Thread(request_function);
        reqFunction.start();

        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    /**
     * Bound to the main looper because the fragment is built on the main thread, so list views can
     * be changed here; only what 0 is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initMyListUser();
                    initUserListView();
                    break;
            }
        }
    };

    //内部请求线程
    Runnable request_function = new Runnable() {
        @Override
        public void run() {
            // 请求的是哪个标签，回复就写进哪个标签的表，即使用户在等待时换了标签
            final int index = CircleFragment.this.index;
            // Any exception thrown inside this block is ignored in the catches below, so a failed
            // download leaves the cached list as it was and sends no redraw.
            try {
                String url = "http://server.example/downloadallmessage/";  //引途者内容下载
                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Authorization", "your token");
                httpPost.addHeader("Content-Type", "application/json");
                httpPost.addHeader("User-Agent", "imgfornote");
                httpPost.addHeader("charset", "UTF-8");
                JSONObject obj = new JSONObject();
                // Tab number 0, 1 or 2 tells the server which list to return.
                obj.put("message_index", index);
                StringEntity se = new StringEntity(obj.toString(), "UTF-8");   //设置字符，防止乱码
                httpPost.setEntity(se);
                HttpClient httpClient = new DefaultHttpClient();       //创建默认的httpClient实例
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);   //http访问超时时间设置为3s
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 3000);
                HttpResponse response = httpClient.execute(httpPost);
                System.out.println("response.getStatusLine().getStatusCode() = " + response.getStatusLine().getStatusCode());
                if (response.getStatusLine().getStatusCode() == 200) {
                    String rev = EntityUtils.toString(response.getEntity());
                    JSONObject obj2 = new JSONObject(rev);  //json解析
                    // Throws if the key is missing; the table is cleared only after this succeeds,
                    // so a malformed reply keeps the old cache.
                    JSONArray jsonArray = obj2.getJSONArray("comments_all_message");  //解析数组
                    switch (index) {
                        case 0:
                            databaseManager.DeleteIntoerChatFunctionMessage(getContext());
                            break;
                        case 1:
                            databaseManager.DeleteIntoerChatInfoMessage(getContext());
                            break;
                        case 2:
                            databaseManager.DeleteIntoerChatTalkMessage(getContext());
                            break;
                    }

                    // If one entry lacks a key, getString throws partway through, leaving the
                    // table partly rewritten and sending no redraw.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject arrayObject = jsonArray.getJSONObject(i);
                        String message_name = arrayObject.getString("message_name");
                        // message_title carries the author, the value AddTopic sends as
                        // message_title.
                        String message_title = arrayObject.getString("message_title");
                        switch (index) {
                            case 0:
                                databaseManager.WriteChatFunctionMsg(getContext(), message_name, message_title);//内容以及作者写入数据库
                                break;
                            case 1:
                                databaseManager.WriteChatInfoMsg(getContext(), message_name, message_title);//内容以及作者写入数据库
                                break;
                            case 2:
                                databaseManager.WriteChatTalkMsg(getContext(), message_name, message_title);//内容以及作者写入数据库
                                break;
                        }

                    }
                    // Tells handler to rebuild the list from the table that was just rewritten.
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } catch (Exception e) {
            }
        }
    };

    public void setmTabline(int i) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabline
                .getLayoutParams();
        // Moves the underline under tab i. For example, with 360 px per tab, i = 1 gives
        // leftMargin 360.
        lp.leftMargin = mScreen1_3 * i;
        mTabline.setLayoutParams(lp);
    }

    /**
     * Builds myTitleList for the current index, reading each table in reverse order. For tabs 0
     * and 2, rows whose content equals the fixed author string come first, and each group is
     * reversed. For example, the table [A user, B fixed, C user, D fixed] gives [D, B, C, A].
     */
    private void initMyListUser() {
        myTitleList.clear();
        readDatabaseTitleList.clear();
        readDatabaseSKTpoicList.clear();
        readDatabaseUserTpoicList.clear();
        if (index == 0) {
            // The returned list replaces the field, so the clear() above empties the list from the
            // previous read.
            readDatabaseTitleList = databaseManager.ReadIntoerChatFunctionMessage(getContext());
            if (readDatabaseTitleList != null && readDatabaseTitleList.size() > 0) {
                for (int i = 0; i < readDatabaseTitleList.size(); i++) {
                    if (readDatabaseTitleList.get(i).getContent() != null && readDatabaseTitleList.get(i).getContent().length() > 0 && readDatabaseTitleList.get(i).getContent().equals("视氪")) {
                        readDatabaseSKTpoicList.add(readDatabaseTitleList.get(i));
                    } else {
                        readDatabaseUserTpoicList.add(readDatabaseTitleList.get(i));
                    }

                }
            }
            if (readDatabaseSKTpoicList != null && readDatabaseSKTpoicList.size() > 0) {  //官方发布的内容排在前面
                for (int i = 0; i < readDatabaseSKTpoicList.size(); i++) {
                    myTitleList.add(readDatabaseSKTpoicList.get(readDatabaseSKTpoicList.size() - i - 1));
                }
            }
            if (readDatabaseUserTpoicList != null && readDatabaseUserTpoicList.size() > 0) {
                for (int i = 0; i < readDatabaseUserTpoicList.size(); i++) {
                    myTitleList.add(readDatabaseUserTpoicList.get(readDatabaseUserTpoicList.size() - i - 1));
                }
            }
        } else if (index == 1) {
            readDatabaseTitleList = databaseManager.ReadIntoerChatInfoMessage(getContext());
            if (readDatabaseTitleList != null && readDatabaseTitleList.size() > 0) {
                for (int i = 0; i < readDatabaseTitleList.size(); i++) {
                    myTitleList.add(readDatabaseTitleList.get(readDatabaseTitleList.size() - i - 1));
                }
            }
        } else {
            readDatabaseTitleList = databaseManager.ReadIntoerChatTalkMessage(getContext());
            if (readDatabaseTitleList != null && readDatabaseTitleList.size() > 0) {
                for (int i = 0; i < readDatabaseTitleList.size(); i++) {
                    if (readDatabaseTitleList.get(i).getContent() != null && readDatabaseTitleList.get(i).getContent().length() > 0 && readDatabaseTitleList.get(i).getContent().equals("视氪")) {
                        readDatabaseSKTpoicList.add(readDatabaseTitleList.get(i));
                    } else {
                        readDatabaseUserTpoicList.add(readDatabaseTitleList.get(i));
                    }
                }
            }

            if (readDatabaseSKTpoicList != null && readDatabaseSKTpoicList.size() > 0) {
                for (int i = 0; i < readDatabaseSKTpoicList.size(); i++) {
                    myTitleList.add(readDatabaseSKTpoicList.get(readDatabaseSKTpoicList.size() - i - 1));
                }
            }
            if (readDatabaseUserTpoicList != null && readDatabaseUserTpoicList.size() > 0) {
                for (int i = 0; i < readDatabaseUserTpoicList.size(); i++) {
                    myTitleList.add(readDatabaseUserTpoicList.get(readDatabaseUserTpoicList.size() - i - 1));
                }
            }
        }
    }

    // 初始化Listview
    private void initUserListView() {
        // A new adapter and listener are attached on each redraw, so the list shows myTitleList as
        // it stands after initMyListUser.
        ListViewInfoAdapter adapter = new ListViewInfoAdapter(getContext(), R.layout.listview_info_adapter, myTitleList);
        fragmentCircleListView = (ListView) view.findViewById(R.id.fragment_circle_listView);
        fragmentCircleListView.setAdapter(adapter);
        //设置分割线
        fragmentCircleListView.setDivider(new ColorDrawable(Color.GRAY));
        fragmentCircleListView.setDividerHeight(1);
        fragmentCircleListView.setOnItemClickListener(new OnItemClickListenerImpl());
    }

    //设置点击监听
    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The loop matches exactly one i, the tapped position, so this acts like looking up
            // myTitleList at position.
            for (int i = 0; i < myTitleList.size(); i++) {
                if (i == position) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FunctionMessageActivity.class);
                    // The row's name identifies the entry for the opened screen, matching the
                    // message_name the server returned.
                    intent.putExtra("message_name", myTitleList.get(i).getName());
                    // Screen title follows the tab; case 2 is the last case, so leaving out break
                    // changes nothing.
                    switch (index) {
                        case 0: {
                            intent.putExtra("title_name", "功能");
                            break;
                        }
                        case 1: {
                            intent.putExtra("title_name", "资讯");
                            break;
                        }
                        case 2: {
                            intent.putExtra("title_name", "话题");
                        }
                    }
                    startActivity(intent);
                }
            }
        }
    }
}
