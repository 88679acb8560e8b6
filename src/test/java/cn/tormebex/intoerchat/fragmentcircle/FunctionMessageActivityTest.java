/*
 * Robolectric tests of FunctionMessageActivity opened on one fixed message: its five rows, the
 * like and dislike bar, the comment entry, replaying the sound and resuming the video.
 * messageScreen logs in, drains the main looper and sets the activity up. scrolledTo then waits
 * for the rows and the picture before scrolling a row into view, and the sound and video tests
 * read their views through shown, which gives only rows on screen. Playback is faked by
 * ShadowMediaPlayer, with a length taken from the served file's WAV header. counts raises its own
 * count on each read, so tests take a baseline and wait for a greater value.
 */
package cn.tormebex.intoerchat.fragmentcircle;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.database.DatabaseManager;

/** A message's text, image, audio and video rows; 赞 and 踩 post and recolour; 评论 opens comments; the sound replays. */
public class FunctionMessageActivityTest extends AppTestBase {
    /**
     * Sent as the message_name extra, posted to the server by counts and, with 2 appended, used as
     * a local storage key.
     */
    private static final String MESSAGE = "语音导航";
    /**
     * Text colour of the chosen bar entry; GREY is the colour of the other entry.
     */
    private static final int ORANGE = Color.parseColor("#eb6100");
    private static final int GREY = Color.parseColor("#818181");
    /**
     * Fetched over HTTP by soundSeconds, and used as the data source key that the fake media
     * player matches.
     */
    private static final String SOUND = "http://media.example/seed/sound.wav";

    /**
     * setup() takes the activity through create, start and resume and makes it visible; the
     * controller is returned so a test can drive stop and restart itself. The looper is drained
     * first so work the login posted is done before the screen starts.
     */
    private static ActivityController<FunctionMessageActivity> messageScreen() throws Exception {
        loggedInUser();
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(FunctionMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FunctionMessageActivity.class)
                        .putExtra("message_name", MESSAGE).putExtra("title_name", "功能")).setup();
    }

    private static FunctionMessageActivity openMessage() throws Exception {
        return messageScreen().get();
    }

    /** The list once its rows are in, scrolled to the given row. */
    private static ListView scrolledTo(FunctionMessageActivity activity, int position) throws Exception {
        ListView list = activity.findViewById(R.id.fragment_circle_history_listView);
        waitUntil("the shown rows with the picture", () -> list.getChildCount() > 2
                && ((ImageView) shown(list, 2).findViewById(R.id.listview_adapter_image_imageview)).getDrawable() != null);
        list.setSelection(position);
        waitUntil("row " + position + " scrolled into view", () -> list.getLastVisiblePosition() >= position);
        return list;
    }

    /**
     * Looked up again on every call so the test reads whatever view the list currently shows for
     * row 3, the sound row.
     */
    private static ImageView soundButton(ListView list) {
        return shown(list, 3).findViewById(R.id.listview_adapter_volume_imageView6);
    }

    /**
     * java.util.Timer names its threads with the Timer- prefix, so this counts live timers in the
     * process; tests compare it with a baseline.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** The length of the served sound file in seconds, from its WAV header (PCM, 44-byte header). */
    private static int soundSeconds() throws Exception {
        byte[] wav = get(SOUND);
        // The RIFF tag is checked first, so a reply that is not a WAV file fails here instead of
        // giving a wrong length.
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        return (wav.length - 44) / ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getInt(28);
    }

    @Test
    public void showsRowsLikesDislikesAndOpensComments() throws Exception {
        FunctionMessageActivity activity = openMessage();
        ListView list = activity.findViewById(R.id.fragment_circle_history_listView);
        // row builds each view fresh from the adapter, so this waits for all five rows and the
        // picture of row 2 without scrolling.
        waitUntil("rows with the picture", () -> list.getAdapter().getCount() == 5
                && ((ImageView) row(list, 2).findViewById(R.id.listview_adapter_image_imageview)).getDrawable() != null);

        assertEquals("功能", text(activity.getWindow().getDecorView(), R.id.title_self_title));
        assertTrue(texts(row(list, 0)).startsWith(MESSAGE));
        assertEquals("戴上眼镜后说出目的地，眼镜会用语音一步一步带你走到。", text(row(list, 1), R.id.listview_adapter_info_name));
        // A local entry exists under the message name with 2 appended, the index of the picture
        // row.
        assertNotNull(new DatabaseManager().readUserPhotoAddress(activity, MESSAGE + 2));
        // The sound row's timer shows the file's length in whole seconds, as computed from its
        // header.
        assertEquals(String.valueOf(soundSeconds()), text(row(list, 3), R.id.listview_adapter_volume_timer));
        assertEquals("语音导航说明（语音）", text(row(list, 3), R.id.listview_adapter_volume_name));
        View video = row(list, 4);
        assertEquals(View.VISIBLE, video.findViewById(R.id.linearlayout_video_play_btn).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_play_btn).getVisibility());

        TextView like = activity.findViewById(R.id.buttom_circle_message_item_textView01);
        TextView unlike = activity.findViewById(R.id.buttom_circle_message_item_textView02);
        // The like count is read through the dislike path, which raises only the dislike count, so
        // the baseline is not moved by its own read.
        int likes = counts("giveunliketothemessagefornew").getInt("like_numbers");
        activity.findViewById(R.id.buttom_circle_message_item_linearlayout01).performClick();
        assertEquals("你已经赞过了", waitForDialog());
        waitUntil("like counted", () -> counts("giveunliketothemessagefornew").getInt("like_numbers") > likes);
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(ORANGE, like.getCurrentTextColor());
        assertEquals(GREY, unlike.getCurrentTextColor());

        // Likewise the dislike baseline comes from the like path, so only the like count moves
        // with this read.
        int unlikes = counts("giveliketothemessagefornew").getInt("unlike_numbers");
        activity.findViewById(R.id.buttom_circle_message_item_linearlayout02).performClick();
        assertEquals("你已经踩过了", waitForDialog());
        waitUntil("unlike counted", () -> counts("giveliketothemessagefornew").getInt("unlike_numbers") > unlikes);
        // The colours stay as they were while the dialog is open and swap only once it is
        // dismissed.
        assertEquals(ORANGE, like.getCurrentTextColor());
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(GREY, like.getCurrentTextColor());
        assertEquals(ORANGE, unlike.getCurrentTextColor());

        activity.findViewById(R.id.buttom_circle_message_item_linearlayout03).performClick();
        Intent comments = waitForStarted(activity);
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(MESSAGE, comments.getStringExtra("message_name"));
    }

    @Test
    public void soundPlaysAgainAfterAFailedLoadAndAfterItsEnd() throws Exception {
        DataSource sound = DataSource.toDataSource(SOUND);
        // Until the static state is reset, setting this source throws IOException, so every click
        // before the reset fails to load.
        ShadowMediaPlayer.addException(sound, new IOException("not loadable yet"));
        FunctionMessageActivity activity = openMessage();
        ListView list = scrolledTo(activity, 3);

        ImageView button = soundButton(list);
        button.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        // After the failed load, a second click still leaves the button on the play label.
        button.performClick();
        assertEquals("点击播放", button.getContentDescription());

        // The file loads from now on, and plays for its own length.
        ShadowMediaPlayer.resetStaticState();
        int seconds = soundSeconds();
        // MediaInfo takes the duration in milliseconds and a preparation delay of 0, so a 2-second
        // file ends after 2000 ms of looper time.
        ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals("点击停止", button.getContentDescription());

        // Advancing one second past the length lets the fake player reach its end and run its
        // completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds + 1));
        assertFalse(activity.mediaPlayer.isPlaying());
        button = soundButton(list);
        assertEquals("点击播放", button.getContentDescription());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void soundGoesOnThroughARebindAndPlaysAgainWhenTheScreenComesBack() throws Exception {
        // Registered before the activity is built, so the source loads the first time it is set.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUND), new ShadowMediaPlayer.MediaInfo(soundSeconds() * 1000, 0));
        ActivityController<FunctionMessageActivity> screen = messageScreen();
        FunctionMessageActivity activity = screen.get();
        ListView list = scrolledTo(activity, 3);
        long timers = timerThreads();
        // As on Android, stopping a player that never played is refused.
        shadowOf(activity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // The lifecycle round trip runs while the player has never started and the ASSERT
        // behaviour is in force.
        screen.pause().stop().restart().resume();

        soundButton(list).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The list binds its rows again, as when a picture has been stored.
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // After one second of play and a full rebind, a position of at least 1000 ms shows that
        // playback went on instead of starting over.
        assertTrue(activity.mediaPlayer.getCurrentPosition() >= 1000);
        assertEquals("点击停止", soundButton(list).getContentDescription());

        // Stop, then play again; the wait below allows at most one timer above the baseline, so
        // restarting leaves no extra timer running.
        soundButton(list).performClick();
        soundButton(list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("one timer for the sound", () -> timerThreads() <= timers + 1);
        // Stopping the screen while the sound plays must bring the timer count back to the
        // baseline.
        screen.pause().stop();
        waitUntil("no timer once the screen has stopped", () -> timerThreads() <= timers);
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点击播放", soundButton(list).getContentDescription());
        soundButton(list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void aVideoScrolledAwayGoesOnWhereItWasWhenItComesBack() throws Exception {
        FunctionMessageActivity activity = openMessage();
        ListView list = scrolledTo(activity, 4);
        // Row 4 is the video row; its play button starts the VideoView on the clip.
        shown(list, 4).findViewById(R.id.video_play_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = shown(list, 4).findViewById(R.id.listview_adapter_video_videoView);
        assertEquals("http://media.example/seed/clip.mp4", shadowOf(video).getVideoPath());
        video.seekTo(600);

        // Row 0 takes row 4 off screen, so its view may be recycled; the view found afterwards
        // must still have the path and position 600, and be playing.
        list.setSelection(0);
        waitUntil("the video row scrolled away", () -> list.getLastVisiblePosition() < 4);
        list.setSelection(4);
        waitUntil("the video row back", () -> list.getLastVisiblePosition() >= 4);
        VideoView again = shown(list, 4).findViewById(R.id.listview_adapter_video_videoView);
        assertEquals("http://media.example/seed/clip.mp4", shadowOf(again).getVideoPath());
        assertEquals(600, again.getCurrentPosition());
        assertTrue(again.isPlaying());
    }

    /** The row as the list shows it. */
    private static View shown(ListView list, int position) {
        // Child index is the position minus the first visible one, e.g. row 4 with row 2 first is
        // child 2; for a row off screen getChildAt gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static View row(ListView list, int position) {
        // Builds a new view with no view to reuse, so it works for rows off screen but is not the
        // view on display.
        return list.getAdapter().getView(position, null, list);
    }

    /** The server's counts for the message, read through one path (which adds one to its own count). */
    private static JSONObject counts(String path) throws Exception {
        return post("http://vision.host.example/" + path + "/", new JSONObject().put("message_name", MESSAGE));
    }
}
