/*
 * Screen where the user enters a topic name and body and submits them to the server in two chained
 * POST requests. onCreate builds the title bar and the fields, and reads the stored user name that
 * is sent as the topic's author. onClick checks both fields and then calls UpLoadTopicMessage,
 * which works on a background thread. That thread posts the topic, and only if the server accepts
 * it does it post the topic's first detail line holding the body. Each outcome becomes a Message
 * code 0, 1 or 2 sent to add_topic_handler, which shows the matching dialog on the main thread.
 */
package cn.tormebex.intoerchat.fragmentcircle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.database.DatabaseManager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AddTopic extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate after the layout is built; onTouchEvent uses it to hide the soft keyboard.
     */
    private InputMethodManager manager = null;

    EditText addTopicName;
    EditText addTopicContent;
    TextView addTopicSubmitBtn;
    /**
     * Copied from the EditTexts in onClick just before the upload starts, so the worker thread
     * reads these plain strings rather than the views.
     */
    String add_topic_name;
    String add_topic_content;
    public DatabaseManager databaseManager = new DatabaseManager();
    /**
     * Author name sent with both upload requests; initWidget sets it from entry 0 of the stored
     * user record, or to a fixed fallback name when that entry is null.
     */
    String add_topic_msg_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intoer_add_topic);

        // Both calls look views up with findViewById, so they must run after setContentView or
        // they would get null views.
        initTitle();
        initWidget();

        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  //软键盘管理

    }

    //添加标题部分
    public void initTitle() {
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        TextView titleView = (TextView) findViewById(R.id.title_self_title);//标题
        TextView leftButton = (TextView) findViewById(R.id.left_button);//返回
        leftButton.setText("返回");
        leftButton.setTextColor(Color.parseColor("#ffffff"));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleBar.setBackgroundColor(Color.parseColor("#e97b26"));
        titleView.setTextColor(Color.WHITE);
        titleView.setText("话题");
        titleBar.setVisibility(View.VISIBLE);

    }

    public void initWidget() {
        addTopicName = (EditText) findViewById(R.id.intoer_add_topic_title);
        addTopicContent = (EditText) findViewById(R.id.intoer_add_topic_msg);
        addTopicSubmitBtn = (TextView) findViewById(R.id.intoer_add_topic_button);
        addTopicSubmitBtn.setOnClickListener(this);

        // Only entry 0 of the returned array is used here.
        String[] sUserMessage = databaseManager.ReadIntoerChatUserStringMessage(this);
        if (sUserMessage[0] != null) {
            add_topic_msg_title = sUserMessage[0];
        } else {
            add_topic_msg_title = "ExampleUser";
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.intoer_add_topic_button: {
                add_topic_name = addTopicName.getText().toString();
                add_topic_content = addTopicContent.getText().toString();
                // An empty name and a name over 20 characters show the same dialog. For example, a
                // 21-character name is rejected, and break leaves the switch so no upload starts.
                if (add_topic_name == null || add_topic_name.length() <= 0 || add_topic_name.length() > 20) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddTopic.this)
                            .setTitle("提示")
                            .setIcon(null)
                            .setMessage("话题名称不能大于20个字")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Tapping OK puts the cursor back in the name field so the
                                    // user can correct it.
                                    addTopicName.requestFocus();
                                }
                            });
                    builder.show();

                    break;
                }

                // Only an empty body is rejected; there is no trim, so a body of spaces passes.
                if (add_topic_content == null || add_topic_content.length() <= 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddTopic.this)
                            .setTitle("提示")
                            .setIcon(null)
                            .setMessage("话题内容不能为空")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    addTopicContent.requestFocus();
                                }
                            });
                    builder.show();
                    break;
                }

                // Both checks passed. The upload runs on its own thread because Android forbids
                // network calls on the main thread.
                UpLoadTopicMessage();
                break;
            }
        }
    }

    /**
     * Returns at once; the result arrives later through add_topic_handler. Each call starts a new
     * thread, so two quick taps on submit send two uploads.
     */
    public void UpLoadTopicMessage() {
        Thread uploadTopic = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // First request registers the topic with its name, author and message_index 2,
                    // the tab number that CircleFragment uses for its third, topic tab.
                    String url = "http://server.example/addmessage/";
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.addHeader("Authorization", "your token");
                    httpPost.addHeader("Content-Type", "application/json");
                    httpPost.addHeader("User-Agent", "imgfornote");
                    httpPost.addHeader("charset", "UTF-8");
                    JSONObject obj = new JSONObject();
                    obj.put("message_name", add_topic_name);
                    obj.put("message_title", add_topic_msg_title);
                    obj.put("message_index", 2);
                    StringEntity se = new StringEntity(obj.toString(), "UTF-8");   //设置字符，防止乱码
                    httpPost.setEntity(se);
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);   //http访问超时时间设置为3s
                    // The read timeout also bounds the wait for data after connecting; a timeout
                    // throws an IOException that ends as code 2.
                    HttpConnectionParams.setSoTimeout(httpClient.getParams(), 3000);
                    HttpResponse response = httpClient.execute(httpPost);
                    // A non-200 status is reported like a network error (code 2), not as a
                    // refusal.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String rev = EntityUtils.toString(response.getEntity());
                        JSONObject obj1 = new JSONObject(rev);
                        Log.e("AddTopic", "obj000 is " + obj1);
                        // getBoolean throws if the key is missing or not a boolean, and that lands
                        // in the last catch as code 2.
                        boolean checkResult = obj1.getBoolean("add_result");   //话题是否添加成功
                        if (checkResult) {
                            url = "http://server.example/addmessagedetailcontent/";
                            HttpPost httpPost1 = new HttpPost(url);
                            httpPost1.addHeader("Authorization", "your token");
                            httpPost1.addHeader("Content-Type", "application/json");
                            httpPost1.addHeader("User-Agent", "imgfornote");
                            httpPost1.addHeader("charset", "UTF-8");
                            JSONObject obj2 = new JSONObject();
                            obj2.put("message_name", add_topic_name);
                            obj2.put("message_detail_line", 1);
                            // The introduction field carries the author name, the same value sent
                            // as message_title in the first request.
                            obj2.put("message_detail_introduction", add_topic_msg_title);
                            obj2.put("message_detail_content", add_topic_content);
                            obj2.put("message_detail_number", 0);
                            obj2.put("message_detail_type", 0);
                            StringEntity se1 = new StringEntity(obj2.toString(), "UTF-8");   //设置字符，防止乱码
                            httpPost1.setEntity(se1);
                            HttpClient httpClient1 = new DefaultHttpClient();
                            HttpConnectionParams.setConnectionTimeout(httpClient1.getParams(), 3000);   //http访问超时时间设置为3s
                            HttpConnectionParams.setSoTimeout(httpClient1.getParams(), 3000);
                            response = httpClient1.execute(httpPost1);
                            if (response.getStatusLine().getStatusCode() == 200) {
                                rev = EntityUtils.toString(response.getEntity());
                                JSONObject obj3 = new JSONObject(rev);
                                Log.e("AddTopic", "obj1111111 is " + obj3);
                                // Read as a string and compared to "true"; org.json turns a JSON
                                // boolean true into "true", so a boolean or a string reply both
                                // succeed.
                                String result = obj3.getString("add_result");
                                if (result.equals("true")) {
                                    Message message = new Message();
                                    message.what = 0;
                                    add_topic_handler.sendMessage(message);
                                } else {
                                    // A refused second request reports code 1, the same failure
                                    // dialog as a refused first request.
                                    Message message = new Message();
                                    message.what = 1;
                                    add_topic_handler.sendMessage(message);
                                }
                            } else {
                                Message message = new Message();
                                message.what = 2;
                                add_topic_handler.sendMessage(message);
                            }
                        } else {
                            // The server refused the topic itself, so the plain failure dialog is
                            // shown, with no network hint.
                            Message message = new Message();
                            message.what = 1;
                            add_topic_handler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 2;
                        add_topic_handler.sendMessage(message);
                    }
                } catch (ClientProtocolException e) {
                    // Each exception type, JSON parse errors included, maps to code 2, the dialog
                    // that asks the user to check the network.
                    Message message = new Message();
                    message.what = 2;
                    add_topic_handler.sendMessage(message);
                } catch (IOException e) {
                    Message message = new Message();
                    message.what = 2;
                    add_topic_handler.sendMessage(message);
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = 2;
                    add_topic_handler.sendMessage(message);
                }
            }
        });
        uploadTopic.start();
    }

    /**
     * Created during construction on the main thread, so it is bound to the main looper and
     * handleMessage runs where dialogs may be shown.
     */
    private Handler add_topic_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 用户已经离开这个界面，结果不再显示
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Success: OK closes this screen. CircleFragment's onResume then starts a new
                    // download, so the list refreshes.
                    AlertDialog.Builder builder0 = new AlertDialog.Builder(AddTopic.this)
                            .setTitle("提示")
                            .setIcon(null)
                            .setMessage("话题提交成功")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    builder0.show();
                    break;
                case 1:
                    // Failure: the dialog only closes and the fields keep their text, so the user
                    // can submit again.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(AddTopic.this)
                            .setTitle("提示")
                            .setIcon(null)
                            .setMessage("话题提交失败")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    builder1.show();
                    break;
                case 2:
                    // Code 2 covers non-200 replies and every exception on the worker thread.
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(AddTopic.this)
                            .setTitle("提示")
                            .setIcon(null)
                            .setMessage("话题提交失败，请检查手机网络是否正常")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    builder2.show();
                    break;
            }
        }
    };

    @Override
    //点击其他地方，软键盘消失
    public boolean onTouchEvent(MotionEvent event) {
        // An Activity's onTouchEvent gets only touches that no view consumed, so a tap on an empty
        // area hides the keyboard, while taps on the fields do not reach here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null) {
                // The focused view may not be attached to a window yet; without a token,
                // hideSoftInputFromWindow has nothing to act on.
                if (getCurrentFocus().getWindowToken() != null) {
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
