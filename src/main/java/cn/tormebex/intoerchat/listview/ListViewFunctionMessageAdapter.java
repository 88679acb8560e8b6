/*
 * Fills a list with two kinds of row built from User items: position 0 becomes a WebView that
 * loads the item's content as a URL and records the item's name, and position 1 becomes a bar with
 * like, unlike and comment areas. The like and unlike handlers store a target address in
 * uoload_url, show a dialog and call uploadLikeMessage. That method runs upload_msg on a new
 * thread, which POSTs the recorded name and the stored user name as JSON. Row 1 and the upload
 * both read m_message_name, so they depend on row 0 having been bound first.
 */
package cn.tormebex.intoerchat.listview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.database.DatabaseManager;
import cn.tormebex.intoerchat.fragmentcircle.CommentActivity;

import java.io.IOException;
import java.util.List;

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
 * getView inflates a new layout on every call instead of recycling convertView, so the lint
 * ViewHolder warning is suppressed.
 */
@SuppressLint("ViewHolder")
public class ListViewFunctionMessageAdapter extends ArrayAdapter<User>
{
    private int resourceId;
    /**
     * Views of the row-1 bar are kept as fields so each dialog callback can update both the like
     * and the unlike views; every rebuild of row 1 replaces them with the newest row's views.
     */
    TextView likeTextView, unlikeTextView;
    ImageView likeImageview, unlikeImageview;
    /**
     * Used from the click handlers to build dialogs and to start CommentActivity.
     */
    public Context context;

    /**
     * Written by the like or unlike tap just before uploadLikeMessage, and read later by the
     * worker thread when it builds its request.
     */
    public String uoload_url;

    /**
     * Supplies the stored user name that each upload sends as user_name.
     */
    public DatabaseManager databaseManager = new DatabaseManager();

    /**
     * The resource id goes to ArrayAdapter and is also kept; objects is the list that getItem
     * reads from.
     */
    public ListViewFunctionMessageAdapter(Context context, int textViewResourceId, List<User> objects)
    {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.context = context;
    }

    /**
     * Picks the row by position alone: 0 gives the web-content row, 1 gives the
     * like/unlike/comment bar, and any other position leaves view null. The API annotations cover
     * WebSettings calls such as setMediaPlaybackRequiresUserGesture, which needs API 17.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = null;
        User user = getItem(position);

        if (0 == position)
        {
            view = LayoutInflater.from(getContext()).inflate(R.layout.listview_company_msg_item, null);
            WebView webView = (WebView) view.findViewById(R.id.company_msg_listview_item);

            WebSettings webSettings = webView.getSettings();
            // JavaScript is on and may open windows by itself; file access is allowed, but pages
            // loaded from file URLs cannot reach other files or origins.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);

            webSettings.setSupportZoom(false);

            // A wide viewport together with overview mode scales the page to fit the WebView
            // width.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setLoadWithOverviewMode(true);

            webSettings.setMediaPlaybackRequiresUserGesture(true);

            webSettings.setAppCacheEnabled(true);
            String appCachePath = "sdcard/intoer";
            webSettings.setAppCachePath(appCachePath);
            // 200 * 1024 = 204800 bytes, the size cap for the application cache kept under
            // appCachePath.
            long cacheSize = 200 * 1024;
            webSettings.setAppCacheMaxSize(cacheSize);

            webSettings.setDomStorageEnabled(true);

            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);

            // The item's content string is loaded as the page address, so the item at position 0
            // must carry its URL in content.
            webView.loadUrl(user.getContent());

            // Loading the link in this same view and returning true keeps navigation inside the
            // WebView instead of passing it to another app.
            webView.setWebViewClient(new WebViewClient()
            {
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    view.loadUrl(url);

                    return true;
                }
            });

            // Captures the row-0 item's name for the comment screen and the upload body; it
            // changes whenever row 0 is bound again.
            this.m_message_name = user.getName();
        }
        else if (1 == position)
        {
            view = LayoutInflater.from(getContext()).inflate(R.layout.buttom_circle_message_item, null);
            LinearLayout likeLinearLayout = (LinearLayout) view.findViewById(R.id.buttom_circle_message_item_linearlayout01);
            likeImageview = (ImageView) view.findViewById(R.id.buttom_circle_message_item_imageView01);
            likeTextView = (TextView) view.findViewById(R.id.buttom_circle_message_item_textView01);
            // show() does not block, so uploadLikeMessage starts right away, whether or not the
            // dialog is confirmed; only the confirm button changes the icons.
            likeLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    uoload_url = "http://api.example/giveliketothemessage/";

                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setIcon(null)
                            .setMessage("你已经赞过了")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    likeImageview.setImageResource(R.drawable.like_presses);
                                    // Opaque ARGB colors mark the active choice and reset the
                                    // other one.
                                    likeTextView.setTextColor(0xffeb6100);

                                    // The unlike views are assigned later in this same getView
                                    // call, before any tap can arrive, so they are set when this
                                    // callback runs.
                                    unlikeImageview.setImageResource(R.drawable.unlike_normal);
                                    unlikeTextView.setTextColor(0xff818181);
                                }
                            })
                            .show();

                    uploadLikeMessage();
                }
            });

            LinearLayout unlikeLinearLayout = (LinearLayout) view.findViewById(R.id.buttom_circle_message_item_linearlayout02);
            unlikeImageview = (ImageView) view.findViewById(R.id.buttom_circle_message_item_imageView02);
            unlikeTextView = (TextView) view.findViewById(R.id.buttom_circle_message_item_textView02);
            // Mirrors the like handler, with its own endpoint and the two icons' roles swapped.
            unlikeLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    uoload_url = "http://api.example/giveunliketothemessage/";

                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setIcon(null)
                            .setMessage("你已经踩过了")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    unlikeImageview.setImageResource(R.drawable.unlike_presses);
                                    unlikeTextView.setTextColor(0xffeb6100);

                                    likeImageview.setImageResource(R.drawable.like_normal);
                                    likeTextView.setTextColor(0xff818181);
                                }
                            })
                            .show();

                    uploadLikeMessage();
                }
            });

            LinearLayout contentLinearLayout = (LinearLayout) view.findViewById(R.id.buttom_circle_message_item_linearlayout03);
            // Starts CommentActivity with the name captured from row 0 under the extra key
            // message_name; if row 0 was never bound, that extra is null.
            contentLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    intent.setClass(context, CommentActivity.class);
                    intent.putExtra("message_name", m_message_name);
                    context.startActivity(intent);
                }
            });
        }

        return view;
    }

    /**
     * Set by getView on the UI thread and read by upload_msg on its worker thread.
     */
    public String m_message_name;
    /**
     * One Runnable is shared by every upload thread; it reads uoload_url and m_message_name when
     * it runs, not when its thread is created.
     */
    Runnable upload_msg = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                HttpPost httpPost = new HttpPost(uoload_url);
                httpPost.addHeader("Authorization", "your token");
                httpPost.addHeader("Content-Type", "application/json");
                httpPost.addHeader("User-Agent", "imgfornote");
                httpPost.addHeader("charset", "UTF-8");

                // The body is a JSON object with user_name and message_name, encoded as UTF-8.
                JSONObject obj = new JSONObject();
                obj.put("user_name", databaseManager.IsStaffReadUsername(context));
                obj.put("message_name", m_message_name);

                StringEntity se = new StringEntity(obj.toString(),"UTF-8");
                httpPost.setEntity(se);

                HttpClient httpClient = new DefaultHttpClient();

                // 3000 ms limits on connecting and on waiting between data packets, so a silent
                // server ends the call after about three seconds.
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 3000);
                HttpResponse response = httpClient.execute(httpPost);

                Log.e("adapter_log", "response.getStatusLine().getStatusCode() = " + response.getStatusLine().getStatusCode());

                // Only a 200 reply has its body read and parsed as JSON, which is then logged; any
                // other status is logged by its code alone.
                if (response.getStatusLine().getStatusCode() == 200)
                {
                    String rev = EntityUtils.toString(response.getEntity());
                    JSONObject obj1 = new JSONObject(rev);

                    Log.e("adapter_log", "obj = " + obj1);

                }
            }
            catch (ClientProtocolException e)
            {
            }
            catch (IOException e)
            {
            }
            catch (Exception e)
            {
            }
        }
    };

    /**
     * Each call starts a separate thread so the request stays off the UI thread; nothing joins or
     * cancels it.
     */
    public void uploadLikeMessage()
    {
        Thread uploadMsg = new Thread(upload_msg);
        uploadMsg.start();
    }

}
