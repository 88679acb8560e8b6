/*
 * Shows the comments on one topic, whose name arrives as the "message_name" extra, and lets the
 * user post a new one. The list is first filled from the local database. A background thread then
 * downloads the server's comments, rewrites the local rows for that topic and posts message 0, so
 * the handler on the main thread reloads the list. Posting a comment runs another thread that
 * sends the text, appends it to the stored rows and posts 1 on success or 2 on failure. The
 * database is how the worker threads and the list exchange data: workers write rows, the main
 * thread rereads them.
 */
package cn.tormebex.intoerchat.fragmentcircle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.database.DatabaseManager;
import cn.tormebex.intoerchat.listview.ListViewContentAdapter;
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

public class CommentActivity extends Activity {

    /**
     * Handle to the local store; the worker threads write comment rows through it and initListView
     * reads them back.
     */
    public DatabaseManager databaseManager = new DatabaseManager();
    private ListView commentActivityListView;
    /**
     * Assigned at the end of onCreate; only the success dialog uses it, and that dialog can only
     * follow a click, which is delivered after onCreate has returned.
     */
    private InputMethodManager manager = null;
    /**
     * Rows shown by the list view; each initListView call points it at a newly read list rather
     * than refilling it.
     */
    private List<User> myTitleList = new ArrayList<>();
    /**
     * Topic whose comments are shown; it is sent as "message_name" in both requests and used as
     * the database key. It becomes null if the intent lacks the extra, since getStringExtra
     * returns null then.
     */
    String commentTopicName = "";
    /**
     * Text of the last submitted comment: written by the click handler, read by the upload thread,
     * and put back into the input box by message 2 when sending fails.
     */
    String upload_comment_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        Intent intent = getIntent();
        if (intent != null) {
            commentTopicName = intent.getStringExtra("message_name");
        }
        // Cached rows are shown before the download starts, so the screen has content even if the
        // request never returns.
        initTitle();
        initListView();

        // Network work runs off the main thread; it reaches the UI only through the handler.
        Thread requestComment = new Thread(request_comment);
        requestComment.start();

        TextView textView = (TextView) findViewById(R.id.activity_comment_comment_btn);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("sunnn", "Here!!!!!!!!!!!");
                EditText editText = (EditText) findViewById(R.id.activity_comment_comment_edittext);
                upload_comment_message = editText.getText().toString();
                Log.e("sunnn", "Here!!!!!!!!!!!" + upload_comment_message);
                // Only non-empty text starts an upload; an empty box shows the warning dialog and
                // sends nothing.
                if (upload_comment_message != null && upload_comment_message.length() > 0) {
                    Thread uploadCommentMessage = new Thread(up_comment_msg);
                    uploadCommentMessage.start();
                    // The box is cleared at once, before the result is known; message 2 restores
                    // the text if sending fails.
                    editText.setText("");
                }
                else{
                    new AlertDialog.Builder(CommentActivity.this)
                            .setTitle("错误提示").setIcon(null)
                            .setMessage("需要填写评论内容哦")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            }
        });
        manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    /**
     * Sets up the title bar: the left button finishes this activity, the right button is hidden
     * and the title shows the comment label.
     */
    private void initTitle() {
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setVisibility(View.VISIBLE);
        TextView titleView = (TextView) findViewById(R.id.title_self_title);
        TextView leftButton = (TextView) findViewById(R.id.left_button);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.demo_common_back_btn_white, 0, 0, 0);
        leftButton.setTextColor(Color.WHITE);
        leftButton.setText("返回");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentActivity.this.finish();
            }
        });
        titleBar.setBackgroundColor(Color.parseColor("#e97b26"));
        titleView.setTextColor(Color.WHITE);
        titleView.setText("评论");
        TextView rightButton = (TextView) findViewById(R.id.right_button);
        rightButton.setVisibility(View.GONE);
    }


    /**
     * Rereads this topic's comments from the database and binds a new adapter. It is called from
     * onCreate and from the handler after a download or a successful upload, so it runs on the
     * main thread in each case.
     */
    public void initListView() {
        myTitleList.clear();
        myTitleList = databaseManager.ReadIntoerChatCommentMessage(CommentActivity.this, commentTopicName);
        // A null result skips the rebinding, so the list view keeps whatever adapter it had
        // before.
        if (myTitleList != null) {
            ListViewContentAdapter listViewAdapter = new ListViewContentAdapter(this, R.layout.listview_leave_msg_item, myTitleList);
            commentActivityListView = (ListView) findViewById(R.id.activity_comment_listview);
            commentActivityListView.setAdapter(listViewAdapter);
            commentActivityListView.setDivider(new ColorDrawable(Color.GRAY));
            commentActivityListView.setDividerHeight(1);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. Codes: 0 after a download, 1 after a successful upload, 2 after a
     * failed upload.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 用户已经离开这个界面，结果不再显示
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    initListView();
                    break;
                }
                case 1: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this).setTitle("提示").setIcon(null)
                            .setMessage("评论成功")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // The keyboard is hidden only when a focused view with a
                                    // window token exists; otherwise OK just closes the dialog.
                                    if (getCurrentFocus() != null
                                            && getCurrentFocus().getWindowToken() != null) {
                                        manager.hideSoftInputFromWindow(getCurrentFocus()
                                                        .getWindowToken(),
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                    // The reload runs right away, not when the dialog closes, so the new comment
                    // already shows behind the dialog.
                    initListView();
                    break;
                }
                //评论没有发出去：提示用户，并把评论放回输入框
                case 2: {
                    ((EditText) findViewById(R.id.activity_comment_comment_edittext)).setText(upload_comment_message);
                    new AlertDialog.Builder(CommentActivity.this).setTitle("错误提示").setIcon(null)
                            .setMessage("评论失败，请检查网络连接")
                            .setPositiveButton("确定", null).show();
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Downloads all comments of the topic and mirrors them into the database. The body is
     * {"message_name": topic}, and the connect and read timeouts are 3000 ms each. An exception, a
     * non-200 status or a body without comment_numbers ends the run without posting a message, so
     * the list keeps the cached rows.
     */
    Runnable request_comment = new Runnable() {
        @Override
        public void run() {
            try {
                String url = "http://service.example/downloadcommentmessagefornew/";

                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Authorization","your token");
                httpPost.addHeader("Content-Type", "application/json");
                httpPost.addHeader("User-Agent", "imgfornote");
                httpPost.addHeader("charset", "UTF-8");
                JSONObject obj = new JSONObject();
                obj.put("message_name", commentTopicName);
                Log.e("sunnn", "obj is " + obj);
                StringEntity se = new StringEntity(obj.toString(), "UTF-8");
                httpPost.setEntity(se);
                HttpClient httpClient = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 3000);
                HttpResponse response = httpClient.execute(httpPost);


                System.out.println("response.getStatusLine().getStatusCode() = " + response.getStatusLine().getStatusCode());
                if (response.getStatusLine().getStatusCode() == 200) {
                    String rev = EntityUtils.toString(response.getEntity());
                    JSONObject obj1 = new JSONObject(rev);
                    Log.e("sunnn", "obj is " + obj1);
                    int comment_length = obj1.getInt("comment_numbers");

                    // Local rows are replaced only when the server reports at least one comment.
                    // If it reports 3, the old rows are deleted and one row per array entry is
                    // written; with 0 the cached rows stay. The loop count comes from the array
                    // length, not from comment_numbers.
                    if (comment_length > 0) {
                        databaseManager.DeleteChatCommentMsg(CommentActivity.this, commentTopicName);
                        JSONArray jsonArray = obj1.getJSONArray("comments_all_message");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject arrayObject = jsonArray.getJSONObject(i);
                            String commenter_username = arrayObject.getString("commenter_name");
                            String commenter_context = arrayObject.getString("comment_context");
                            databaseManager.WriteChatCommentMsg(CommentActivity.this, commentTopicName, commenter_username, commenter_context);
                        }
                    }
                    // Posted for every 200 response, including the zero-comment case, so the list
                    // is reread either way.
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            } catch (ClientProtocolException e1) {
            } catch (IOException e1) {
            } catch (Exception e) {
            }
        }
    };


    /**
     * Sends the new comment as "message_name", "user_name" (read from the database) and
     * "comment_message". A 200 response whose body parses as a JSON object rewrites the local rows
     * and posts 1. Any other status or any exception, including an unparsable body, posts 2.
     */
    Runnable up_comment_msg = new Runnable() {
        @Override
        public void run() {
            try {
                String url = "http://service.example/givecommenttothemessagefornew/";

                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Authorization","your token");
                httpPost.addHeader("Content-Type", "application/json");
                httpPost.addHeader("User-Agent", "imgfornote");
                httpPost.addHeader("charset", "UTF-8");
                JSONObject obj = new JSONObject();
                obj.put("message_name", commentTopicName);
                obj.put("user_name", databaseManager.IsStaffReadUsername(CommentActivity.this));
                obj.put("comment_message", upload_comment_message);

                Log.e("sunnn", "obj is " + obj);
                StringEntity se = new StringEntity(obj.toString(), "UTF-8");
                httpPost.setEntity(se);

                HttpClient httpClient = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 3000);
                HttpResponse response = httpClient.execute(httpPost);


                System.out.println("response.getStatusLine().getStatusCode() = " + response.getStatusLine().getStatusCode());
                if (response.getStatusLine().getStatusCode() == 200) {
                    String rev = EntityUtils.toString(response.getEntity());
                    JSONObject obj1 = new JSONObject(rev);
                    Log.e("sunnn", "obj is " + obj1);

                    // 列表控件正在显示的 myTitleList 只在主线程里改，这里用自己的列表
                    List<User> myTitleList = databaseManager.ReadIntoerChatCommentMessage(CommentActivity.this, commentTopicName);
                    // The new comment goes after the existing rows, so it is written back last:
                    // two stored comments plus this one become three rows in that order. If the
                    // read returned null, this call throws and the failure branch runs.
                    myTitleList.add(new User(databaseManager.IsStaffReadUsername(CommentActivity.this), upload_comment_message));
                    // Deleting before the loop keeps the old rows from being stored twice; between
                    // the delete and the loop the topic has no stored rows.
                    databaseManager.DeleteChatCommentMsg(CommentActivity.this, commentTopicName);

                    for (int i = 0; i < myTitleList.size(); i++) {
                        databaseManager.WriteChatCommentMsg(CommentActivity.this, commentTopicName, myTitleList.get(i).getName(), myTitleList.get(i).getContent());
                    }

                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);

                } else {
                    // A non-200 status is reported the same way as an exception.
                    handler.sendEmptyMessage(2);
                }
            } catch (ClientProtocolException e1) {
                handler.sendEmptyMessage(2);
            } catch (IOException e1) {
                handler.sendEmptyMessage(2);
            } catch (Exception e) {
                handler.sendEmptyMessage(2);
            }
        }
    };

}
