/*
 * Tests CommentActivity, opened with a message_name extra: it lists that message's comments from
 * the stub server, posts a new one and lists it, and refuses an empty one. Each test names its
 * message after a fresh number, so the server's comments for it start empty, and serverComments
 * reads them back directly to check what was sent.
 */
package cn.tormebex.intoerchat.fragmentcircle;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.R;

/** A message's comments come from the server; a posted one is listed and stored there; an empty one is refused. */
public class CommentActivityTest extends AppTestBase {

    @Test
    public void listsServerCommentsAndPostsANewOne() throws Exception {
        String phone = loggedInUser();
        String message = "评论" + phone;
        // Seeds one comment from another number through the server, so the screen has something to
        // download on opening.
        post("http://service.example/givecommenttothemessagefornew/", new JSONObject()
                .put("message_name", message).put("user_name", "13800000000").put("comment_message", "先到一步"));
        CommentActivity activity = open(message);
        ListView list = activity.findViewById(R.id.activity_comment_listview);
        waitUntil("server comment listed", () -> CircleFragmentTest.rows(list).contains("13800000000\n先到一步"));

        EditText input = activity.findViewById(R.id.activity_comment_comment_edittext);
        input.setText("路口的提示很及时");
        activity.findViewById(R.id.activity_comment_comment_btn).performClick();
        // Before its answer reaches the main thread, the list is laid out again: it must still
        // hold what it showed.
        for (int i = 0; i < 100 && serverComments(message).length() < 2; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
        assertEquals("评论成功", waitForDialog());
        // The new row shows the poster's number and text, the field is cleared, and the server's
        // second comment carries the same name and text.
        assertTrue(CircleFragmentTest.rows(list).contains(phone + "\n路口的提示很及时"));
        assertEquals("", input.getText().toString());
        JSONObject last = serverComments(message).getJSONObject(1);
        assertEquals(phone, last.getString("commenter_name"));
        assertEquals("路口的提示很及时", last.getString("comment_context"));
    }

    @Test
    public void aCommentTheServerNeverAnswersIsToldAndGivenBack() throws Exception {
        String message = "评论" + loggedInUser();
        CommentActivity activity = open(message);
        // The socket is bound but never accepts, so the connection is queued and the request gets
        // no answer; the screen must report the failure and keep the typed text.
        try (ServerSocket silent = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.3"))) {
            writeHosts("127.0.0.3 service.example\n");
            EditText input = activity.findViewById(R.id.activity_comment_comment_edittext);
            input.setText("路口的提示很及时");
            activity.findViewById(R.id.activity_comment_comment_btn).performClick();
            assertEquals("评论失败，请检查网络连接", waitForDialog());
            assertEquals("路口的提示很及时", input.getText().toString());
        }
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        String message = "评论" + loggedInUser();
        CommentActivity activity = open(message);
        activity.findViewById(R.id.activity_comment_comment_btn).performClick();
        assertEquals("需要填写评论内容哦", waitForDialog());
        clickDialogButton(BUTTON_POSITIVE);
        // Gives any stray send time to reach the server before checking that none arrived.
        Thread.sleep(300);
        assertEquals(0, serverComments(message).length());
    }

    private static CommentActivity open(String message) {
        return launch(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("message_name", message));
    }

    /**
     * Fetches the message's comments straight from the server in the order posted, so index 1 is
     * the second comment.
     */
    private static JSONArray serverComments(String message) throws Exception {
        return post("http://service.example/downloadcommentmessagefornew/", new JSONObject().put("message_name", message))
                .getJSONArray("comments_all_message");
    }
}
