package cn.tormebex.intoerchat.fragmentcircle;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.database.DatabaseManager;

/** J8: a message's text, image, audio and video rows; 赞 and 踩 post and recolour; 评论 opens comments. */
public class FunctionMessageActivityTest extends AppTestBase {
    private static final String MESSAGE = "语音导航";
    private static final int ORANGE = Color.parseColor("#eb6100");
    private static final int GREY = Color.parseColor("#818181");

    @Test
    public void showsRowsLikesDislikesAndOpensComments() throws Exception {
        loggedInUser();
        shadowOf(Looper.getMainLooper()).idle();
        FunctionMessageActivity activity = launch(FunctionMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FunctionMessageActivity.class)
                        .putExtra("message_name", MESSAGE).putExtra("title_name", "功能"));
        ListView list = activity.findViewById(R.id.fragment_circle_history_listView);
        waitUntil("rows with the picture", () -> list.getAdapter().getCount() == 5
                && ((ImageView) row(list, 2).findViewById(R.id.listview_adapter_image_imageview)).getDrawable() != null);

        assertEquals("功能", text(activity.getWindow().getDecorView(), R.id.title_self_title));
        assertTrue(texts(row(list, 0)).startsWith(MESSAGE));
        assertEquals("戴上眼镜后说出目的地，眼镜会用语音一步一步带你走到。", text(row(list, 1), R.id.listview_adapter_info_name));
        assertNotNull(new DatabaseManager().readUserPhotoAddress(activity, MESSAGE + 2));
        assertEquals("02:10", text(row(list, 3), R.id.listview_adapter_volume_timer));
        assertEquals("语音导航说明（语音）", text(row(list, 3), R.id.listview_adapter_volume_name));
        View video = row(list, 4);
        assertEquals(View.VISIBLE, video.findViewById(R.id.linearlayout_video_play_btn).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_play_btn).getVisibility());

        TextView like = activity.findViewById(R.id.buttom_circle_message_item_textView01);
        TextView unlike = activity.findViewById(R.id.buttom_circle_message_item_textView02);
        int likes = counts("giveunliketothemessagefornew").getInt("like_numbers");
        activity.findViewById(R.id.buttom_circle_message_item_linearlayout01).performClick();
        assertEquals("你已经赞过了", waitForDialog());
        waitUntil("like counted", () -> counts("giveunliketothemessagefornew").getInt("like_numbers") > likes);
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(ORANGE, like.getCurrentTextColor());
        assertEquals(GREY, unlike.getCurrentTextColor());

        int unlikes = counts("giveliketothemessagefornew").getInt("unlike_numbers");
        activity.findViewById(R.id.buttom_circle_message_item_linearlayout02).performClick();
        assertEquals("你已经踩过了", waitForDialog());
        waitUntil("unlike counted", () -> counts("giveliketothemessagefornew").getInt("unlike_numbers") > unlikes);
        assertEquals(ORANGE, like.getCurrentTextColor());
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(GREY, like.getCurrentTextColor());
        assertEquals(ORANGE, unlike.getCurrentTextColor());

        activity.findViewById(R.id.buttom_circle_message_item_linearlayout03).performClick();
        Intent comments = waitForStarted(activity);
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(MESSAGE, comments.getStringExtra("message_name"));
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The server's counts for the message, read through one path (which adds one to its own count). */
    private static JSONObject counts(String path) throws Exception {
        return post("http://vision.host.example/" + path + "/", new JSONObject().put("message_name", MESSAGE));
    }
}
