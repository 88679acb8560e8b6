/*
 * The submit button checks the form on the main thread, then runs the request on a new thread and
 * hands the outcome back to the main thread as a Handler message code. The three protected fields
 * hold the title, endpoint and refusal text, which Revise replaces in its constructor so that the
 * same flow serves password changes. register_username and register_password are written in
 * onClick and read later by both the worker and the handler, so both always see the last submitted
 * values.
 */
package cn.tormebex.intoerchat.maneger.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.database.DatabaseManager;
import cn.tormebex.intoerchat.maneger.Login;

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

/**
 * Registers a phone number with its password. The number is checked as Login checks it, posted on
 * a worker thread, and the answer comes back through the handler: 0 accepted, 1 refused by the
 * server, 2 network error. An accepted number is stored and Login opens again showing it.
 */
public class Register extends Activity implements View.OnClickListener {

    /**
     * These are assigned before any subclass constructor body and before onCreate, so a subclass's
     * values are the ones shown and posted.
     */
    protected String titleText = "注册";
    protected String url = "https://api.example/newuserregister/";
    protected String refusedMessage = "该手机号已注册";

    private EditText registerEtUsername;
    private EditText registerEtPassword;
    private String register_username;
    private String register_password;
    DatabaseManager databasemanager = new DatabaseManager();

    /**
     * Runs on the thread started in onClick. The code starts at 2, so any status other than 200
     * counts as a network error. With status 200, the JSON body's check_result decides: the string
     * "true" gives 0 and anything else gives 1.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            try {
                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Authorization", "your token");
                httpPost.addHeader("Content-Type", "application/json");
                httpPost.addHeader("User-Agent", "imgfornote");
                JSONObject obj = new JSONObject();
                obj.put("user_name", register_username);
                obj.put("password", register_password);
                StringEntity se = new StringEntity(obj.toString(), "UTF-8");
                httpPost.setEntity(se);
                HttpClient httpClient = new DefaultHttpClient();
                // Both the connect and the read timeout are 3000 ms; reaching either throws an
                // IOException, which is reported as code 2.
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 3000);
                HttpResponse response = httpClient.execute(httpPost);
                Message message = new Message();
                message.what = 2;
                if (response.getStatusLine().getStatusCode() == 200) {
                    JSONObject obj1 = new JSONObject(EntityUtils.toString(response.getEntity()));
                    message.what = obj1.getString("check_result").equals("true") ? 0 : 1;
                }
                // The handler was created with the activity on the main thread, so handleMessage
                // runs there and may touch views and start activities.
                handler.sendMessage(message);
            } catch (ClientProtocolException e) {
                handler.sendEmptyMessage(2);
            } catch (IOException e) {
                handler.sendEmptyMessage(2);
            } catch (Exception e) {
                // Catches JSON building or parsing failures, including a missing check_result, so
                // every path of the worker still sends code 2.
                handler.sendEmptyMessage(2);
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The number and password are stored locally before Login opens; finish
                    // removes this form so that back does not return to it.
                    databasemanager.RegisterWriteDatabaseUser(Register.this, register_username, register_password);
                    Intent intent = new Intent();
                    intent.setClass(Register.this, Login.class);
                    startActivity(intent);
                    Register.this.finish();
                    break;
                case 1:
                    // The refusal text depends on the subclass: registering refuses a known
                    // number, while Revise refuses an unknown one.
                    showMessage(refusedMessage);
                    break;
                case 2:
                    showMessage("网络连接错误，请检查手机网络");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intoer_register);

        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(Color.parseColor("#e97b26"));
        TextView titleView = (TextView) findViewById(R.id.title_self_title);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(titleText);
        TextView leftButton = (TextView) findViewById(R.id.left_button);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.demo_common_back_btn_white, 0, 0, 0);
        leftButton.setTextColor(Color.WHITE);
        leftButton.setText("返回");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Register.this.finish();
            }
        });
        findViewById(R.id.right_button).setVisibility(View.GONE);

        registerEtUsername = (EditText) findViewById(R.id.register_account);
        registerEtPassword = (EditText) findViewById(R.id.register_password);
        findViewById(R.id.register_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        register_username = registerEtUsername.getText().toString();
        register_password = registerEtPassword.getText().toString();
        // The checks run in this order and only the first failure is shown. For example, a
        // 10-character number with an empty password reports the number, not the password.
        if (register_username.length() == 0) {
            showMessage("手机号不能为空");
        } else if (register_username.length() != 11) {
            showMessage("请输入正确的手机号");
        } else if (TextUtils.isEmpty(register_password)) {
            showMessage("密码不能为空");
        } else {
            // Each valid tap starts a new thread, which reads the two fields just set above.
            Thread register = new Thread(runnable);
            register.start();
        }
    }

    /**
     * A modal alert whose single 确定 button only dismisses it; every validation and server outcome
     * is shown through it.
     */
    private void showMessage(String message) {
        new AlertDialog.Builder(this)
                .setIcon(null)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
