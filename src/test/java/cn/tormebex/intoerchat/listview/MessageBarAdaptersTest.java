/*
 * Checks both message-page adapters with the same two-item list: an item whose content is a page
 * address, and an empty item for the bar row. Each run puts a fresh ListView into a bare activity
 * and waits for both rows to be laid out. It then checks the page row's WebView, the 赞 dialog and
 * server count, and that 评论 starts CommentActivity. The stamp from loggedInUser makes each message
 * name unique, so the like count read from the server belongs to this run.
 */
package cn.tormebex.intoerchat.listview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.fragmentcircle.CommentActivity;
import cn.tormebex.intoerchat.fragmentcircle.FunctionHistoryTest;

/** The two message-page adapters: row 0 loads the item's page, row 1 is the 赞/踩/评论 bar. */
public class MessageBarAdaptersTest extends AppTestBase {

    @Test
    public void pageRowLoadsTheUrlAndBarRowLikesAndOpensComments() throws Exception {
        String stamp = loggedInUser();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String company = "公司消息" + stamp;
        check(activity, new ListViewCompanyMsgAdapter(activity, R.layout.listview_company_msg_item,
                Arrays.asList(new User(company, "http://media.example/pages/company.html"), new User("", ""))), company);
        String function = "功能消息" + stamp;
        check(activity, new ListViewFunctionMessageAdapter(activity, R.layout.listview_company_msg_item,
                Arrays.asList(new User(function, "http://media.example/pages/function.html"), new User("", ""))), function);
    }

    private static void check(Activity activity, ArrayAdapter<User> adapter, String message) throws Exception {
        ListView list = new ListView(activity);
        activity.setContentView(list);
        list.setAdapter(adapter);
        // Rows exist only after layout, so the child count is polled rather than read once.
        waitUntil("two rows", () -> list.getChildCount() == 2);
        WebView page = list.getChildAt(0).findViewById(R.id.company_msg_listview_item);
        // The WebView in row 0 must have loaded the first item's content as its address.
        assertEquals(adapter.getItem(0).getContent(), shadowOf(page).getLastLoadedUrl());

        list.getChildAt(1).findViewById(R.id.buttom_circle_message_item_linearlayout01).performClick();
        // The like on the bar row is answered with this dialog text and must also be counted on
        // the server for this message.
        assertEquals("你已经赞过了", waitForDialog());
        waitUntil("like counted", () -> FunctionHistoryTest.likes(message) > 0);
        list.getChildAt(1).findViewById(R.id.buttom_circle_message_item_linearlayout03).performClick();
        assertEquals(CommentActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
    }
}
