/*
 * Runs a listening test screen. A worker thread downloads a list of clip URLs into the local
 * database, and the screen picks one clip at random and plays it through a MediaPlayer. The user
 * then rates the clip on a three-step scale, and each rating is posted back to the server on
 * another worker thread. The UI thread and both workers share myTitleList, hrtf_num, hrtf_level
 * and the database manager, and the workers report back to the UI only through the handler's
 * message codes. Play or next greys out the rating buttons and the completion callback re-enables
 * them, while the player is released in onStop and rebuilt in onResume.
 */
package cn.tormebex.intoerchat.hrtftest;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.database.DatabaseManager;
import cn.tormebex.intoerchat.listview.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HRTFDataTest extends Activity implements View.OnClickListener {

    /**
     * Shared by the UI thread and both worker runnables to read the stored clips and the user name
     * and to rewrite the stored clips.
     */
    public DatabaseManager databaseManager = new DatabaseManager();

    /**
     * Replaced as a whole by initMediaUrl. Each entry's content is played as a URL, and its name
     * is parsed as the clip number when a rating is uploaded.
     */
    private List<User> myTitleList = new ArrayList<>();

    public String m_current_url = "";
    public MediaPlayer mediaPlayer;
    public TextView hrtfTestStart,hrtfTestNext,hrtfTestResultGood,hrtfTestResultMid,hrtfTestResultBad;
    /**
     * For each button, true means the next press starts playback and false means it stops it. Both
     * are set back to true when a clip finishes playing.
     */
    public boolean btn_start_index = true,btn_next_index = true;
    /**
     * hrtf_num is an index into myTitleList, not a clip number. hrtf_level holds the latest
     * rating: 2 good, 1 mid, 0 bad.
     */
    public int hrtf_num,hrtf_level;
    // 0: 下载完成后重新读取列表；1: 播放结束，恢复按钮
        private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is built during field initialisation on the UI thread with the
            // no-argument constructor, so it handles messages on that thread and may touch views.
            // The worker threads and the completion callback reach the UI only through it.
            switch (msg.what) {
                case 0:
                    // Rereads the rows the download just wrote and draws a fresh random index,
                    // replacing the index that onCreate drew from the older rows.
                    initMediaUrl();
                     break;
                case 1:
                    // Clears both toggles, so the next press of either button plays again instead
                    // of stopping, no matter which button started the clip.
                    btn_start_index = true;
                    btn_next_index = true;
                    hrtfTestStart.setBackgroundResource(R.drawable.button_background_rad_50);
                    hrtfTestStart.setEnabled(true);
                    hrtfTestStart.setText("再听一次");
                    hrtfTestNext.setBackgroundResource(R.drawable.button_background_rad_50);
                    hrtfTestNext.setEnabled(true);
                    hrtfTestNext.setText("下一组");
                    hrtfTestResultGood.setBackgroundResource(R.drawable.button_background_rad_50);
                    hrtfTestResultGood.setEnabled(true);
                    hrtfTestResultMid.setBackgroundResource(R.drawable.button_background_rad_50);
                    hrtfTestResultMid.setEnabled(true);
                    hrtfTestResultBad.setBackgroundResource(R.drawable.button_background_rad_50);
                    hrtfTestResultBad.setEnabled(true);
                     break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intoer_hrtf_test);
        initTitle();
        initWidget();
        // The download runs alongside the rest of onCreate. initMediaUrl below reads whatever rows
        // are already stored, and message 0 repeats that once new rows are written. The player is
        // built here because onClick uses it without a null check.
        Thread requestHrtfMsg = new Thread(request_hrtf);
        requestHrtfMsg.start();
        intiMediaPlayer();
        initMediaUrl();
    }
    private void initTitle() {
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setVisibility(View.VISIBLE);
        TextView titleView = (TextView) findViewById(R.id.title_self_title);
        TextView leftButton = (TextView) findViewById(R.id.left_button);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.demo_common_back_btn_white, 0 , 0, 0);
        leftButton.setTextColor(Color.WHITE);
        leftButton.setText("返回");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HRTFDataTest.this.finish();
            }
        });
        titleBar.setBackgroundColor(Color.parseColor("#e97b26"));
        titleView.setTextColor(Color.WHITE);
        titleView.setText("立体声音体验");
        TextView rightButton = (TextView) findViewById(R.id.right_button);
        rightButton.setVisibility(View.GONE);
    }
    public void initWidget(){
        hrtfTestStart = (TextView) findViewById(R.id.hrtf_test_begin);
        hrtfTestStart.setOnClickListener(this);
        hrtfTestNext = (TextView) findViewById(R.id.hrtf_test_next);
        hrtfTestNext.setOnClickListener(this);
        hrtfTestResultGood = (TextView) findViewById(R.id.hrtf_test_result_good);
        hrtfTestResultGood.setOnClickListener(this);
        hrtfTestResultMid = (TextView) findViewById(R.id.hrtf_test_result_mid);
        hrtfTestResultMid.setOnClickListener(this);
        hrtfTestResultBad = (TextView) findViewById(R.id.hrtf_test_result_bad);
        hrtfTestResultBad.setOnClickListener(this);
        // Only the play button starts enabled; next and the ratings wait until a clip has played
        // to the end.
        initButtonStatus();
    }
    /**
     * Greys out and disables next and all three rating buttons, but leaves the play button as it
     * is.
     */
    public void initButtonStatus(){
        hrtfTestNext.setBackgroundResource(R.drawable.button_background_gary_rad_50);
        hrtfTestNext.setEnabled(false);
        hrtfTestResultGood.setBackgroundResource(R.drawable.button_background_gary_rad_50);
        hrtfTestResultGood.setEnabled(false);
        hrtfTestResultMid.setBackgroundResource(R.drawable.button_background_gary_rad_50);
        hrtfTestResultMid.setEnabled(false);
        hrtfTestResultBad.setBackgroundResource(R.drawable.button_background_gary_rad_50);
        hrtfTestResultBad.setEnabled(false);
    }
    public void initMediaUrl(){
        myTitleList = databaseManager.ReadChatHrtfMessage(this);
        // Math.random() lies in [0,1). With 5 rows a draw of 0.93 gives 4.65, which truncates to
        // index 4, so the index is always below the size, and an empty list gives 0.
        hrtf_num = (int)(Math.random() * myTitleList.size());
        Log.e("sunnn", "hrtf_num = " + hrtf_num );

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.hrtf_test_begin:
                // Plays the clip at the current hrtf_num, so repeated presses replay the same clip
                // until next draws another.
                if(btn_start_index){
                    if(myTitleList!= null && myTitleList.size()>0){
                        m_current_url = myTitleList.get(hrtf_num).getContent();
                        MediaPlayerplayUrl(m_current_url);
                    }
                    hrtfTestStart.setText("停止");
                    // Next and the ratings stay disabled while the clip plays; they come back only
                    // when onCompletion posts message 1.
                    initButtonStatus();
                    btn_start_index = false;
                }else{
                    hrtfTestStart.setText("再听一次");
                    btn_start_index = true;
                    // This branch does not re-enable the other buttons; only message 1 from
                    // onCompletion does that.
                    if(mediaPlayer.isPlaying()) mediaPlayer.stop();
                }
                // 播放和停止不是评分，不上传
                return;
            case R.id.hrtf_test_next:
                if(btn_next_index) {
                    // The new index is drawn before the list is checked, and it can repeat the
                    // current clip. With a single row it is always 0.
                    hrtf_num = (int)(Math.random() * myTitleList.size());
                    if(myTitleList!= null && myTitleList.size()>0){
                           m_current_url = myTitleList.get(hrtf_num).getContent();
                        MediaPlayerplayUrl(m_current_url);
                 }
                    // Unlike play, next also disables the play button, so only the next button can
                    // stop the clip it started.
                    hrtfTestStart.setEnabled(false);
                    hrtfTestStart.setBackgroundResource(R.drawable.button_background_gary_rad_50);
                    hrtfTestNext.setText("停止");
                    hrtfTestResultGood.setBackgroundResource(R.drawable.button_background_gary_rad_50);
                    hrtfTestResultGood.setEnabled(false);
                    hrtfTestResultMid.setBackgroundResource(R.drawable.button_background_gary_rad_50);
                    hrtfTestResultMid.setEnabled(false);
                    hrtfTestResultBad.setBackgroundResource(R.drawable.button_background_gary_rad_50);
                    hrtfTestResultBad.setEnabled(false);
                    btn_next_index = false;
                }else{
                    hrtfTestNext.setText("下一组");
                    btn_next_index = true;
                    if(mediaPlayer.isPlaying()) mediaPlayer.stop();
                }
                return;
            case R.id.hrtf_test_result_good:
                // Good, mid and bad map to 2, 1 and 0. Each rating greys out all three buttons, so
                // a clip takes one rating until message 1 re-enables them.
                hrtf_level = 2;
                hrtfTestResultGood.setBackgroundResource(R.drawable.button_background_gary_rad_50);
                hrtfTestResultGood.setEnabled(false);
                hrtfTestResultMid.setBackgroundResource(R.drawable.button_background_gary_rad_50);
                hrtfTestResultMid.setEnabled(false);
                hrtfTestResultBad.setBackgroundResource(R.drawable.button_background_gary_rad_50);
                hrtfTestResultBad.setEnabled(false);
                break;
            case R.id.hrtf_test_result_mid:
                hrtf_level = 1;
                hrtfTestResultGood.setBackgroundResource(R.drawable.button_background_gary_rad_50);
                hrtfTestResultGood.setEnabled(false);
                hrtfTestResultMid.setBackgroundResource(R.drawable.button_background_gary_rad_50);
                hrtfTestResultMid.setEnabled(false);
                hrtfTestResultBad.setBackgroundResource(R.drawable.button_background_gary_rad_50);
                hrtfTestResultBad.setEnabled(false);
                break;
            case R.id.hrtf_test_result_bad:
                hrtf_level = 0;
                hrtfTestResultGood.setBackgroundResource(R.drawable.button_background_gary_rad_50);
                hrtfTestResultGood.setEnabled(false);
                hrtfTestResultMid.setBackgroundResource(R.drawable.button_background_gary_rad_50);
                hrtfTestResultMid.setEnabled(false);
                hrtfTestResultBad.setBackgroundResource(R.drawable.button_background_gary_rad_50);
                hrtfTestResultBad.setEnabled(false);
                break;
            default:
                break;
        }
        // Reached only after a rating button; play, stop and next return above. Each rating
        // uploads the current hrtf_num and hrtf_level.
        Thread upHrtf = new Thread(update_runnable);
        // The worker reads hrtf_num and hrtf_level when it runs, not when it is started here.
        upHrtf.start();
    }
    public void intiMediaPlayer() {
        try {
            // The listeners set here drive playback. prepareAsync in MediaPlayerplayUrl leads to
            // onPrepared, which starts the sound, and the end of the clip leads to onCompletion,
            // which restores the buttons.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();

                }

            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Routed through the handler rather than touching the buttons here, so the
                    // button reset lives only in case 1.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 播放
     */
    public void MediaPlayerplay() {
        mediaPlayer.start();

    }

    /**
     * 加载多媒体
     */
    public void MediaPlayerplayUrl(String url) {
        try {

            // Resetting returns the player to the idle state, so setDataSource is accepted after
            // an earlier clip has played, finished or been stopped.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // Prepared in the background, so the UI thread is not blocked while the URL loads;
            // onPrepared starts the sound. A failure to start is only printed, and no sound plays.
            mediaPlayer.prepareAsync();// 缓冲
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 暂停
     */
    public void MediaPlayerpause() {
        mediaPlayer.pause();
    }

    /**
     * 停止
     */
    public void MediaPlayerstop() {
        // The null check lets both onStop and onDestroy call this; the second call finds the
        // player already released and does nothing.
        if(mediaPlayer!=null){
            // 还没有播放过的播放器不能 stop
            if(mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            // Cleared so that onResume knows to build a new player before the buttons use it
            // again.
            mediaPlayer = null;
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // onStop 会释放播放器，返回时重新创建
        if (mediaPlayer == null) {
            intiMediaPlayer();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaPlayerstop();
        System.gc();
    }
    @Override
    protected void onStop() {
        super.onStop();
        MediaPlayerstop();
        System.gc();
    }
    /**
     * Runs on a worker thread because the HTTP call blocks. It posts the user name as JSON and
     * expects hrtf_numbers and comments_all_message in the reply.
     */
    Runnable request_hrtf = new Runnable() {
        @Override
        public void run() {
            // Any failure, whether network, HTTP or JSON, is caught and dropped without a message,
            // leaving the stored rows and the buttons unchanged.
            try {
                String url= "https://server.example/downloadhrtfvoice/";
                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Authorization", "your token");
                httpPost.addHeader("Content-Type", "application/json");
                httpPost.addHeader("User-Agent", "imgfornote");
                JSONObject obj = new JSONObject();
                obj.put("user_name",databaseManager.IsStaffReadUsername(HRTFDataTest.this));
                StringEntity se   = new StringEntity (obj.toString());
                httpPost.setEntity(se);
                //发送请求
                HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
                //得到应答
                String rev = EntityUtils.toString(httpResponse.getEntity());
                //生成json对象
                JSONObject obj1 = new JSONObject(rev);
                // This local hrtf_num is a count sent by the server and hides the field of the
                // same name, which holds a list index.
                int hrtf_num = obj1.getInt("hrtf_numbers");
                // Stored rows are replaced only when the server reports at least one clip; a count
                // of 0 keeps the old rows and sends no message.
                if (hrtf_num > 0) {
                    JSONArray jsonArray = obj1.getJSONArray("comments_all_message");
                    // Old rows are deleted before the new ones are written, so the table holds
                    // only this response's clips. Message 0 is sent only after every row has been
                    // written.
                    databaseManager.DeleteChatHrtfMsg(HRTFDataTest.this);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String hrtf_id  = jsonObject.getString("hrtf_voice_index");
                        String hrtf_url  = jsonObject.getString("hrtf_voice_url");
                        databaseManager.WriteChatHrtfMsg(HRTFDataTest.this,hrtf_id,hrtf_url);
                    }
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }catch (Exception e) {
            }
        }
    };
    /**
     * Posts one rating as JSON with the user name, hrtf_times set to 1, and hrtf_result holding a
     * one-element array with the clip number and level.
     */
    Runnable update_runnable = new Runnable() {
        @Override
        public void run() {
            try {
                String url="https://server.example/uploadhrtftestresult/";
                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Authorization", "your token");
                httpPost.addHeader("Content-Type", "application/json");
                httpPost.addHeader("User-Agent", "imgfornote");
                JSONObject obj = new JSONObject();
                JSONArray jsonArray=new JSONArray();
                JSONObject arrayObject=new JSONObject();
                // The number sent is the row's name parsed as an integer, not the list index. For
                // example, index 3 with name 17 sends hrtf_number 17. A name that is not numeric
                // throws, and the catch drops the upload.
                arrayObject.put("hrtf_number",Integer.parseInt(myTitleList.get(hrtf_num).getName()));
                arrayObject.put("hrtf_level",hrtf_level);
                jsonArray.put(arrayObject);
                obj.put("user_name",databaseManager.IsStaffReadUsername(HRTFDataTest.this));
                // Always 1, because each upload carries a single rating.
                obj.put("hrtf_times",1);
                obj.put("hrtf_result",jsonArray);
                Log.e("sunnn", "obj is " + obj.toString());
                StringEntity se   = new StringEntity (obj.toString());
                httpPost.setEntity(se);
                //发送请求
                HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
                //得到应答
                String rev = EntityUtils.toString(httpResponse.getEntity());
                //生成json对象
                JSONObject obj1 = new JSONObject(rev);
                Log.e("sunnn", url + "obj is " + obj1.toString());
                // Reading upload_result throws if the key is missing or is not a boolean, and the
                // catch below swallows that too.
                obj1.getBoolean("upload_result");
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }catch (Exception e) {
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press other than the volume keys closes this screen; those set the loudness.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            // finish() only schedules the screen to close, so the call below still runs for this
            // key.
            finish();
        }
        // Hands the event on to the default handling, which is how the volume keys still change
        // the volume.
        return super.onKeyDown(keyCode, event);

    }

}
