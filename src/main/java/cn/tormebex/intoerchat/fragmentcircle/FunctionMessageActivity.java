/*
 * Shows one message's details as a list: a header row with the message name, then text, image,
 * audio and video rows read from a local database. On create it shows the cached rows and starts a
 * worker thread that posts a JSON request, replaces the message's database rows with the reply,
 * caches each image row as PNG bytes, and then asks the handler to rebuild the list. Worker
 * threads and media callbacks never touch views; they send handler messages, which run on the UI
 * thread. A single shared MediaPlayer plays audio rows, with a Timer moving the seek bar of the
 * last bound audio row. One VideoView at a time plays the row at currentIndex. The like and unlike
 * buttons post the user's reaction on their own thread, and the comment button opens another
 * screen.
 */
package cn.tormebex.intoerchat.fragmentcircle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.alibaichuan.application.MainApplication;
import cn.tormebex.intoerchat.database.DatabaseManager;
import cn.tormebex.intoerchat.listview.UserDetailMsg;

import com.alibaba.sdk.android.media.imageloader.ImageLoaderTask;
import com.alibaba.sdk.android.media.imageloader.ImageOptions;
import com.alibaba.sdk.android.media.imageloader.LoaderOptions;
import com.alibaba.sdk.android.media.imageloader.LoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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

/*
 *消息界面
 **/
public class FunctionMessageActivity extends Activity {
	//数据的构造
	myAdapter adapter;
	/**
	 * Looked up again on every initUserListView call, so it always refers to the list in the
	 * current layout.
	 */
	private ListView functionMessageListView;
	/**
	 * Used from the UI thread, from the request threads and from the image loader callback, each
	 * time with this activity as the context.
	 */
	public DatabaseManager databaseManager = new DatabaseManager();	//数据库管理
    /**
     * Replaced by each initMyListUser call with the rows read from the database for
     * m_message_name.
     */
    private List<UserDetailMsg> readTitleList = new ArrayList<UserDetailMsg>();
    /**
     * Backs the adapter. Index 0 is a header row built from the message name, and the database
     * rows follow from index 1. It is cleared and refilled only in initMyListUser, which runs on
     * the UI thread.
     */
    private List<UserDetailMsg> myTitleList = new ArrayList<UserDetailMsg>();
    /**
     * m_message_name is the key for database reads and writes, for image cache keys and for both
     * request bodies. uoload_url stays null until a like or unlike click sets it, just before
     * uploadLikeMessage reads it on a worker thread.
     */
    String m_message_name, m_message_title,uoload_url=null;

    //初始化界面参数
    ImageButton videoPlayBtn, videoStopBtn;
    /**
     * These video-row views are reassigned on every bind of a video row, so they refer to the most
     * recently bound one.
     */
    LinearLayout linearLayout_play, linearLayout_stop;
    ImageView likeImageview, unlikeImageview;
    TextView likeTextView, unlikeTextView;
    TextView volume_current_time_textView;
    /**
     * List position of the row whose audio or video is active, or -1 for none. onScroll and
     * getView compare it with row positions.
     */
    private int currentIndex = -1;
    /**
     * Milliseconds saved when a playing video scrolls out of view. It is reset to -1 when the play
     * button is pressed, so the video starts from the beginning.
     */
    private int playPosition = -1;// 纪录视频播放进度
    /**
     * Together these track the video at currentIndex. Paused means it was stopped by scrolling and
     * can resume from playPosition.
     */
    private boolean isPaused = false;
    private boolean isPlaying = false;

    //初始化变量为控件处理做准备
    private Timer timer;// 进度计时器
    /**
     * Seek bar of the audio row bound last. onPrepared sets its maximum and the Timer task sets
     * its progress, both in milliseconds.
     */
    private SeekBar seekBar;
    /**
     * Set to null by MediaPlayerstop. onResume creates a new one, so code between onStop and
     * onResume must not rely on it.
     */
    public MediaPlayer mediaPlayer;
    /**
     * True while the user drags a seek bar, and also set in onStop and onDestroy. While it is
     * true, the Timer task writes 0 instead of reading the player.
     */
    private boolean isSeekBarChanging;// 播放进度条手动控制标记位
    boolean volume_isplaying;// 语音是否播放
    /**
     * True while an audio row shows its stop icon. The audio click handler chooses between play
     * and stop from this flag, not from the player's state.
     */
    private boolean voice_flag;// 语音播放flag标志位
    /**
     * VideoView of the active video row. Scrolling, a new audio click and video completion all act
     * on this one view.
     */
    private VideoView mVideoView;

    //创建消息处理器，收到消息后刷新列表
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //消息数据写入完毕时刷新列表
            switch (msg.what) {
                // Sent by requestMessage after the database rows for this message have been
                // rewritten.
                case 0:
                    initMyListUser();
                    initUserListView();
                    break;
                //图片存储完毕时刷新列表
                case 1:
                    initMyListUser();
                    initUserListView();
                    break;
                //语音播放结束时，音频行回到播放状态
                case 2:
                    // Sent when a sound finishes. Clearing the flag and redrawing puts the play
                    // icon back on the audio row.
                    voice_flag = false;
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /*
    * 首先设置布局文件，然后通过intent得到通信人信息
    * 再初始化各项操作
    * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The intent extras must be read before initTitle and initMyListUser
        // use them, and the list needs its data before the adapter is attached. The player is
        // created last; the network thread touches views only through the handler, which runs
        // after onCreate returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_circle_history);
        //通过intent得到通信人信息
        Intent intent = getIntent();
        // Without an intent, both names stay null, and the title and database lookup use null.
        if (intent != null) {
            m_message_name = intent.getStringExtra("message_name");		//得到name
            m_message_title = intent.getStringExtra("title_name");		//得到titile
        }
        initTitle();				//初始主界面标题
        initMyListUser();			//初始化listview列表
        initUserListView();			//初始化录入listview
        initBottomItem();			//初始化底部导航按钮
        requestMessage();			//请求消息详情
        intiMediaPlayer();			//初始化音频声音
    }

    /*
    *用法：initTitle()
    *说明：初始界面设计框架--标题栏设计
    */
    public void initTitle() {
        // Reads m_message_title, so it must run after the intent extras are read.
        RelativeLayout titleBar = (RelativeLayout) this.findViewById(R.id.title_bar);
        TextView titleView = (TextView) this.findViewById(R.id.title_self_title);
        TextView leftButton =  (TextView)findViewById(R.id.left_button);
        leftButton.setText("返回");
        leftButton.setTextColor(Color.parseColor("#ffffff"));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back just closes this screen. Playback is released by onStop and onDestroy.
                FunctionMessageActivity.this.finish();
            }
        });
        titleBar.setBackgroundColor(Color.parseColor("#e97b26"));
        titleView.setTextColor(Color.WHITE);
        //设置标题
        titleView.setText(m_message_title);
        titleBar.setVisibility(View.VISIBLE);		//设置visible属性 可见
    }

    /*
    * 用法：initMyListUser()
    * 说明：初始化客户端的消息列表界面数据的读入
    * */
    private void initMyListUser() {
        // Clearing first means repeated calls from the handler do not duplicate rows.
        myTitleList.clear();  //清空消息记录表
        //从数据库中读出对话记录
        readTitleList = databaseManager.ReadChatDetailsMessage(FunctionMessageActivity.this, m_message_name);
        // The header is built from the message name, an empty string and three zeros. getView
        // draws position 0 from it as the title, whatever type it carries.
        UserDetailMsg userDetailMsg = new UserDetailMsg(m_message_name, "", 0, 0, 0);	//配置用户的详细消息
        myTitleList.add(userDetailMsg);
        // With 3 stored rows the list holds 4 items. The data rows sit at positions 1 to 3, which
        // are the positions getView and currentIndex use.
        for (int i = 0; i < readTitleList.size(); i++) {
            myTitleList.add(readTitleList.get(i));		//把会话信息传递进入我们的显示控件 就是adapter适配器
        }
    }

    /*
    * 用法：initUserListView()
    * 说明：初始化用户的列表数据显示框架
    * */
    private void initUserListView() {
        // Each call creates a new adapter and replaces the field, so later notifyDataSetChanged
        // calls reach the adapter that is attached.
        adapter = new myAdapter();	//适配器的设置
        functionMessageListView = (ListView) this.findViewById(R.id.fragment_circle_history_listView);	//找到这个listview
        functionMessageListView.setAdapter(adapter); //重新将列表加载进适配器
        functionMessageListView.setDivider(new ColorDrawable(Color.WHITE));
        //设置onscroll监听器
        functionMessageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //监听滚动状态
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            //监听滚动
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Pauses the video once its row leaves the screen. For example, with currentIndex
                // 5 and rows 0 to 3 visible, 5 is past the last visible row; the position is saved
                // and isPaused is set, so the next bind of row 5 can resume from there.
                if ((currentIndex < firstVisibleItem || currentIndex > functionMessageListView
                        .getLastVisiblePosition())	//如果索引数不在当前页面内 停止视频播放
                        && isPlaying) {
                    playPosition = mVideoView.getCurrentPosition();	//保存视频播放进度
                    mVideoView.pause();					//pause
                    // Detaching the controller keeps its on-screen controls from staying up for a
                    // paused, off-screen video.
                    mVideoView.setMediaController(null);
                    isPaused = true;
                    isPlaying = false;
                }
            }
        });
    }

    /*
    * 用法：initBottomItem()
    * 说明：初始化底部的按键触发
    * */
    public void initBottomItem() {
        // The like and unlike views are found here before any click can happen, because each
        // dialog handler restyles both buttons.
        LinearLayout likeLinearLayout = (LinearLayout) this.findViewById(R.id.buttom_circle_message_item_linearlayout01);		//喜欢按钮所在的linearLayout
        likeImageview = (ImageView) this.findViewById(R.id.buttom_circle_message_item_imageView01);							//图片编号定位
        likeTextView = (TextView) this.findViewById(R.id.buttom_circle_message_item_textView01);							//字体编号定位
        //喜欢按键加入监听
        likeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The URL must be set before uploadLikeMessage starts, since the worker thread
            	// reads the field. The upload starts at once, and the button colours change only
            	// when the dialog is confirmed.
            	uoload_url = "http://vision.host.example/giveliketothemessagefornew/";	
                new AlertDialog.Builder(FunctionMessageActivity.this)
                        .setTitle("提示").setIcon(null).setMessage("你已经赞过了")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int i) {
                                        likeImageview
                                                .setImageResource(R.drawable.like_presses);
                                        likeTextView
                                                .setTextColor(Color.parseColor("#eb6100"));
                                        unlikeImageview
                                                .setImageResource(R.drawable.unlike_normal);
                                        unlikeTextView
                                                .setTextColor(Color.parseColor("#818181"));
                                    }
                                }).show();							//确认后界面的显示颜色发生变化
               /**
                *把点赞发送给服务器
               */
                uploadLikeMessage();
            }
        });

        //点击不喜欢按键的动作
        LinearLayout unlikeLinearLayout = (LinearLayout) this
                .findViewById(R.id.buttom_circle_message_item_linearlayout02);
        // Kept in fields because the like dialog resets these views to their normal look.
        unlikeImageview = (ImageView) this
                .findViewById(R.id.buttom_circle_message_item_imageView02);
        unlikeTextView = (TextView) this
                .findViewById(R.id.buttom_circle_message_item_textView02);
        //不喜欢按键加载监听
        unlikeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Same flow as the like button, with the unlike endpoint, so the shared
            	// uploadLikeMessage sends to whichever URL was set last.
            	uoload_url = "http://vision.host.example/giveunliketothemessagefornew/";	
                new AlertDialog.Builder(FunctionMessageActivity.this)
                        .setTitle("提示").setIcon(null).setMessage("你已经踩过了")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int i) {
                                        unlikeImageview
                                                .setImageResource(R.drawable.unlike_presses);
                                        unlikeTextView
                                                .setTextColor(Color.parseColor("#eb6100"));
                                        likeImageview
                                                .setImageResource(R.drawable.like_normal);
                                        likeTextView
                                                .setTextColor(Color.parseColor("#818181"));
                                    }
                                }).show();
                /**
                *把踩发送给服务器
               */
                uploadLikeMessage();
            }
        });

        //评论设置跳转其他界面
        LinearLayout contentLinearLayout = (LinearLayout) this
                .findViewById(R.id.buttom_circle_message_item_linearlayout03);
        //评论按键的监听按键赋予
        contentLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment screen receives only the message name, under the same extra key this
                // activity reads.
                Intent intent = new Intent();
                intent.setClass(FunctionMessageActivity.this,
                        CommentActivity.class);
                intent.putExtra("message_name", m_message_name);
                startActivity(intent);
            }
        });
    }

    //上传点赞或者踩的信息
    public void uploadLikeMessage() {
    	//开启一个子线程
        Thread uploadMsg = new Thread(new Runnable() {
			@Override
			public void run() {
               // Posts a JSON body with the user name and message name, using 3000 ms connect and
               // read timeouts. The reply is parsed only for status 200. Any exception ends the
               // thread without any change on screen.
               try {
                    HttpPost httpPost = new HttpPost(uoload_url);
                    httpPost.addHeader("Authorization", "your token");
                    httpPost.addHeader("Content-Type", "application/json");
                    httpPost.addHeader("User-Agent", "imgfornote");
                    httpPost.addHeader("charset", "UTF-8");
                    JSONObject obj = new JSONObject();
                    // The user name is read from the local database on this worker thread.
                    obj.put("user_name", databaseManager.IsStaffReadUsername(FunctionMessageActivity.this));
                    obj.put("message_name", m_message_name);
                    StringEntity se = new StringEntity(obj.toString(), "UTF-8");
                    httpPost.setEntity(se);
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                            3000);// 设置连接超时参数
                    HttpConnectionParams.setSoTimeout(httpClient.getParams(), 3000);// 设置请求超时参数
                    HttpResponse response = httpClient.execute(httpPost);
                    System.out.println("response.getStatusLine().getStatusCode() = "
                        + response.getStatusLine().getStatusCode());
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String rev = EntityUtils.toString(response.getEntity());
                        obj = new JSONObject(rev);
                    }
                } catch (ClientProtocolException e) {

                } catch (IOException e) {

                } catch (Exception e) {
                }
			}
        });
        uploadMsg.start();		//子线程开启
    }

    /*
    * 用法：requestMessage()
    * 说明：向服务器请求消息详情并写入数据库
    * */
    public void requestMessage() {
    	//定义线程
        Thread reMessage = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread because it blocks on the network. On status 200 it
                // rewrites this message's rows and sends handler message 0. Other statuses and any
                // exception send nothing, so the cached rows stay on screen.
                try {
                	
                	
                	String re_url = "http://vision.host.example/checkmessagetoread/";
                	
                    HttpPost httpPost = new HttpPost(re_url);
                    httpPost.addHeader("Authorization", "your token");
                    httpPost.addHeader("Content-Type", "application/json");
                    httpPost.addHeader("User-Agent", "imgfornote");
                    httpPost.addHeader("charset", "UTF-8");
                    JSONObject obj = new JSONObject();
                    obj.put("user_name", databaseManager.IsStaffReadUsername(FunctionMessageActivity.this));
                    obj.put("message_name", m_message_name);
                    StringEntity se = new StringEntity(obj.toString(), "UTF-8");
                    httpPost.setEntity(se);
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                            3000);// 设置连接超时参数
                    HttpConnectionParams.setSoTimeout(httpClient.getParams(), 3000);// 设置请求超时参数
                    HttpResponse response = httpClient.execute(httpPost);
                    System.out.println("response.getStatusLine().getStatusCode() = "
                            + response.getStatusLine().getStatusCode());
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String rev = EntityUtils.toString(response.getEntity());
                        JSONObject obj1 = new JSONObject(rev);
                        int detail_number = 0;
                        // The count only decides whether the array is read. The loop below walks
                        // the array's own length.
                        detail_number = obj1.getInt("detail_message_numbers");
                        Log.e("msgtrace", "obj is " + obj1);
                        // Deleting before writing keeps stale rows out. If parsing fails after
                        // this, the catch skips the refresh, and the table keeps only the rows
                        // written so far until the next successful request.
                        databaseManager.DeleteChatDetailsMessage(FunctionMessageActivity.this, m_message_name);
                        // Rows are written only when the server reports at least one entry; the
                        // refresh is posted either way, so deleted rows leave the screen too.
                        if (detail_number > 0) {
                            JSONArray jsonArray = obj1.getJSONArray("detail_contents_of_the_message");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                int message_detail_line = jsonObject.getInt("message_detail_line");
                                // Type codes match getView: 0 text, 1 image, 2 audio, 3 video.
                                // Other values are stored but drawn as nothing.
                                int message_detail_type = jsonObject.getInt("message_detail_type");
                                int message_detail_number = jsonObject.getInt("message_detail_number");
                                String message_detail_introduction = jsonObject.getString("message_detail_introduction");
                                String message_detail_content = jsonObject.getString("message_detail_content");
                                Log.e("msgtrace", "message_detail_line is " + message_detail_line);
                                // 图片初始化处理
                                if (message_detail_type == 1) {
                                    initImageLoader(m_message_name + message_detail_line);
                                    loadImage(message_detail_content);
                                }
                                // 写入数据库
                               databaseManager.WriteChatDetailsMessage(FunctionMessageActivity.this, m_message_name, message_detail_type, message_detail_line, message_detail_number, message_detail_introduction, message_detail_content);
                            }
                        }
                        // This is sent even when no rows were written, so an emptied message
                        // leaves only the header row.
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                } catch (ClientProtocolException e) {
                    // Each catch only logs, so network, protocol and JSON failures all leave the
                    // list as it was.
                    Log.e("msgtrace", "11111111111111111111111111111111111111");
                } catch (IOException e) {
                    Log.e("msgtrace", "222222222222222222222222222222222222222");
                } catch (Exception e) {
                    Log.e("msgtrace", "333333333333333333333333333333333333333333");
                }
            }
        });
        reMessage.start();		//子线程的开始
    }

    //注册监听器
    private LoadingListener mloading_Listener;
    /**
     * Each call replaces the shared field with a new listener holding its own photoNumber. Loads
     * already requested keep the listener they were given.
     */
    private void initImageLoader(final String photoNumber) {
        mloading_Listener = new LoadingListener() {
            @Override
            public void onLoadingFailed(ImageLoaderTask loaderTask,
                                        String failMessage) {

            }
            @Override
            public void onLoadingComplete(ImageLoaderTask loaderTask) {
            	// A null bitmap stores nothing and sends no refresh, so that image row stays
            	// blank. Failed loads are ignored the same way.
            	Bitmap bitmap = loaderTask.getImageInfo().getBitmap();
                if (bitmap != null) {
                    // 将bitmap转为byte数组
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
                    // PNG is lossless, so the quality value 100 has no effect. The stored bytes
                    // are decoded again with BitmapFactory in getView.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
                    byte[] photo_data_read = baos.toByteArray();  
                    databaseManager.WriteUserPhotoAddress(FunctionMessageActivity.this,
                   		photo_data_read, photoNumber);
                    // 通知myAdapter图片存储完毕！
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        };
    }

    /**
     * Does nothing while MainApplication.intiFlag is false, and then the image row stays blank.
     * Otherwise it asks the media service for a 100×100 variant of the URL and loads it with the
     * listener built last.
     */
    public void loadImage(String image_url) {
        Log.e("msgtrace", "1111111111111");
        if(MainApplication.intiFlag) {
            ImageOptions image_options =  new ImageOptions.Builder().width(100).height(100).build();
            String uri = MainApplication.mediaService.getImageUri(image_url, image_options);
            // Each request is tagged with the current elapsed-realtime value.
            LoaderOptions options = new LoaderOptions.Builder().tag(SystemClock.elapsedRealtime()).build();
            MainApplication.mediaService.loadImage(uri, options, mloading_Listener);
            Log.e("msgtrace", "33333333333333");
        }
    }

    //音频处理的第一步设置，才是后期音频播放，与其他的不同
    public void intiMediaPlayer() {
        // Called from onCreate and again from onResume after MediaPlayerstop has released the
        // previous player. Any exception is only printed, which leaves whatever player was
        // assigned.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);//音量按键调节媒体音量大小
            //监听缓冲事件
            mediaPlayer
                    .setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp,
                                                      int percent) {
                        }
                    });
            //监听mediaPlayer准备完毕
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts as soon as preparation finishes.
                    // The duration is in milliseconds, so seek bar progress is in milliseconds too.
                    seekBar.setMax(mp.getDuration());//获取影音视频总毫秒
                    // onPrepared depends on seekBar having been bound by an audio row, and audio
                    // is only started from a row click.
                    mp.start();

                }
            });
            // Completion goes through the handler, so the flag reset and redraw run on the UI
            // thread.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * start works only on a player that has a prepared source, such as one prepared by
     * MediaPlayerplayUrl.
     */
    public void MediaPlayerplay() {
        mediaPlayer.start();
    }

    public void MediaPlayerplayUrl(String url) {
        try {
            // reset returns the player to its idle state, so a new source can be set while another
            // sound is loaded or playing.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // 异步缓冲网络音频，不阻塞界面线程；缓冲完毕后 onPrepared 开始播放
            mediaPlayer.prepareAsync();
            // The task runs every 50 ms on the Timer's own thread. It drives whichever seek bar
            // was bound last. The previous sound's timer is cancelled first.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // The first run happens at once, then every 50 ms, until MediaPlayerstop or the next
            // MediaPlayerplayUrl cancels the timer.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // While the user drags, or after the player is released in onStop or
                    // onDestroy, the task writes 0 instead of reading the player's position. The
                    // lock keeps MediaPlayerstop from releasing the player during the read.
                    synchronized (FunctionMessageActivity.this) {
                        if (!isSeekBarChanging) {
                            // getCurrentPosition is in milliseconds, which matches the maximum set
                            // in onPrepared.
                            seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        } else {
                            seekBar.setProgress(0);
                        }
                    }

                }
            }, 0, 50);
        } catch (IllegalArgumentException e) {
            // A bad URL or an unreadable source is only printed, and the row keeps its stop icon
            // until the user clicks it.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //pause按键的设置
    public void MediaPlayerpause() {
        // Pauses without releasing, so MediaPlayerplay can continue from the same point.
        mediaPlayer.pause();// 暂停播放。
    }

    /**
     * Synchronized on the activity, the same lock the Timer task takes. Cancelling the timer first
     * stops further runs. Afterwards the player is null until onResume creates a new one.
     */
    public synchronized void MediaPlayerstop() {
        if (timer != null) {
            timer.cancel();
        }
        if (mediaPlayer != null) {
            // 没有播放过的播放器不能 stop
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();// 停止播放
            mediaPlayer.release();// 释放已经分配的资源
            mediaPlayer = null;
        }
    }
    @Override
    protected void onResume() {
        // On the first resume the player from onCreate exists and nothing happens. After onStop it
        // is null; the flags are cleared, a new player is made, and a redraw turns any stop icon
        // back to play.
        super.onResume();
        // onStop 会释放播放器，返回时重新创建
        if (mediaPlayer == null) {
            isSeekBarChanging = false;
            voice_flag = false;
            intiMediaPlayer();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before stopping, so a Timer run already waiting writes 0 rather than
        // reading the released player.
        isSeekBarChanging = true;
        MediaPlayerstop();
        // This only asks the runtime to collect garbage, and the runtime may ignore it.
        System.gc();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops and releases audio. onResume rebuilds the player if the user
        // returns.
        isSeekBarChanging = true;
        MediaPlayerstop();
        System.gc();
    }

    //得到语音进度
    public class MySeekBar implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the Timer from overwriting the bar while the user drags it.
            isSeekBarChanging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeekBarChanging = false;
            // The progress is in milliseconds, so it can be passed straight to seekTo.
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    }

    //消息列表适配器
    class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return myTitleList.size();
        }

        @Override
        public Object getItem(int position) {
            return myTitleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions are used as IDs, so IDs change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Position 0 is the header built in initMyListUser. Its time and introduction views
            // are hidden, and only the name view is filled.
            if (position == 0) {
                convertView = LayoutInflater.from(FunctionMessageActivity.this).inflate(
                        R.layout.listview_adapter_title, null);
                //初始化name和time控件
                TextView name_textView = (TextView) convertView
                        .findViewById(R.id.listview_adapter_title_name);
                TextView time_textView = (TextView) convertView
                        .findViewById(R.id.listview_adapter_time_textView);
                TextView instroduction_textView = (TextView) convertView
                        .findViewById(R.id.listview_adapter_introduction_textView);
                //设置普通文字序列内容
                name_textView.setText(myTitleList.get(position).getMessageDetailIntroduction());
                time_textView.setVisibility(View.INVISIBLE);//不可见
                instroduction_textView.setVisibility(View.INVISIBLE);
            } else {
                int message_detail_type = myTitleList.get(position).getMessageDetailType();
                switch (message_detail_type) {
                    case 0:
                        convertView = LayoutInflater.from(FunctionMessageActivity.this).inflate(
                                R.layout.listview_adapter_text, null);
                        TextView adapter_name_textView = (TextView) convertView
                                .findViewById(R.id.listview_adapter_info_name);
                        adapter_name_textView
                                .setText(myTitleList.get(position).getMessageDetailContent());
                        break;
                    // Image bytes are read by message name plus line number, the key
                    // initImageLoader stored them under. Until the load finishes the bytes are
                    // null and the view stays empty; handler message 1 then rebuilds the list.
                    case 1:
                        convertView = LayoutInflater.from(FunctionMessageActivity.this).inflate(
                                R.layout.listview_adapter_image, null);
                        ImageView imageView = (ImageView) convertView
                                .findViewById(R.id.listview_adapter_image_imageview);
                        imageView.setContentDescription("图片：聊天记录");
                        byte[] user_image = databaseManager.readUserPhotoAddress(
                                FunctionMessageActivity.this, m_message_name + myTitleList//（通信人+序列号）做图片文件
                                        .get(position).getMessageDetailLine());
                        if (user_image != null) {
                            // 讲byte[]转化图片显示
                            Bitmap bitmap = BitmapFactory.decodeByteArray(user_image, 0,
                                    user_image.length);
                            imageView.setImageBitmap(bitmap);
                        }
                        break;
                    // Re-points the shared seekBar field at this row, so after several audio rows
                    // are bound the Timer drives the last one.
                    case 2:
                        convertView = LayoutInflater.from(FunctionMessageActivity.this).inflate(
                                R.layout.listview_adapter_volume, null);
                        volume_isplaying = false;
                        final ImageView volume_imageView = (ImageView) convertView.findViewById(
                                R.id.listview_adapter_volume_imageView6);
                        TextView volume_time_textView = (TextView) convertView
                                .findViewById(R.id.listview_adapter_volume_timer);
                        volume_current_time_textView = (TextView) convertView
                                .findViewById(R.id.listview_adapter_volume_cur_timer);//前面时序
                        TextView volume_name_textView = (TextView) convertView
                                .findViewById(R.id.listview_adapter_volume_name);
                        //初始化name
                        volume_name_textView.setText(myTitleList.get(position).getMessageDetailIntroduction());
                        volume_imageView.setImageResource(R.drawable.play_sound_64);
                        seekBar = (SeekBar) convertView.findViewById(R.id.listview_adapter_volume_playseekBar);
                        seekBar.setOnSeekBarChangeListener(new MySeekBar());
                        String video_time;
                        String video_min;
                        String video_second;
                        String video_hour;
                        // The detail number is treated as seconds. For 3730: hours 1, remainder
                        // 130, minutes "02", seconds 10, giving "1:02:10". For 3600 it is "1:00:00",
                        // for 130 "02:10" and for 65 "01:05". For 45 it is just "45".
                        if (myTitleList.get(position).getMessageDetailNumber() >= 3600) {
                            video_hour = String.valueOf(myTitleList.get(position).getMessageDetailNumber() / 3600);
                            int min = myTitleList.get(position).getMessageDetailNumber() % 3600;
                            // A remainder under 600 seconds is under ten minutes, so the minutes
                            // get a leading zero; 3730 leaves 130, which becomes "02".
                            if (min < 600) {
                                video_min = "0" + String.valueOf(min / 60);
                            } else {
                                video_min = String.valueOf(min / 60);
                            }
                            video_second = String.format("%02d", min % 60);
                            video_time = video_hour + ":" + video_min + ":"
                                    + video_second;

                        } else if (myTitleList.get(position).getMessageDetailNumber() > 60) {
                            if (myTitleList.get(position).getMessageDetailNumber() < 600) {
                                video_min = "0" + String.valueOf(myTitleList.get(position).getMessageDetailNumber() / 60);
                            } else {
                                video_min = String.valueOf(myTitleList.get(position).getMessageDetailNumber() / 60);
                            }
                            video_second = String.format("%02d", myTitleList.get(position).getMessageDetailNumber() % 60);
                            video_time = video_min + ":" + video_second;

                        } else {
                            video_time = String.valueOf(myTitleList.get(position).getMessageDetailNumber());
                        }
                        volume_time_textView.setText(video_time);
                        // The audio row the user is playing shows its stop control again when it is
                        // bound anew; the sound goes on where it is.
                        if (mediaPlayer != null && mediaPlayer.isPlaying() && currentIndex == position) {
                            Log.e("msgtrace", "here!!!!!!!!!!!!!!!!!!!!");
                            voice_flag = true;
                            volume_imageView.setContentDescription("点击停止");
                            volume_imageView
                                    .setImageResource(R.drawable.pause_sound_64);
                        }
                        // The click toggles on voice_flag. While any audio row is playing, a click
                        // on any audio row stops playback instead of starting another sound. A
                        // playing video is stopped and redrawn first, so audio and video do not
                        // play together.
                        volume_imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                currentIndex = position;
                                if (mVideoView != null && mVideoView.isPlaying()) {   //视频界面不为空且正在播放。
                                    mVideoView.seekTo(0);
                                    mVideoView.stopPlayback();
                                    currentIndex = -1;
                                    isPaused = false;
                                    isPlaying = false;
                                    adapter.notifyDataSetChanged();
                                }
                                String m_current_url;
                                if (!voice_flag) {
                                    m_current_url = myTitleList.get(position).getMessageDetailContent();
                                    MediaPlayerplayUrl(m_current_url);
                                    voice_flag = true;
                                    volume_imageView.setContentDescription("点击停止");
                                    volume_imageView.setImageResource(R.drawable.pause_sound_64);
                                } else {
                                    // stop is called only while the player is playing. The player
                                    // is kept, and the next MediaPlayerplayUrl resets it.
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.stop();
                                    }
                                    voice_flag = false;
                                    volume_imageView.setContentDescription("点击播放");
                                    volume_imageView.setImageResource(R.drawable.play_sound_64);
                                }
                            }
                        });

                        break;
                    // The video layout starts with its stop overlay hidden. Only the row at
                    // currentIndex gets a VideoView and starts playing. Other video rows show the
                    // play overlay.
                    case 3:
                        convertView = LayoutInflater.from(FunctionMessageActivity.this).inflate(
                                R.layout.listview_adapter_video, null);
                        RelativeLayout relativeLayout = (RelativeLayout) convertView
                                .findViewById(R.id.listview_adapter_info_video_relativelayout);
                        linearLayout_play = (LinearLayout) convertView
                                .findViewById(R.id.linearlayout_video_play_btn);
                        linearLayout_stop = (LinearLayout) convertView
                                .findViewById(R.id.linearlayout_video_pause_btn);
                        // A tap on the row area brings back the overlay that matches isPlaying:
                        // stop while playing, play otherwise.
                        relativeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isPlaying) {
                                    linearLayout_stop.setVisibility(View.VISIBLE);
                                } else {
                                    linearLayout_play.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        videoPlayBtn = (ImageButton) convertView
                                .findViewById(R.id.video_play_btn);
                        videoStopBtn = (ImageButton) convertView
                                .findViewById(R.id.video_pause_btn);
                        videoPlayBtn.setVisibility(View.VISIBLE);
                        linearLayout_stop.setVisibility(View.GONE);
                        if (currentIndex == position) {
                            linearLayout_play.setVisibility(View.GONE);
                            // A new start (playPosition -1) or a rebind during playback stops the
                            // previous VideoView before this row's view takes over the field.
                            if (isPlaying || playPosition == -1) {
                                if (mVideoView != null) {
                                    mVideoView.setVisibility(View.GONE);
                                    mVideoView.stopPlayback();
                                }
                            }
                            mVideoView = (VideoView) convertView
                                    .findViewById(R.id.listview_adapter_video_videoView);
                            mVideoView.setVisibility(View.VISIBLE);
                            mVideoView.requestFocus();
                            // Resumes after a scroll pause. For example, a video paused at 12000
                            // ms gets its path set again, seeks to 12000 and starts. A saved
                            // position of 0 takes the new-video branch instead.
                            if (playPosition > 0 && isPaused) {
                                // 新的视频控件要重新设置路径，从保存的进度继续播放
                                mVideoView.setVideoPath(myTitleList.get(position).getMessageDetailContent());
                                mVideoView.seekTo(playPosition);
                                mVideoView.start();
                                isPaused = false;
                                isPlaying = true;
                            } else {
                                // Playback begins in onPrepared below, once the new path has been
                                // prepared.
                                mVideoView.setVideoPath(myTitleList.get(position).getMessageDetailContent());
                                isPaused = false;
                                isPlaying = true;
                                System.out.println("播放新的视频");
                            }
                            // At the end of playback the state is reset and the list redrawn, so
                            // the row shows its play overlay again.
                            mVideoView
                                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            if (mVideoView != null) {
                                                mVideoView.seekTo(0);
                                                mVideoView.stopPlayback();
                                                currentIndex = -1;
                                                isPaused = false;
                                                isPlaying = false;
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mVideoView.start();
                                }
                            });
                            // Tapping a playing video shows the play overlay and hides the stop
                            // overlay.
                            mVideoView
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (mVideoView.isPlaying()) {
                                                Log.e("msgtrace", "hello??????????????????????");
                                                linearLayout_play.setVisibility(View.VISIBLE);
                                                linearLayout_stop.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                        } else {
                            linearLayout_play.setVisibility(View.VISIBLE);
                            linearLayout_stop.setVisibility(View.GONE);
                        }
                        // Play marks this row active and clears the saved position. The redraw
                        // then binds the row through the currentIndex branch, which starts the
                        // video. Playing audio is stopped so only one medium plays.
                        videoPlayBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                currentIndex = position;
                                playPosition = -1;
                                adapter.notifyDataSetChanged();
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                    voice_flag = false;
                                }
                                linearLayout_stop.setVisibility(View.GONE);
                            }
                        });
                        // Stop rewinds and stops the current VideoView and swaps the overlays.
                        // currentIndex and isPlaying keep their values.
                        videoStopBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mVideoView.seekTo(0);
                                mVideoView.stopPlayback();
                                linearLayout_stop.setVisibility(View.GONE);
                                linearLayout_play.setVisibility(View.VISIBLE);
                            }
                        });
                        break;
					default:
						break;
                }
            }
            // Types without a case leave convertView as it was passed in.
            return convertView;
        }
    }
}
