/*
 * Fragment that shows and edits the signed-in user's profile: display name, sex, age band, vision
 * status, province and city, and avatar. On view creation it fills the widgets from the local
 * DatabaseManager store and asks the media service for the avatar. It also starts a worker thread
 * that fetches the profile from the server, writes it locally and posts what=2 to the main-thread
 * handler to redraw. Each edit sets a shared index or text field, points up_url at the endpoint
 * for that field, and runs upload_user_message on a new thread; that thread posts the whole
 * profile and stores it locally on success, or posts what=3 on failure. An avatar goes from camera
 * or gallery, through the ClipPictureBase crop, into uploadFile and the media upload, whose
 * completion posts the new image URL the same way. Logout is confirmed in a dialog, checked with
 * the server on a thread, and finished by logout() only when handler code 0 arrives.
 */
package cn.tormebex.intoerchat.fragmentme;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.addressmodel.CityModel;
import cn.tormebex.intoerchat.addressmodel.ProvinceModel;
import cn.tormebex.intoerchat.addressmodel.XmlParserHandler;
import cn.tormebex.intoerchat.alibaichuan.application.MainApplication;
import cn.tormebex.intoerchat.alibaichuan.application.Utils;
import cn.tormebex.intoerchat.clippicture.ClipPictureBase;
import cn.tormebex.intoerchat.database.DatabaseManager;
import cn.tormebex.intoerchat.feedback.FeedBack;
import cn.tormebex.intoerchat.hrtftest.HRTFDataTest;
import cn.tormebex.intoerchat.listview.ListViewAddressAdapter;
import cn.tormebex.intoerchat.listview.ListViewAgeAdapter;
import cn.tormebex.intoerchat.listview.User;
import cn.tormebex.intoerchat.maneger.Login;
import cn.tormebex.intoerchat.revisionhistory.RevisionHistory;
import cn.tormebex.intoerchat.sample.LoginSampleHelper;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utils.IYWCacheService;
import com.alibaba.sdk.android.media.imageloader.ImageLoaderTask;
import com.alibaba.sdk.android.media.imageloader.ImageOptions;
import com.alibaba.sdk.android.media.imageloader.LoaderOptions;
import com.alibaba.sdk.android.media.imageloader.LoadingListener;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MeFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag passed to YWLog when logout succeeds.
     */
    private static final String TAG = MeFragment.class.getSimpleName();
    /**
     * Request code for the camera capture. onActivityResult pairs 0 with a gallery pick,
     * CROP_PHOTO with a camera shot and 3 with a finished crop.
     */
    private static final int CROP_PHOTO = 1;

    /**
     * Host activity, assigned at the top of onCreateView and used by the dialogs and by the logout
     * thread for the local store.
     */
    private Activity mContext;
    private View mView;

    /**
     * Profile widgets, looked up in initWidget. Each row's LinearLayout is the click target and
     * the TextView next to it shows the value.
     */
    ImageView addUserImage;
    RelativeLayout relaAddUserImage;
    private LinearLayout linAddUserName, linAddUserSex, linAddUserAge, linAddUserAddress, linAddUserVisionMsg;
    private TextView addUserName, addUserSex, addUserAge, addUserAddress, addUserVisionMsg;

    /**
     * Title of the address popup. Its text switches from the province prompt to the city prompt
     * once a province is tapped.
     */
    private TextView popupwindows_titleView;
    /**
     * Popups kept as fields so that the inner item listeners and the back row can dismiss them
     * after the method that built them returns.
     */
    private PopupWindow popupWindowOfUserAge;
    private ListView mAgeListView;
    private PopupWindow popupWindowOfUserAddress;
    private ListView mAddressListView;
    private PopupWindow popupWindowOfUserSex;

    /**
     * File URI the camera app is told to write into. onActivityResult reads it back because the
     * capture result is taken from this file.
     */
    private Uri imageUri;
    private File photoFile;


    /**
     * Local store that holds the username, the profile fields, the avatar bytes and the login
     * flags, all read through the fragment's context.
     */
    DatabaseManager databasemanager = new DatabaseManager();
    /**
     * IM kit taken in onCreate. logout() calls its login service, and its cache service is cleared
     * after a successful logout.
     */
    private YWIMKit mIMKit;
    private IYWCacheService mCacheService;

    /**
     * Created by initImageLoader and initUpload. loadImage and uploadFile hand these listeners to
     * the media service, so those init methods must run first.
     */
    private LoadingListener mloading_Listener;
    private UploadListener mupload_Listener;

    /**
     * Avatar URL, filled from the server profile or from a finished media upload, and sent as
     * image_url in every profile upload.
     */
    private String my_url;
    /**
     * Address sent as user_address_name. The city picker sets it with a five-character suffix, and
     * the download trims the last five characters of the server value before storing it here.
     */
    String user_address;
    /**
     * Indexed by user_sex_index: 0 shows "女" and 1 shows "男", matching the false and true sex flag
     * in the server profile.
     */
    String[] mSexList = {"女", "男", ""};
    /**
     * Indexed by user_vision_index 0 to 2, in the same order as the three buttons of the vision
     * popup.
     */
    String[] mVisionList = {"全盲", "半盲", "其他"};
    /**
     * Six age bands. user_age_index is a position in this array, so a stored or downloaded age
     * must lie in 0..5 or initWidgetData throws ArrayIndexOutOfBoundsException.
     */
    String[] mAgeList = {"10-20岁", "21-30岁", "31-40岁", "41-50岁", "51-60岁", "其他"};
    /**
     * Row list shared by the age popup and the address popup. Each popup clears and refills it
     * before building its adapter.
     */
    private List<User> myTitleList = new ArrayList<>();

    /**
     * Parsed from the asset XML by initProvinceDatas. It stays null if parsing fails, and the
     * address popup needs it non-null.
     */
    List<ProvinceModel> provinceList = null;
    List<CityModel> cityList = null;
    /**
     * Province and city picked in the address popup. They are joined into the shown and uploaded
     * address.
     */
    String mCurrentProvince = "";
    String mCurrentCity = "";

    /**
     * Endpoint for the next run of upload_user_message. run() reads it once at its start, so every
     * caller sets it before starting the thread.
     */
    String up_url = "";
    /**
     * Profile values sent on every upload. Sex is 0 or 1, age is 0 to 5 and vision is 0 to 2, used
     * as indices into the arrays above.
     */
    int user_sex_index = 0;
    int user_age_index = 0;
    int user_vision_index = 0;

    /**
     * Bound to the main looper, so the upload worker can post the new avatar bitmap to the
     * ImageView on the UI thread.
     */
    private Handler feedback_handler = new Handler(Looper.getMainLooper());

    //下拉更新个人信息
    Runnable download_user_message = new Runnable() {
        // Runs on the thread started at the end of onCreateView. It posts the stored username, and
        // on HTTP 200 it parses the profile, maps the sex flag to an index, trims the address,
        // writes everything locally and sends what=2 so the main thread redraws from the store. A
        // non-200 status, a timeout or a JSON error ends silently, and the cached values stay on
        // screen.
        @Override
        public void run() {
            try {
                String url = "http://api.example/getusermessage/";

                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Authorization", "your token");
                httpPost.addHeader("Content-Type", "application/json");
                httpPost.addHeader("User-Agent", "imgfornote");
                httpPost.addHeader("charset", "UTF-8");

                JSONObject obj = new JSONObject();
                obj.put("user_name", databasemanager.IsStaffReadUsername(getContext()));

                StringEntity se = new StringEntity(obj.toString(), "UTF-8");
                httpPost.setEntity(se);

                HttpClient httpClient = new DefaultHttpClient();

                HttpParams httpParams = httpClient.getParams();
                // Connect and read timeouts of 3000 ms each. A slow server makes execute throw,
                // and the empty catch blocks below absorb it.
                HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
                HttpConnectionParams.setSoTimeout(httpParams, 3000);
                HttpResponse response = httpClient.execute(httpPost);

                System.out.println("response.getStatusLine().getStatusCode() = " + response.getStatusLine().getStatusCode());

                if (response.getStatusLine().getStatusCode() == 200) {

                    String rev = EntityUtils.toString(response.getEntity());

                    JSONObject obj1 = new JSONObject(rev);
                    // getString, getBoolean and getInt throw JSONException when a key is missing,
                    // which ends the run before anything is stored.
                    String user_another_name = obj1.getString("user_name");
                    String user_head_address = obj1.getString("user_head_address");
                    String user_address_name = obj1.getString("user_address_name");
                    boolean user_sex = obj1.getBoolean("user_sex");
                    int user_age = obj1.getInt("user_age");
                    int user_eye_condition = obj1.getInt("user_eye_condition");

                    // Example: a true sex flag becomes index 1 ("男" in mSexList), and false
                    // becomes 0 ("女").
                    if (user_sex) {
                        user_sex_index = 1;
                    } else {
                        user_sex_index = 0;
                    }
                    // Age and eye condition are kept as raw integers. initWidgetData later uses
                    // them as array indices, so the server must send 0..5 and 0..2.
                    user_age_index = user_age;
                    user_vision_index = user_eye_condition;

                    // Example: "广东深圳体验交流群" has length 9, and substring(0, 4) gives "广东深圳". Names
                    // of five characters or fewer are kept unchanged.
                    if (user_address_name != null && user_address_name.length() > 5) {
                        user_address_name = user_address_name.substring(0, user_address_name.length() - 5);
                    }
                    user_address = user_address_name;
                    my_url = user_head_address;

                    // Writes the trimmed address, the raw age and eye condition and the head URL
                    // under the current username. The what=2 handler reads these values back right
                    // after.
                    databasemanager.WriteUserMessage(getContext(), databasemanager.IsStaffReadUsername(getContext()), user_another_name,
                            user_address_name, user_sex_index, user_age, user_eye_condition, user_head_address);

                    // what=2 reaches the main-thread handler, which redraws the widgets and
                    // reloads the avatar.
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } catch (Exception e) {
            }
        }
    };

    //退出当前账户
    Runnable runnable = new Runnable() {

        // Runs on the thread started from the logout dialog. It posts the username and the
        // push-service device ID, and sends what=0 only on HTTP 200 with check_result equal to
        // "true". Every other status, reply or exception sends what=1, so the local logout in
        // logout() happens only after the server confirms.
        @Override
        public void run() {
            try {
                String url = "http://api.example/newuserlogout/";

                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Authorization", "your token");
                httpPost.addHeader("Content-Type", "application/json");
                httpPost.addHeader("User-Agent", "imgfornote");

                JSONObject obj = new JSONObject();
                obj.put("user_name", databasemanager.IsStaffReadUsername(mContext));
                // The device ID lets the server tie the logout to this install's push
                // registration.
                obj.put("mobile_id", PushServiceFactory.getCloudPushService().getDeviceId());

                StringEntity se = new StringEntity(obj.toString());
                httpPost.setEntity(se);

                HttpClient httpClient = new DefaultHttpClient();

                HttpParams httpParams = httpClient.getParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
                HttpConnectionParams.setSoTimeout(httpParams, 3000);
                HttpResponse response = httpClient.execute(httpPost);


                if (response.getStatusLine().getStatusCode() == 200) {

                    String rev = EntityUtils.toString(response.getEntity());

                    JSONObject obj1 = new JSONObject(rev);
                    // Android's JSONObject.getString coerces a JSON boolean to "true" or "false",
                    // so either a string or a boolean reply passes this check.
                    String test_rev = obj1.getString("check_result");
                    boolean check_result = false;

                    if (test_rev.equals("true")) {
                        check_result = true;
                    }

                    if (check_result) {
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } else {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            } catch (ClientProtocolException e) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            } catch (IOException e) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * Created with the no-argument constructor while the fragment is built on the main thread, so
     * messages from the worker threads run on the UI thread. Codes: 0 is a confirmed logout, 1 a
     * failed logout, 2 a downloaded profile and 3 a failed profile upload.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // logout() clears the IM session and local flags, then replaces the activity
                    // with the login screen.
                    logout();
                    break;
                case 1:
                    // Shown for every what=1, whether the server refused the logout or the request
                    // failed.
                    new AlertDialog.Builder(mContext).
                            setTitle("错误提醒").
                            setIcon(null).
                            setMessage("为了保证数据的安全性，在网络正常的时候才会退出！").
                            setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.cancel();
                                }
                            }).create().show();
                    break;
                case 2:
                    // Rebuilds the screen from the store that download_user_message just wrote. It
                    // then recreates the loading listener before reloading the avatar, because
                    // loadImage passes that listener on.
                    initWidgetData();
                    initImageLoader(databasemanager.IsStaffReadUsername(getContext()));
                    loadImage(databasemanager.IsStaffReadUsername(getContext()));
                    break;
                //个人信息没有上传成功
                case 3:
                    // Shown for every what=3: an upload error status, a reply other than "true",
                    // or any exception. The widget keeps the value the user picked, and the store
                    // keeps the older one.
                    new AlertDialog.Builder(mContext).setTitle("错误提醒").setIcon(null)
                            .setMessage("上传失败，请检查网络连接")
                            .setPositiveButton("确定", null).create().show();
                    break;
            }
        }
    };

    /**
     * Takes the IM kit from the LoginSampleHelper singleton. mCacheService stays null when no kit
     * exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIMKit = LoginSampleHelper.getInstance().getIMKit();
        if (mIMKit != null) {
            mCacheService = mIMKit.getCacheService();
        }
    }

    /**
     * Order matters. mContext is set first for the later dialogs. The widgets exist before
     * initWidgetData writes into them. initImageLoader runs before loadImage uses its listener.
     * The download thread starts last, because its what=2 message redraws the widgets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_me, container, false);

        // Window animation resource 0 turns off the window animations of the host activity.
        mContext.getWindow().setWindowAnimations(0);

        initTitle();
        initWidget();
        initUpload();
        initProvinceDatas();

        initImageLoader(databasemanager.IsStaffReadUsername(getContext()));
        loadImage(databasemanager.IsStaffReadUsername(getContext()));

        Thread downloadUserMessage = new Thread(download_user_message);
        downloadUserMessage.start();

        return mView;
    }

    //title的更改
    private void initTitle() {
        // The title bar uses the same view ids as the address popup's title bar. Here the back
        // button is hidden, while the popup shows it as "返回".
        RelativeLayout titleBar = (RelativeLayout) mView.findViewById(R.id.title_bar);

        TextView titleView = (TextView) mView.findViewById(R.id.title_self_title);

        TextView leftButton = (TextView) mView.findViewById(R.id.left_button);

        titleBar.setBackgroundColor(Color.parseColor("#e97b26"));
        titleView.setTextColor(Color.WHITE);
        titleView.setText("个人");
        titleBar.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.GONE);
    }

    public void initWidget() {
        addUserImage = (ImageView) mView.findViewById(R.id.iv_avatar);
        relaAddUserImage = (RelativeLayout) mView.findViewById(R.id.re_avatar);
        // Every row gets this fragment as its listener, and onClick dispatches on the view id.
        relaAddUserImage.setOnClickListener(this);

        addUserName = (TextView) mView.findViewById(R.id.add_user_message_name);
        linAddUserName = (LinearLayout) mView.findViewById(R.id.lin_add_user_message_name);
        linAddUserName.setOnClickListener(this);

        addUserSex = (TextView) mView.findViewById(R.id.add_user_message_sex);
        linAddUserSex = (LinearLayout) mView.findViewById(R.id.lin_add_user_message_sex);
        linAddUserSex.setOnClickListener(this);

        addUserAge = (TextView) mView.findViewById(R.id.add_user_message_age);
        linAddUserAge = (LinearLayout) mView.findViewById(R.id.lin_add_user_message_age);
        linAddUserAge.setOnClickListener(this);

        addUserAddress = (TextView) mView.findViewById(R.id.add_user_message_address);
        linAddUserAddress = (LinearLayout) mView.findViewById(R.id.lin_add_user_message_address);
        linAddUserAddress.setOnClickListener(this);

        addUserVisionMsg = (TextView) mView.findViewById(R.id.add_user_message_vision);
        linAddUserVisionMsg = (LinearLayout) mView.findViewById(R.id.lin_add_user_message_vision);
        linAddUserVisionMsg.setOnClickListener(this);

        // Fills the rows from the local store before the server download arrives, so cached values
        // show at once.
        initWidgetData();

        TextView feedback_problem = (TextView) mView.findViewById(R.id.more_feedback_problem);
        feedback_problem.setOnClickListener(this);

        TextView hrtf_test = (TextView) mView.findViewById(R.id.more_hrtf_test);
        hrtf_test.setOnClickListener(this);

        TextView log_out = (TextView) mView.findViewById(R.id.more_logout);
        log_out.setOnClickListener(this);

        TextView revision_history = (TextView)mView.findViewById(R.id.more_revision_history);
        revision_history.setOnClickListener(this);


        initWidgetData();
    }

    /**
     * Redraws the profile from the store. The string array gives the name at [0], the address at
     * [1] and an avatar marker at [2], and only non-null strings overwrite the current text. The
     * int array gives sex, age and vision indices, which must be in range for mSexList, mAgeList
     * and mVisionList.
     */
    public void initWidgetData() {
        String[] sUserMessage = databasemanager.ReadIntoerChatUserStringMessage(getContext());
        int[] iUserMessage = databasemanager.ReadIntoerChatUserIntMessage(getContext());

        if (sUserMessage[0] != null) {
            addUserName.setText(sUserMessage[0]);
        }

        if (sUserMessage[1] != null) {
            addUserAddress.setText(sUserMessage[1]);
        }

        if (sUserMessage[2] != null) {
            // The avatar is read as image bytes stored under the username, and is shown only when
            // the marker string exists and the bytes are non-null.
            byte[] user_image = databasemanager.readUserPhotoAddress(getContext(),
                    databasemanager.IsStaffReadUsername(getContext()));
            if (user_image != null) {
                // decodeByteArray returns null for bytes it cannot decode, and
                // setImageBitmap(null) then clears the avatar.
                Bitmap bitmap = BitmapFactory.decodeByteArray(user_image, 0, user_image.length);
                addUserImage.setImageBitmap(bitmap);
            }
        }
        addUserSex.setText(mSexList[iUserMessage[0]]);
        addUserAge.setText(mAgeList[iUserMessage[1]]);
        addUserVisionMsg.setText(mVisionList[iUserMessage[2]]);
    }

    /**
     * Builds the listener for loadImage and captures the username as photoNumber. On completion it
     * re-encodes the bitmap as PNG (the quality value has no effect on PNG) and stores the bytes
     * under that name, so initWidgetData can show the avatar without the network. A failed load is
     * ignored, and the last stored image stays.
     */
    private void initImageLoader(final String photoNumber) {
        mloading_Listener = new LoadingListener() {
            @Override
            public void onLoadingFailed(ImageLoaderTask loaderTask, String errorMessage) {
            }

            @Override
            public void onLoadingComplete(ImageLoaderTask loaderTask) {
                Bitmap bitmap = loaderTask.getImageInfo().getBitmap();
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] photo_data_read = baos.toByteArray();

                    databasemanager.WriteUserPhotoAddress(getContext(), photo_data_read, photoNumber);
                }
            }
        };
    }

    /**
     * Builds the avatar address by appending the username to the media path. This is the same
     * directory and alias that uploadFile writes to, so it always names the latest upload. It asks
     * the service for a 100x100 version and loads it through mloading_Listener. Nothing happens
     * while MainApplication.intiFlag is false.
     */
    public void loadImage(String photoNumber) {
        Log.e("trace", "1111111111111");
        String URI = "http://media.example/intoer/" + photoNumber;
        System.out.println(URI);
        if (MainApplication.intiFlag) {
            ImageOptions image_options = new ImageOptions.Builder().width(100).height(100).build();
            String uri = MainApplication.mediaService.getImageUri(URI, image_options);
            // The tag is the elapsed time since boot at the moment of the call.
            LoaderOptions options = new LoaderOptions.Builder().tag(SystemClock.elapsedRealtime()).build();
            MainApplication.mediaService.loadImage(uri, options, mloading_Listener);
            Log.e("trace", "33333333333333");
        }
    }

    /**
     * Builds the media upload listener. Only completion acts: it keeps the returned URL in my_url
     * and sends the full profile to the image URL endpoint. A failed or cancelled upload shows
     * nothing to the user.
     */
    private void initUpload() {
        mupload_Listener = new UploadListener() {
            @Override
            public void onUploading(UploadTask uploadTask) {}

            @Override
            public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {

            }

            @Override
            public void onUploadComplete(UploadTask uploadTask) {
                my_url = uploadTask.getResult().url;
                Log.e("trace", "my_url = " + my_url);
                // up_url is set before the thread starts, because upload_user_message reads it
                // once when its run begins.
                up_url = "https://api.example/uploaduserimageurl/";
                Thread m_thread = new Thread(upload_user_message);
                m_thread.start();
            }

            @Override
            public void onUploadCancelled(UploadTask uploadTask) {

            }
        };
    }

    /**
     * Each profile row opens its own picker. The three extra rows start activities by class, and
     * the logout row asks for confirmation first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_avatar:
                initPopWindowOfUserImage();
                break;
            case R.id.lin_add_user_message_name:
                inPutUserAnotherName();
                break;
            case R.id.lin_add_user_message_sex:
                initPopWindowOfUserSex();
                break;
            case R.id.lin_add_user_message_age:
                initPopWindowOfUserAge();
                break;
            case R.id.lin_add_user_message_vision:
                initPopWindowOfUserVision();
                break;
            case R.id.lin_add_user_message_address:
                initPopWindowOfUserAddress();
                break;
            case R.id.more_feedback_problem:
                Intent intent_fd = new Intent();
                intent_fd.setClass(getActivity(), FeedBack.class);
                startActivity(intent_fd);
                break;
            case R.id.more_hrtf_test:
                Intent intent_ht = new Intent();
                intent_ht.setClass(getActivity(), HRTFDataTest.class);
                startActivity(intent_ht);
                break;
            case R.id.more_revision_history:
                Intent intent_rh = new Intent();
                intent_rh.setClass(getActivity(), RevisionHistory.class);
                startActivity(intent_rh);
                break;
            case R.id.more_logout:
                System.out.println("Leave");
                // "残忍退出" starts the logout runnable on a new thread, and its answer comes back
                // through handler codes 0 or 1. "取消退出" only closes the dialog.
                new AlertDialog.Builder(mContext).setIcon(null).setMessage("是否退出").
                        setPositiveButton("残忍退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                Thread leave = new Thread(runnable);
                                leave.start();
                            }
                        }).setNegativeButton("取消退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
                break;
        }
    }

    /**
     * Only forwards to the superclass. The profile is refreshed by the download in onCreateView,
     * not here.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Bottom popup with camera, gallery and cancel buttons. The camera needs camera, read-storage
     * and write-storage permission, the gallery checks write-storage only. A missing permission
     * leads to a request whose answer arrives in onRequestPermissionsResult, which then starts the
     * capture or the pick. The popup is dismissed in either case.
     */
    private void initPopWindowOfUserImage() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.personal_information_user_two, null);
        final PopupWindow popupWindowOfUserImage =
                new PopupWindow(mView.findViewById(R.id.add_user_message_linearlayout),
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that taps outside the popup and the back key can dismiss
        // it on older platform versions.
        popupWindowOfUserImage.setBackgroundDrawable(new BitmapDrawable());
        popupWindowOfUserImage.setContentView(contentView);
        popupWindowOfUserImage.setFocusable(true);
        popupWindowOfUserImage.showAtLocation(
                (View) getActivity().findViewById(R.id.add_user_message_linearlayout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


        TextView textViewOfUserTiTle = (TextView) contentView.findViewById(R.id.user_two_texttitle);
        textViewOfUserTiTle.setText("请选择文件来源");
        Button btn01 = (Button) contentView.findViewById(R.id.user_two_button1);
        btn01.setText("照相机");
        btn01.setTextColor(Color.BLUE);
        btn01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {// 申请权限
                    // Asks in the order camera, write, read. onRequestPermissionsResult relies on
                    // this order when it checks the first and last results.
                    requestPermissions(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_CAMERA);// 自定义的code
                } else {
                    takePhoto();
                }
                popupWindowOfUserImage.dismiss();
            }
        });
        Button btn02 = (Button) contentView.findViewById(R.id.user_two_button2);
        btn02.setText("本地相簿");
        btn02.setTextColor(Color.BLUE);
        btn02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {// 申请权限
                    requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_STORAGE);// 自定义的code
                } else {
                    choosePhoto();
                }
                popupWindowOfUserImage.dismiss();
            }
        });
        Button btn03 = (Button) contentView.findViewById(R.id.user_two_button3);
        btn03.setText("取消");
        btn03.setTextColor(Color.BLUE);
        btn03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowOfUserImage.dismiss();
            }
        });
    }

    /**
     * Request codes matched in onRequestPermissionsResult. Permission codes are separate from the
     * activity request codes 0, 1 and 3.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 7;

    /**
     * Resumes the action that was waiting on permission. Camera example with results in request
     * order (camera, write, read): [granted, denied, granted] starts takePhoto, because only the
     * first and last entries are checked. Storage checks only the first (write) entry. A denial or
     * an empty result array does nothing and shows no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            int length = grantResults.length;
            // 相机权限（第一项）和最后一项权限都被允许才拍照
            if (length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[length - 1] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhoto();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts the capture only when an app can handle ACTION_IMAGE_CAPTURE and FileStorage gives a
     * target file. It keeps the file's URI in imageUri and tells the camera to write the photo
     * there through EXTRA_OUTPUT, with request code CROP_PHOTO.
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

            photoFile = new FileStorage().createIconFile();
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = Uri.fromFile(photoFile);
                } else {
                    imageUri = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takePictureIntent, CROP_PHOTO);
            }
        }
    }

    /**
     * Opens the image picker on external media with request code 0. The picked URI goes to the
     * crop screen.
     */
    void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 0);
    }

    /**
     * Routes results by request code. 0 is a gallery pick and 1 (CROP_PHOTO) is a camera shot, and
     * both go to the crop screen. 3 is the crop result, which goes to upload. The camera branch
     * uses the saved imageUri rather than data, because a capture with EXTRA_OUTPUT may return no
     * intent. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            Uri m_imageUri = data.getData();
            Log.e("trace", "m_imageUri = " + m_imageUri);
            startPhotoZoom(m_imageUri);
        } else if (resultCode == Activity.RESULT_OK && requestCode == CROP_PHOTO) {
            imageUri.getPath();
            Log.e("trace", "imageUri = " + imageUri);
            startPhotoZoom(imageUri);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            Uri pickedUri = data.getData();
            uploadFile(pickedUri);
        }
    }

    //裁切
    public void startPhotoZoom(Uri uri) {

        // The URI to crop travels as the intent data. The crop activity's own result data is read
        // as the URI to upload when request 3 returns.
        Intent intent = new Intent();
        intent.setData(uri);
        intent.setClass(getActivity(), ClipPictureBase.class);
        startActivityForResult(intent, 3);

    }

    /**
     * Uploads the cropped image named after the username in directory "intoer", so each upload
     * replaces the object that loadImage reads. A null URI does nothing. Decoding, PNG encoding
     * and the upload run on Utils.SERVICE, off the main thread. The bitmap is posted to the
     * ImageView via feedback_handler. The bytes go to the media service and the local store only
     * while MainApplication.intiFlag is true, and completion continues in mupload_Listener.
     */
    public void uploadFile(final Uri uri) {
        if (uri != null) {
            final String fileName = databasemanager.IsStaffReadUsername(getContext());
            final UploadOptions options = new UploadOptions.Builder()
                    .tag(String.valueOf(SystemClock.elapsedRealtime()))
                    .aliases(fileName)
                    .dir("intoer")
                    .build();

            Utils.SERVICE.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // getBitmap reads through the content resolver and throws IOException when
                        // the URI cannot be opened. The catch below only prints it, so the avatar
                        // stays as it was.
                        final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().
                                getContentResolver(), uri);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] photo_data_upload = baos.toByteArray();
                        if (photo_data_upload != null) {
                            feedback_handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    addUserImage.setImageBitmap(bitmap);
                                }
                            });
                            if (MainApplication.intiFlag) {
                                // upload returns a task ID at once and finishes later through
                                // mupload_Listener.
                                String mTaskId = MainApplication.mediaService.upload(photo_data_upload, fileName,
                                        "intoer", options, mupload_Listener);
                                Log.e("trace", "mTaskId = " + mTaskId);
                                // The local copy is written right after the upload is submitted,
                                // before it completes, so the new avatar survives a restart even
                                // if the upload fails.
                                databasemanager.WriteUserPhotoAddress(getContext(), photo_data_upload,
                                        databasemanager.IsStaffReadUsername(getContext()));
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Asks for a new display name in a dialog. An empty entry only closes it. A non-empty name
     * goes into addUserName first, because upload_user_message reads the name from that TextView
     * and not from a field.
     */
    public void inPutUserAnotherName() {
        final EditText inputServer = new EditText(getContext());
        new AlertDialog.Builder(getContext()).setTitle("请输入用户名").setView(inputServer).
                setPositiveButton("修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        String show_name = inputServer.getText().toString();
                        if (!(show_name.equals(""))) {
                            addUserName.setText(show_name);

                            up_url = "https://api.example/uploadusername/";
                            Thread m_thread = new Thread(upload_user_message);
                            m_thread.start();
                            dialog.cancel();
                        } else {
                            dialog.cancel();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create().show();
    }

    //选择性别
    private void initPopWindowOfUserSex() {
        // Sex popup. "男" sets index 1 and "女" sets 0, matching mSexList. The index and the text
        // change before the upload thread starts, because the runnable reads both when it runs.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.personal_information_user_sex, null);
        popupWindowOfUserSex =
                new PopupWindow(mView.findViewById(R.id.add_user_message_linearlayout),
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindowOfUserSex.setBackgroundDrawable(new BitmapDrawable());
        popupWindowOfUserSex.setContentView(contentView);
        popupWindowOfUserSex.setFocusable(true);
        popupWindowOfUserSex.showAtLocation(
                (View) getActivity().findViewById(R.id.add_user_message_linearlayout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        TextView textViewOfUserTiTle = (TextView) contentView.findViewById(R.id.user_two_texttitle);
        textViewOfUserTiTle.setText("选择性别");
        Button btn01 = (Button) contentView.findViewById(R.id.user_two_button1);
        btn01.setText("男");
        btn01.setTextColor(Color.BLUE);
        btn01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                user_sex_index = 1;
                addUserSex.setText("男");

                // Every edit sends the whole profile. Only the endpoint tells the server which
                // field changed.
                up_url = "https://api.example/uploadusersex/";
                Thread m_thread = new Thread(upload_user_message);
                m_thread.start();

                popupWindowOfUserSex.dismiss();
            }
        });
        Button btn02 = (Button) contentView.findViewById(R.id.user_two_button2);
        btn02.setText("女");
        btn02.setTextColor(Color.BLUE);
        btn02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                user_sex_index = 0;
                addUserSex.setText("女");

                up_url = "https://api.example/uploadusersex/";
                Thread m_thread = new Thread(upload_user_message);
                m_thread.start();

                popupWindowOfUserSex.dismiss();
            }
        });
        Button btn03 = (Button) contentView.findViewById(R.id.user_two_button3);
        btn03.setText("取消");
        btn03.setTextColor(Color.BLUE);
        btn03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowOfUserSex.dismiss();
            }
        });
    }


    /**
     * Full-screen age list built from mAgeList. The return row dismisses it through the
     * popupWindowOfUserAge field, which is assigned below before any click can happen.
     */
    private void initPopWindowOfUserAge() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.listview_age_charge, null);
        LinearLayout linear_return = (LinearLayout) contentView.findViewById(R.id.listview_age_charge_return);
        linear_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowOfUserAge.dismiss();
            }
        });
        popupWindowOfUserAge =
                new PopupWindow(mView.findViewById(R.id.add_user_message_linearlayout),
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindowOfUserAge.setBackgroundDrawable(new BitmapDrawable());
        popupWindowOfUserAge.setContentView(contentView);
        popupWindowOfUserAge.setFocusable(true);
        popupWindowOfUserAge.showAtLocation(
                (View) getActivity().findViewById(R.id.add_user_message_linearlayout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Refilled on each opening because the address popup reuses the same list for provinces
        // and cities.
        myTitleList.clear();
        for (int i = 0; i < mAgeList.length; i++) {
            User m_user = new User(mAgeList[i]);
            myTitleList.add(m_user);
        }
        ListViewAgeAdapter adapter = new ListViewAgeAdapter(getContext(), R.layout.listview_age_item, myTitleList);
        mAgeListView = (ListView) contentView.findViewById(R.id.listview_user_age);
        mAgeListView.setAdapter(adapter);
        mAgeListView.setDivider(new ColorDrawable(Color.GRAY));
        mAgeListView.setDividerHeight(1);
        mAgeListView.setOnItemClickListener(new OnAgeItemClickListenerImpl());
    }

    /**
     * Turns a tapped row into an age index. The loop matches only i == position, so the index is
     * the row position: the third row, "31-40岁", gives user_age_index 2.
     */
    private class OnAgeItemClickListenerImpl implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for (int i = 0; i < myTitleList.size(); i++) {
                if (i == position) {
                    user_age_index = i;
                    addUserAge.setText(myTitleList.get(i).getName());

                    up_url = "https://api.example/uploaduserage/";
                    Thread m_thread = new Thread(upload_user_message);
                    m_thread.start();

                    popupWindowOfUserAge.dismiss();
                }
            }
        }
    }

    /**
     * Vision popup with three choices that set user_vision_index to 0, 1 or 2 in mVisionList
     * order. Each sends the profile to the eye-condition endpoint. The fourth button only
     * dismisses.
     */
    private void initPopWindowOfUserVision() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.personal_information_user_vision, null);
        final PopupWindow popupWindowOfUserVision =
                new PopupWindow(mView.findViewById(R.id.add_user_message_linearlayout),
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindowOfUserVision.setBackgroundDrawable(new BitmapDrawable());
        popupWindowOfUserVision.setContentView(contentView);
        popupWindowOfUserVision.setFocusable(true);
        popupWindowOfUserVision.showAtLocation(
                (View) getActivity().findViewById(R.id.add_user_message_linearlayout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


        TextView textViewOfUserTiTle = (TextView) contentView.findViewById(R.id.user_vision_texttitle);
        textViewOfUserTiTle.setText("视力状况");
        Button btn01 = (Button) contentView.findViewById(R.id.user_vision_button1);
        btn01.setText("全盲");
        btn01.setTextColor(Color.BLUE);
        btn01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                user_vision_index = 0;
                addUserVisionMsg.setText("全盲");

                up_url = "https://api.example/uploadusereyecondition/";
                Thread m_thread = new Thread(upload_user_message);
                m_thread.start();

                popupWindowOfUserVision.dismiss();
            }
        });
        Button btn02 = (Button) contentView.findViewById(R.id.user_vision_button2);
        btn02.setText("半盲");
        btn02.setTextColor(Color.BLUE);
        btn02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                user_vision_index = 1;
                addUserVisionMsg.setText("半盲");

                up_url = "https://api.example/uploadusereyecondition/";
                Thread m_thread = new Thread(upload_user_message);
                m_thread.start();

                popupWindowOfUserVision.dismiss();
            }
        });
        Button btn03 = (Button) contentView.findViewById(R.id.user_vision_button3);
        btn03.setText("其他");
        btn03.setTextColor(Color.BLUE);
        btn03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                user_vision_index = 2;
                addUserVisionMsg.setText("其他");

                up_url = "https://api.example/uploadusereyecondition/";
                Thread m_thread = new Thread(upload_user_message);
                m_thread.start();

                popupWindowOfUserVision.dismiss();
            }
        });
        Button btn04 = (Button) contentView.findViewById(R.id.user_vision_button4);
        btn04.setText("取消");
        btn04.setTextColor(Color.BLUE);
        btn04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowOfUserVision.dismiss();
            }
        });
    }

    /**
     * Two-step address picker in one full-screen popup. It opens with provinces from provinceList.
     * A province tap swaps in that province's cities, a new adapter and a city listener on the
     * same ListView. A city tap completes the pick. provinceList must be non-null, which needs a
     * successful initProvinceDatas.
     */
    private void initPopWindowOfUserAddress() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.listview_address_charge, null);
        RelativeLayout titleBar = (RelativeLayout) contentView.findViewById(R.id.title_bar);
        titleBar.setVisibility(View.VISIBLE);

        this.popupwindows_titleView = (TextView) contentView.findViewById(R.id.title_self_title);

        TextView leftButton = (TextView) contentView.findViewById(R.id.left_button);
        // Back arrow drawn to the left of the text with its intrinsic size. It closes the whole
        // popup, even in the city step.
        leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.demo_common_back_btn_white,
                0, 0, 0);
        leftButton.setTextColor(Color.WHITE);
        leftButton.setText("返回");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowOfUserAddress.dismiss();
            }
        });

        titleBar.setBackgroundColor(Color.parseColor("#e97b26"));
        this.popupwindows_titleView.setTextColor(Color.WHITE);
        this.popupwindows_titleView.setText("选择省份");

        popupWindowOfUserAddress =
                new PopupWindow(mView.findViewById(R.id.add_user_message_linearlayout),
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindowOfUserAddress.setBackgroundDrawable(new BitmapDrawable());
        popupWindowOfUserAddress.setContentView(contentView);
        popupWindowOfUserAddress.setFocusable(true);
        popupWindowOfUserAddress.showAtLocation(
                (View) getActivity().findViewById(R.id.add_user_message_linearlayout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The shared row list now holds province names and replaces any age rows from an earlier
        // popup.
        myTitleList.clear();
        for (int i = 0; i < provinceList.size(); i++) {
            User m_user = new User(provinceList.get(i).getName());
            myTitleList.add(m_user);
        }
        ListViewAddressAdapter adapter = new ListViewAddressAdapter(getContext(), R.layout.listview_address_item,
                myTitleList);
        mAddressListView = (ListView) contentView.findViewById(R.id.listview_user_address);
        mAddressListView.setAdapter(adapter);
        mAddressListView.setDivider(new ColorDrawable(Color.GRAY));
        mAddressListView.setDividerHeight(1);
        mAddressListView.setOnItemClickListener(new OnAddressItemClickListenerImpl());
    }

    /**
     * On a province tap, records the province name and its city list, refills the shared rows with
     * city names, retitles the popup, and hands the ListView a new adapter and
     * OnCityItemClickListenerImpl. The city listener reads cityList, so it must be set before the
     * swap.
     */
    private class OnAddressItemClickListenerImpl implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for (int i = 0; i < provinceList.size(); i++) {
                if (i == position) {
                    mCurrentProvince = provinceList.get(i).getName();
                    cityList = provinceList.get(i).getCityList();
                    myTitleList.clear();
                    for (int j = 0; j < cityList.size(); j++) {
                        User m_user = new User(cityList.get(j).getName());
                        myTitleList.add(m_user);
                    }
                    popupwindows_titleView.setText("选择城市");
                    ListViewAddressAdapter adapter = new ListViewAddressAdapter(getContext(), R.layout.listview_address_item,
                            myTitleList);
                    mAddressListView.setAdapter(adapter);
                    mAddressListView.setDivider(new ColorDrawable(Color.GRAY));
                    mAddressListView.setDividerHeight(1);
                    mAddressListView.setOnItemClickListener(new OnCityItemClickListenerImpl());
                }
            }
        }
    }

    /**
     * On a city tap, joins province and city for the shown text. The uploaded address has an extra
     * suffix: "广东" and "深圳" show as "广东深圳" and are sent as "广东深圳体验交流群". The download later trims
     * those five characters again.
     */
    private class OnCityItemClickListenerImpl implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for (int i = 0; i < cityList.size(); i++) {
                if (i == position) {
                    mCurrentCity = cityList.get(i).getName();

                    addUserAddress.setText(mCurrentProvince + mCurrentCity);
                    user_address = mCurrentProvince + mCurrentCity + "体验交流群";

                    up_url = "https://api.example/uploaduseraddress/";
                    Thread m_thread = new Thread(upload_user_message);
                    m_thread.start();

                    popupWindowOfUserAddress.dismiss();
                }
            }
        }
    }

    /**
     * Parses the bundled province_data.xml with SAX through XmlParserHandler into ProvinceModel
     * objects, each holding its CityModel list. A missing asset or a parse error is caught as a
     * Throwable and printed, and provinceList keeps its earlier value, null on first use.
     */
    protected void initProvinceDatas() {
        AssetManager asset = getActivity().getAssets();
        try {
            InputStream input = asset.open("province_data.xml");

            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();// 解析xml

            XmlParserHandler handler = new XmlParserHandler();

            parser.parse(input, handler);// 解析输入流
            input.close();
            provinceList = handler.getDataList();

            for (int i = 0; i < provinceList.size(); i++) {
                List<CityModel> cityList = provinceList.get(i).getCityList();
                for (int j = 0; j < cityList.size(); j++) {
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * Shared by every edit. It posts the full profile (username, image URL, display name, sex,
     * age, address, eye condition and a fixed group notice) to whichever endpoint up_url names. On
     * HTTP 200 with upload_result "true" it writes the same values to the local store. Any other
     * status, reply or exception posts what=3.
     */
    Runnable upload_user_message = new Runnable() {
        @Override
        public void run() {

            try {
                String url = up_url;
                // The display name comes from the TextView, not from a field, so the rename dialog
                // sets that text before it starts this thread.
                String user_another_name = addUserName.getText().toString();

                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Authorization", "your token");
                httpPost.addHeader("Content-Type", "application/json");
                httpPost.addHeader("User-Agent", "imgfornote");
                httpPost.addHeader("charset", "UTF-8");

                JSONObject obj = new JSONObject();
                obj.put("user_name", databasemanager.IsStaffReadUsername(getContext()));
                // Android's JSONObject.put with a null value removes the key, so a missing image
                // URL or address is left out of the request rather than sent as null.
                obj.put("image_url", my_url);
                obj.put("user_other_name", user_another_name);
                obj.put("user_sex", user_sex_index);
                obj.put("user_age", user_age_index);
                obj.put("user_address_name", user_address);
                obj.put("user_eye_condition", user_vision_index);
                obj.put("group_notice", "该群主要用于讨论盲人视觉辅助眼镜（引途者）的功能以及体验相关事情");


                StringEntity se = new StringEntity(obj.toString(), "UTF-8");
                httpPost.setEntity(se);

                HttpClient httpClient = new DefaultHttpClient();

                HttpParams httpParams = httpClient.getParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
                HttpConnectionParams.setSoTimeout(httpParams, 3000);
                HttpResponse response = httpClient.execute(httpPost);


                if (response.getStatusLine().getStatusCode() == 200) {

                    String rev = EntityUtils.toString(response.getEntity());

                    JSONObject obj1 = new JSONObject(rev);
                    // getString coerces a JSON boolean, so a boolean true or the string "true"
                    // both count as success.
                    String test_rev = obj1.getString("upload_result");

                    if (test_rev.equals("true")) {
                        // The store only changes after the server accepts. On a failure the
                        // widgets show the new value while the store keeps the old one, until the
                        // next download.
                        databasemanager.WriteUserMessage(getContext(), databasemanager.IsStaffReadUsername(getContext()),
                                user_another_name, user_address, user_sex_index, user_age_index, user_vision_index,
                                my_url);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            } catch (ClientProtocolException e) {
                handler.sendEmptyMessage(3);
            } catch (IOException e) {
                handler.sendEmptyMessage(3);
            } catch (Exception e) {
                handler.sendEmptyMessage(3);
            }
        }
    };


    /**
     * Called from handler code 0 after the server confirms. It logs out of the IM login service.
     * On success it shows a toast, sets auto-login to idle, clears the IM cache (ignoring the
     * result), updates the local flags, finishes the host activity and opens Login. On error it
     * only shows a toast, and the user stays on this screen. mIMKit must be non-null.
     */
    public void logout() {
        IYWLoginService mLoginService = mIMKit.getLoginService();
        mLoginService.logout(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                Toast.makeText(MainApplication.getContext(), "退出成功", Toast.LENGTH_SHORT).show();
                YWLog.i(TAG, "退出成功");
                LoginSampleHelper.getInstance().setAutoLoginState(YWLoginState.idle);
                mCacheService.clearCache(new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {

                    }

                    @Override
                    public void onError(int code, String info) {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
                // The two writes to isStaff leave it true, and isActive ends false.
                databasemanager.WriteUserFlagMessage(mContext, "isStaff", false);
                databasemanager.WriteUserFlagMessage(mContext, "isStaff", true);
                databasemanager.WriteUserFlagMessage(mContext, "isActive", false);
                getActivity().finish();
                // Uses the application context, because the host activity has just been asked to
                // finish.
                Intent intent = new Intent(MainApplication.getContext(), Login.class);
                startActivity(intent);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int code, String desc) {
                //如果退出失败，给出相应的提示
                Toast.makeText(MainApplication.getContext(), "退出失败,请重新登录", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
