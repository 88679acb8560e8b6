/*
 * Robolectric test of the function history flow: two functions are written to the local database,
 * and the history screen built from an intent must list them in the order they were written. A
 * click on the second row must start FunctionMessage with that row's name, page address and title.
 * That screen is then launched from the same intent and must load the address into its web view.
 * On its bar, a like shows a dialog, reaches the server and turns the like label orange, and the
 * comment entry starts CommentActivity for the message.
 */
package cn.tormebex.intoerchat.fragmentcircle;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.database.DatabaseManager;

/** FunctionHistory (opened by intent) lists stored functions; FunctionMessage shows one with its 赞/踩/评论 bar. */
public class FunctionHistoryTest extends AppTestBase {

    @Test
    public void listsStoredFunctionsAndOpensOneWithItsBar() throws Exception {
        // The returned string is appended to both names, so the rows asserted below carry this
        // login's value.
        String stamp = loggedInUser();
        Context app = RuntimeEnvironment.getApplication();
        String first = "识别颜色" + stamp;
        String second = "识别纸币" + stamp;
        new DatabaseManager().WriteChatFunctionMsg(app, first, "http://media.example/pages/colour.html");
        new DatabaseManager().WriteChatFunctionMsg(app, second, "http://media.example/pages/money.html");

        FunctionHistory history = launch(FunctionHistory.class, new Intent(app, FunctionHistory.class));
        ListView list = history.findViewById(R.id.fragment_circle_history_listView);
        assertEquals("功能", text(history.getWindow().getDecorView(), R.id.title_self_title));
        assertEquals(Arrays.asList(first, second), CircleFragmentTest.rows(list));

        // The view comes fresh from the adapter and position 1 selects the second row, so every
        // extra checked below must be the second function's.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent opened = waitForStarted(history);
        assertEquals(FunctionMessage.class.getName(), opened.getComponent().getClassName());
        assertEquals(second, opened.getStringExtra("message_name"));
        assertEquals("http://media.example/pages/money.html", opened.getStringExtra("wx_url"));
        assertEquals("功能", opened.getStringExtra("title_name"));

        FunctionMessage page = launch(FunctionMessage.class, opened);
        WebView web = page.findViewById(R.id.circle_detail_msg_webview);
        assertEquals("http://media.example/pages/money.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("功能", text(page.getWindow().getDecorView(), R.id.title_self_title));

        page.findViewById(R.id.buttom_circle_message_item_linearlayout01).performClick();
        // The dialog shows on the click; the server count is polled before the dialog is
        // dismissed, and the label colours are read only after the positive button, once the bar
        // has been recoloured.
        assertEquals("你已经赞过了", waitForDialog());
        waitUntil("like counted", () -> likes(second) > 0);
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(Color.parseColor("#eb6100"), ((TextView) page.findViewById(R.id.buttom_circle_message_item_textView01)).getCurrentTextColor());
        assertEquals(Color.parseColor("#818181"), ((TextView) page.findViewById(R.id.buttom_circle_message_item_textView02)).getCurrentTextColor());

        page.findViewById(R.id.buttom_circle_message_item_linearlayout03).performClick();
        Intent comments = waitForStarted(page);
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(second, comments.getStringExtra("message_name"));
    }

    /** The server's like count for a message, read through the unlike path so it does not add a like. */
    public static int likes(String message) throws Exception {
        return post("http://service.example/giveunliketothemessage/", new JSONObject().put("message_name", message))
                .getInt("like_numbers");
    }
}
