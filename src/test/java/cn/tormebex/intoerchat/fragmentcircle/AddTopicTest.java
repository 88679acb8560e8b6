/*
 * Checks 发起话题: from the 话题 tab the right button starts AddTopic, and a valid topic reaches the
 * stub server's topic list and detail and is listed after the tabs resume. The second test walks
 * the refusals in order, closing each with the positive button so the next dialog is the newest,
 * then covers a network failure and a send whose screen is finished before the answer.
 */
package cn.tormebex.intoerchat.fragmentcircle;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.fragmenttabs.FragmentTabs;

/** 发起话题 on the 话题 tab adds a topic (name 1..20, content not empty) that then shows in the list. */
public class AddTopicTest extends AppTestBase {

    @Test
    public void topicFromTheTopicTabAppearsInTheList() throws Exception {
        // The name is 话题, an 11-digit number and seven characters, 20 in all, the longest
        // accepted; adding 八 makes 21.
        String name = "话题" + loggedInUser() + "一二三四五六七";
        ActivityController<FragmentTabs> controller = Robolectric.buildActivity(FragmentTabs.class).setup();
        FragmentTabs tabs = controller.get();
        ListView list = tabs.findViewById(R.id.fragment_circle_listView);
        // Waits for the 功能 list, switches tabs, then waits for a known 话题 row so the list shown is
        // the 话题 one.
        waitUntil("功能 listed", () -> list.getAdapter().getCount() > 0);
        tabs.findViewById(R.id.test_lin_sub3).performClick();
        waitUntil("话题 listed", () -> CircleFragmentTest.rows(list).contains("公交站怎么找\n小红"));

        tabs.findViewById(R.id.right_button).performClick();
        Intent started = waitForStarted(tabs);
        assertEquals(AddTopic.class.getName(), started.getComponent().getClassName());
        AddTopic addTopic = launch(AddTopic.class, started);
        submit(addTopic, name, "盲道被占了可以找谁");
        assertEquals("话题提交成功", waitForDialog());
        clickDialogButton(BUTTON_POSITIVE);
        // Pressing the positive button on the success dialog finishes AddTopic.
        assertTrue(addTopic.isFinishing());

        // The topic is checked on the server two ways: by quoted name in the download serverTopics
        // fetches, and by its first detail entry holding the content.
        assertTrue(serverTopics().contains("\"" + name + "\""));
        JSONObject detail = post("http://server.example/checkmessagetoread/", new JSONObject().put("message_name", name))
                .getJSONArray("detail_contents_of_the_message").getJSONObject(0);
        assertEquals("盲道被占了可以找谁", detail.getString("message_detail_content"));

        // Pausing and resuming the tabs reloads the 话题 list with the new topic, while the official
        // 视氪 topic stays first.
        controller.pause().resume();
        waitUntil("new topic listed", () -> CircleFragmentTest.rows(list).stream().anyMatch(r -> r.startsWith(name + "\n")));
        assertEquals("出行经验分享\n视氪", CircleFragmentTest.rows(list).get(0));
    }

    @Test
    public void badNameEmptyContentTakenNameAndServerDownGetTheirDialogs() throws Exception {
        String name = "话题" + loggedInUser() + "一二三四五六七";
        AddTopic addTopic = launch(AddTopic.class, new Intent(RuntimeEnvironment.getApplication(), AddTopic.class));

        // Both a 21-character name and an empty one get the same name-length dialog.
        submit(addTopic, name + "八", "内容");
        assertEquals("话题名称不能大于20个字", waitForDialog());
        clickDialogButton(BUTTON_POSITIVE);
        submit(addTopic, "", "内容");
        assertEquals("话题名称不能大于20个字", waitForDialog());
        clickDialogButton(BUTTON_POSITIVE);
        submit(addTopic, name, "");
        assertEquals("话题内容不能为空", waitForDialog());
        clickDialogButton(BUTTON_POSITIVE);

        // A name the server already has gets the plain failure dialog, unlike the network failure
        // below.
        submit(addTopic, "出行经验分享", "内容");
        assertEquals("话题提交失败", waitForDialog());
        clickDialogButton(BUTTON_POSITIVE);

        serverDown();
        submit(addTopic, name, "内容");
        assertEquals("话题提交失败，请检查手机网络是否正常", waitForDialog());
        clickDialogButton(BUTTON_POSITIVE);
        serverUp();
        // After the failures the screen stays open and the name is not on the server.
        assertFalse(addTopic.isFinishing());
        assertFalse(serverTopics().contains(name));

        // The user goes back before the answer comes: no dialog for a closed screen.
        submit(addTopic, name, "内容");
        // Finishes the screen right after sending; the wait polls the server until the detail
        // count reaches 1, then gives the answer 300 ms to reach the main looper before checking
        // that no dialog is showing.
        addTopic.finish();
        waitUntil("the topic's detail on the server", () -> post("http://server.example/checkmessagetoread/",
                new JSONObject().put("message_name", name)).getInt("detail_message_numbers") == 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static void submit(AddTopic addTopic, String name, String content) {
        ((EditText) addTopic.findViewById(R.id.intoer_add_topic_title)).setText(name);
        ((EditText) addTopic.findViewById(R.id.intoer_add_topic_msg)).setText(content);
        addTopic.findViewById(R.id.intoer_add_topic_button).performClick();
    }

    /**
     * Downloads message_index 2, the list the 话题 tab shows, and returns it as JSON text so callers
     * can search for a quoted name.
     */
    private static String serverTopics() throws Exception {
        return post("http://server.example/downloadallmessage/", new JSONObject().put("message_index", 2)).toString();
    }
}
