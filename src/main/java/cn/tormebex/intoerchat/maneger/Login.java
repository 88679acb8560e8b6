/*
 * Runs the sign-in screen. It checks the phone number and password the user types, then starts two
 * worker threads at once: one posts the credentials as JSON to a login endpoint, and the other is
 * a 10-second timer. Both threads report back only by sending what codes 0 to 3 to the handler,
 * which runs on the main thread, closes the progress dialog and records the outcome in checkIndex.
 * When the server accepts the credentials, loginOpenIM signs in to the IM SDK, saves the
 * credentials and opens one of two screens depending on the server's user_message_changed flag.
 */
package cn.tormebex.intoerchat.maneger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.database.DatabaseManager;
import cn.tormebex.intoerchat.fragmenttabs.FragmentTabs;
import cn.tormebex.intoerchat.maneger.register.Register;
import cn.tormebex.intoerchat.maneger.revise.Revise;
import cn.tormebex.intoerchat.sample.LoginSampleHelper;
import cn.tormebex.intoerchat.sample.NotificationInitSampleHelper;
import cn.tormebex.intoerchat.sample.UserProfileSampleHelper;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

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

public class Login extends Activity implements View.OnClickListener {

    /**
     * Preference keys that saveLoginInfoToLocal uses to store the user id, the password digest and
     * the app key.
     */
    private final static String PASSWORD = "password";

    private final static String APPKEY = "appkey";

    private final static String USER_ID = "userId";

    /**
     * View references are bound once in onCreate; onClick and the dialog callbacks read or reset
     * these fields.
     */
    private EditText loginEtUsername;
    private EditText loginEtPassword;
    private TextView loginBtnLogin;
    private TextView loginBtnRegister;
    private LoginSampleHelper loginHelper;
    private TextView loginRetrieve;
    /**
     * Snapshots of the input fields taken when Login is tapped; the HTTP thread and loginOpenIM
     * read these rather than the views.
     */
    private String login_username;
    private String login_password;
    /**
     * Created fresh by PleaseWaitting just before the worker threads start, so every handler case
     * can assume it is non-null.
     */
    private ProgressDialog pd;
    /**
     * Set on the HTTP thread when check_result is the string "true"; used there to choose message
     * 0 or 1.
     */
    private boolean checkResult;
    private InputMethodManager manager = null;
    /**
     * Outcome of the current attempt: 0 pending, 1 accepted, 2 rejected credentials, 3 network or
     * server error, 4 timed out; onClick resets it to 0 before each attempt.
     */
    private int checkIndex = 0;//record if login is timeout
    DatabaseManager databasemanager = new DatabaseManager();
    /**
     * Written from the server's user_message_changed field on the HTTP thread and read later in
     * the IM login callback: false opens AddUserMessage, true opens FragmentTabs.
     */
    private boolean message_change_flag = false;

    public final static String AUTO_LOGIN_STATE_ACTION = "com.openim.autoLoginStateActionn";

    /**
     * check login is timeout.
     */
    Runnable delay_runnable = new Runnable() {
        // Sleeps 10000 ms and then sends message 3 only if no handler case has changed checkIndex
        // from 0, so a reply that arrives first stops the timeout alert.
        public void run() {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(checkIndex == 0)
            {
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * Sends the login request off the main thread; every outcome is turned into a handler message,
     * 0 for accepted, 1 for rejected, and 2 for a non-200 status or any exception, including JSON
     * errors.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            try {
                String url = "https://api.example/newuserlogin/";
                final HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Authorization", "your token");
                httpPost.addHeader("Content-Type", "application/json");
                httpPost.addHeader("User-Agent", "imgfornote");
                // The body carries the typed credentials plus the push service device id,
                // mobile_type 0, the device model and the OS release.
                JSONObject obj = new JSONObject();
                Log.e("logintag", "AlibabaSDK.getDeviceId() = " + PushServiceFactory.getCloudPushService().getDeviceId());
                Log.e("logintag", "Product Model: " + android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE);
                obj.put("user_name", login_username);
                obj.put("password", login_password);
                obj.put("mobile_id", PushServiceFactory.getCloudPushService().getDeviceId());
                obj.put("mobile_type", 0);
                obj.put("mobile_name", android.os.Build.MODEL);
                obj.put("mobile_version", android.os.Build.VERSION.RELEASE);

                StringEntity se = new StringEntity(obj.toString());
                httpPost.setEntity(se);
                HttpClient httpClient = new DefaultHttpClient();
                // The connect and read timeouts are 3000 ms each, well inside the 10000 ms timer,
                // so an unreachable server usually produces message 2 before message 3.
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 3000);
                HttpResponse response = httpClient.execute(httpPost);
                //  If the response state code is 200ok, then store the result
                if (response.getStatusLine().getStatusCode() == 200) {
                    String rev = EntityUtils.toString(response.getEntity());
                    // The reply must be a JSON object whose check_result is a string; getString
                    // throws if it is missing, and that ends in message 2.
                    JSONObject obj1 = new JSONObject(rev);
                    Log.e("logintag", "obj = " + obj1);
                    String result = obj1.getString("check_result");
                    checkResult = result.equals("true");
                    if(checkResult)
                    {
                        // Read only for accepted logins; the same value is also persisted under
                        // "isRevise" through DatabaseManager.
                        message_change_flag = obj1.getBoolean("user_message_changed");
                        databasemanager.WriteUserFlagMessage(Login.this, "isRevise",message_change_flag);
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                    else
                    {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
                else {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            } catch (ClientProtocolException e) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            } catch (IOException e) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }

        }
    };

    /**
     * A Handler built without a Looper binds to the thread that constructs the Activity, the main
     * thread, so these cases may safely show dialogs and start the IM login.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Message 0 is dropped when checkIndex is already 4, so a server reply that
                // arrives after the timeout alert does not go on to sign in.
                case 0:
                {
                    // 已提示登录超时的这次登录不再继续
                    if(checkIndex == 4)
                        break;
                    if(pd.isShowing())
                        pd.cancel();
                    checkIndex = 1;
                    loginOpenIM();
                    break;
                }
                case 1:
                {
                    if(pd.isShowing())
                        pd.cancel();
                    checkIndex = 2;
                    ErrorOflogin();
                    break;
                }
                case 2:
                {
                    if(pd.isShowing())
                        pd.cancel();
                    checkIndex = 3;
                    ErrorOfInternet();
                    break;
                }
                // Timeout: marks the attempt as 4 so that a later message 0 is ignored; the
                // fall-through into default does nothing more.
                case 3:
                {
                    if(pd.isShowing())
                        pd.cancel();
                    checkIndex = 4;
                    ErrorOfTimer();
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intoer_login);

        loginHelper = LoginSampleHelper.getInstance();
        // find the component
        loginBtnLogin = (TextView) findViewById(R.id.login);
        loginBtnLogin.setOnClickListener(this);

        loginBtnRegister = (TextView) findViewById(R.id.annoylogin);
        loginBtnRegister.setOnClickListener(this);

        loginRetrieve = (TextView) findViewById(R.id.retrieve_password);
        loginRetrieve.setOnClickListener(this);

        loginEtUsername = (EditText) findViewById(R.id.account);
        loginEtPassword = (EditText) findViewById(R.id.password);

        // Pre-fills the last stored username when DatabaseManager returns one and moves focus to
        // the password, otherwise focuses the username.
        String readuserName = databasemanager.IsStaffReadUsername(Login.this);

        if(readuserName != null)
        {
            loginEtUsername.setText(readuserName);
            loginEtPassword.requestFocus();
        }
        else
        {
            loginEtUsername.requestFocus();
        }

        manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
    }

    /**
     * click event handler
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // Checks run in order: empty username, then length not exactly 11 characters, then
                // empty password. For example, "1380013800" has 10 characters, gets the second
                // alert and clears the field.
                login_username = loginEtUsername.getText().toString();
                login_password = loginEtPassword.getText().toString();
                // getText().toString() does not return null, so in practice only the length test
                // decides this branch.
                if(login_username==null||login_username.length()==0){
                    new  AlertDialog.Builder(this)
                            .setIcon(null)
                            .setMessage("手机号不能为空")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int i) {
                                    loginEtUsername.setText("");
                                    loginEtUsername.requestFocus();
                                }
                            })
                            .show();
                }
                else if(login_username!=null&&login_username.length()!=11){
                    new  AlertDialog.Builder(this)
                            .setIcon(null)
                            .setMessage("请输入正确的手机号")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int i) {
                                    loginEtUsername.setText("");
                                    loginEtUsername.requestFocus();
                                }
                            })
                            .show();
                }
                else if(TextUtils.isEmpty(login_password))
                {
                    new  AlertDialog.Builder(this)
                            .setIcon(null)
                            .setMessage("密码不能为空")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int i) {
                                    loginEtPassword.setText("");
                                    loginEtPassword.requestFocus();
                                }
                            })
                            .show();
                }
                else
                {
                    // The dialog has to exist before either thread can post a message, and
                    // checkIndex is reset so the timer of this attempt can fire.
                    PleaseWaitting();
                    checkIndex = 0;
                    Thread delay = new Thread(delay_runnable);
                    delay.start();
                    Thread login = new Thread(runnable);
                    login.start();
                }
                break;

            // The annoylogin view opens the Register screen rather than logging in anonymously.
            case R.id.annoylogin:
                Intent intent=new Intent();
                intent.setClass(this, Register.class);
                startActivity(intent);
                break;

            case R.id.retrieve_password:
                Intent intent1=new Intent();
                intent1.setClass(this, Revise.class);
                startActivity(intent1);
                break;

            default:
                break;
        }
    }

    /**
     * please waitting in progress dialogue
     */
    public void PleaseWaitting(){
        // A new dialog is made for each attempt, and the handler cancels whichever one is current.
        pd = new ProgressDialog(Login.this);
        pd.setTitle("loading");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("登录中，请稍等......");
        pd.show();
    }

    /**
     * Shown for message 3; confirming clears the password and refocuses it for a retry.
     * ErrorOflogin and ErrorOfInternet below follow the same pattern for messages 1 and 2.
     */
    public void ErrorOfTimer()
    {
        System.out.println("Login");
        new  AlertDialog.Builder(Login.this)
                .setIcon(null)
                .setMessage("登陆超时，请检查网络连接")
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int i) {
                        loginEtPassword.setText("");
                        loginEtPassword.requestFocus();
                    }
                })
                .show();
    }

    public void ErrorOflogin()
    {
        System.out.println("Login");
        new  AlertDialog.Builder(Login.this)
                .setIcon(null)
                .setMessage("用户名或密码错误")
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int i) {
                        loginEtPassword.setText("");
                        loginEtPassword.requestFocus();
                    }
                })
                .show();

    }

    /**
     * Also shown from the IM SDK onError callback, so it can appear after the progress dialog is
     * already gone.
     */
    public void ErrorOfInternet()
    {
        new  AlertDialog.Builder(Login.this)
                .setIcon(null)
                .setMessage("网络连接错误，请检查手机网络")
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int i) {
                        loginEtPassword.setText("");
                        loginEtPassword.requestFocus();
                    }
                })
                .show();
    }

    //Hide the soft keyboard when the screen is touched
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An Activity receives touches only where no view consumes them, so tapping empty space on
        // ACTION_DOWN hides the keyboard of the focused view, provided that view has a window
        // token.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (Login.this.getCurrentFocus() != null)
            {
                if (Login.this.getCurrentFocus().getWindowToken() != null)
                {
                    manager.hideSoftInputFromWindow(Login.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Called from handler case 0 after the server accepts. When YWChannel reports no network, the
     * method returns silently and the dialog is already closed.
     */
    public void loginOpenIM()
    {
        if(!YWChannel.getInstance().getNetWorkState().isNetWorkNull())
        {
            // The IM kit and its profile and notification callbacks are set up with the user id
            // before login_Sample is called.
            init(login_username,"YOUR_APP_KEY");
            loginHelper.login_Sample(login_username, login_password, "YOUR_APP_KEY", new IWxCallback() {
                @Override
                public void onSuccess(Object... arg0) {
                    // Stores the user id, a password digest from DatabaseManager.PasswordDigest
                    // and the app key in IM preferences, then writes the account and device id
                    // through DatabaseManager.
                    saveLoginInfoToLocal(login_username, login_password, "YOUR_APP_KEY");// save the login information
                    databasemanager.WriteDatabaseUser(Login.this, login_username, login_password, PushServiceFactory.getCloudPushService().getDeviceId(), "YOUR_APP_KEY");
                    loginBtnLogin.setClickable(true);
                    databasemanager.IsActiveReadUserReviseFlag(Login.this, "isRevise");

                    // The value comes from the HTTP reply of this same attempt, which set it
                    // before sending message 0.
                    if(!message_change_flag)
                    {
                        Intent intent = new Intent(Login.this, AddUserMessage.class);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(Login.this, FragmentTabs.class);
                        startActivity(intent);
                    }
                }

                @Override
                public void onProgress(int arg0) {

                }

                @Override
                public void onError(int errCode, String description) {
                    //If the login failed, must make the login button clickable
                    if(errCode != 1){
                        loginBtnLogin.setClickable(true);
                        ErrorOfInternet();
                    }
                }
            });
        }
    }

    /**
     * init OpenIM
     * @param appKey appKey
     */
    private void init(String userid, String appKey) {
        //Initialize the IMKit
        LoginSampleHelper.getInstance().initIMKit(userid, appKey);
        // Set the user profile provider
        UserProfileSampleHelper.initProfileCallback();
        // Set the Notification provider
        NotificationInitSampleHelper.init();
    }

    /**
     * save the login information
     */
    private void saveLoginInfoToLocal(String userid, String pwd, String appKey) {
        // Keys come from the USER_ID, PASSWORD and APPKEY constants; the raw password is not
        // stored here, only its digest.
        IMPrefsTools.setStringPrefs(this, USER_ID, userid);
        IMPrefsTools.setStringPrefs(this, PASSWORD, DatabaseManager.PasswordDigest(userid, pwd));
        IMPrefsTools.setStringPrefs(this, APPKEY, appKey);
    }

    @Override
    protected void  onResume() {
        super.onResume();

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the whole task to the background instead of finishing this screen, so the
        // login state and fields stay as they were when the user returns.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
