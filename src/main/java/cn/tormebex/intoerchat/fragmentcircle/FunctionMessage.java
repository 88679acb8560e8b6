/*
 * Shows one message page in a WebView and lets the user like it, dislike it or open its comments.
 * The page URL, the message name and the title text come from the "wx_url", "message_name" and
 * "title_name" extras. A like or dislike tap stores the matching endpoint in uoload_url and starts
 * upload_msg on a new thread, which posts the user name and message name there. The icons change
 * only when the user confirms the dialog. The comment button opens CommentActivity with the same
 * message name.
 */
package cn.tormebex.intoerchat.fragmentcircle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class FunctionMessage extends Activity {

    /**
     * Page loaded into the WebView; null if the extra is missing.
     */
    String m_message_url;
    String m_message_title;
    DatabaseManager databaseManager = new DatabaseManager();
    ImageView likeImageview;
    TextView likeTextView;
    ImageView unlikeImageview;
    TextView unlikeTextView;
    /**
     * Endpoint for the next vote. The like or dislike handler sets it just before
     * uploadLikeMessage starts the thread that reads it; it stays null until the first tap.
     */
    String uoload_url = null;
    /**
     * Key of the message on the server; it is sent with each vote and passed on to the comment
     * screen.
     */
    String m_message_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intoer_circle_detail_msg);

        Intent intent = getIntent();
        m_message_url = intent.getStringExtra("wx_url");
        m_message_name = intent.getStringExtra("message_name");
        m_message_title = intent.getStringExtra("title_name");

        // The WebView setup is limited to API 16 and later; on older devices no page is loaded and
        // only the title bar and buttons are set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            initWebView();
        }

        initTitle();

        initBottomItem();
    }


    /**
     * Configures the WebView and loads m_message_url. JavaScript, DOM storage and the application
     * cache are on, and zoom is off. The wide viewport and overview mode lay the page out at its
     * own width and scale it to fit the screen.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void initWebView() {
        WebView webView = (WebView) findViewById(R.id.circle_detail_msg_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(false);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setAppCacheEnabled(true);
        String appCacheDir = "sdcard/intoer";
        webSettings.setAppCachePath(appCacheDir);
        // Cache limit in bytes: 1024 * 200 = 204800.
        webSettings.setAppCacheMaxSize(1024 * 200);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl(m_message_url);
        // Every link is loaded into this same WebView, and returning true tells the WebView the
        // navigation has been handled here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }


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
                FunctionMessage.this.finish();
            }
        });
        titleBar.setBackgroundColor(Color.parseColor("#e97b26"));
        titleView.setTextColor(Color.WHITE);
        // The title text comes from the "title_name" extra; FunctionHistory sends the function
        // label.
        titleView.setText(m_message_title);
        TextView rightButton = (TextView) findViewById(R.id.right_button);
        rightButton.setVisibility(View.GONE);
    }


    /**
     * Wires the three bottom buttons. The like and dislike image and text views are fields because
     * each dialog's OK handler restyles both pairs; both pairs are looked up here, before any
     * click can arrive.
     */
    public void initBottomItem() {

        LinearLayout likeLinearLayout = (LinearLayout) findViewById(R.id.buttom_circle_message_item_linearlayout01);
        likeImageview = (ImageView) findViewById(R.id.buttom_circle_message_item_imageView01);
        likeTextView = (TextView) findViewById(R.id.buttom_circle_message_item_textView01);
        likeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the upload starts so upload_msg posts to the like endpoint. The
                // upload begins at once, whatever happens to the dialog; the pressed style appears
                // only after the user taps OK.
                uoload_url = "http://service.example/giveliketothemessage/";
                AlertDialog.Builder builder = new AlertDialog.Builder(FunctionMessage.this).setTitle("提示").setIcon(null)
                        .setMessage("你已经赞过了")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                likeImageview.setImageResource(R.drawable.like_presses);
                                // The chosen side gets the highlight colour and the other side is
                                // reset, so only one vote looks selected.
                                likeTextView.setTextColor(0xffeb6100);
                                unlikeImageview.setImageResource(R.drawable.unlike_normal);
                                unlikeTextView.setTextColor(0xff818181);
                            }
                        });
                builder.show();
                uploadLikeMessage();
            }
        });

        LinearLayout unlikeLinearLayout = (LinearLayout) findViewById(R.id.buttom_circle_message_item_linearlayout02);
        unlikeImageview = (ImageView) findViewById(R.id.buttom_circle_message_item_imageView02);
        unlikeTextView = (TextView) findViewById(R.id.buttom_circle_message_item_textView02);
        unlikeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the like button, but with the dislike endpoint and the opposite
                // styling.
                uoload_url = "http://service.example/giveunliketothemessage/";
                AlertDialog.Builder builder = new AlertDialog.Builder(FunctionMessage.this).setTitle("提示").setIcon(null)
                        .setMessage("你已经踩过了")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                unlikeImageview.setImageResource(R.drawable.unlike_presses);
                                unlikeTextView.setTextColor(0xffeb6100);
                                likeImageview.setImageResource(R.drawable.like_normal);
                                likeTextView.setTextColor(0xff818181);
                            }
                        });
                builder.show();
                uploadLikeMessage();
            }
        });

        LinearLayout contentLinearLayout = (LinearLayout) findViewById(R.id.buttom_circle_message_item_linearlayout03);
        contentLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FunctionMessage.this, CommentActivity.class);
                // The comment screen keys its list and its requests on this name.
                intent.putExtra("message_name", m_message_name);
                FunctionMessage.this.startActivity(intent);
            }
        });
    }


    /**
     * Posts "user_name" and "message_name" to whatever uoload_url holds when the thread runs, with
     * 3000 ms connect and read timeouts. The reply is parsed but not used. An exception ends the
     * run without telling the user, and the icons stay as chosen.
     */
    Runnable upload_msg = new Runnable() {
        @Override
        public void run() {
            try {
                HttpPost httpPost = new HttpPost(uoload_url);
                httpPost.addHeader("Authorization","your token");
                httpPost.addHeader("Content-Type", "application/json");
                httpPost.addHeader("User-Agent", "imgfornote");
                httpPost.addHeader("charset", "UTF-8");
                JSONObject obj = new JSONObject();
                obj.put("user_name", databaseManager.IsStaffReadUsername(FunctionMessage.this));
                obj.put("message_name", m_message_name);
                StringEntity se = new StringEntity(obj.toString(), "UTF-8");
                httpPost.setEntity(se);

                HttpClient httpClient = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 3000);
                HttpResponse response = httpClient.execute(httpPost);


                System.out.println("response.getStatusLine().getStatusCode() = " + response.getStatusLine().getStatusCode());

                if (response.getStatusLine().getStatusCode() == 200) {
                    String rev = EntityUtils.toString(response.getEntity());
                    new JSONObject(rev);
                }
            } catch (ClientProtocolException e1) {
            } catch (IOException e1) {
            } catch (Exception e) {
            }
        }
    };


    /**
     * Each call starts a new thread, so two quick taps send two requests, each to the endpoint the
     * field holds when that thread reads it.
     */
    public void uploadLikeMessage() {
        Thread uploadMsg = new Thread(upload_msg);
        uploadMsg.start();
    }
}
