/*
 * Checks the circle page of FragmentTabs: its tabs 功能, 资讯 and 话题 each fill one ListView from the
 * stub server, with rows titled 视氪 before all others, and the same lists come from the local store
 * when the server is down. rows turns each adapter row into its visible texts and is reused by the
 * other circle tests. A second test puts a slow hand-written HTTP server behind server.example to
 * check that an answer arriving after a tab switch is stored for the tab that asked and not shown
 * on the current one.
 */
package cn.tormebex.intoerchat.fragmentcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.database.DatabaseManager;
import cn.tormebex.intoerchat.fragmenttabs.FragmentTabs;

/** 功能/资讯/话题 list the server's messages, 视氪 first, kept for the next start; a row opens it. */
public class CircleFragmentTest extends AppTestBase {

    @Test
    public void tabsListServerMessagesOfficialFirstAndKeepThem() throws Exception {
        loggedInUser();
        FragmentTabs tabs = launch(FragmentTabs.class, new Intent());
        ListView list = tabs.findViewById(R.id.fragment_circle_listView);
        View topicButton = tabs.findViewById(R.id.right_button);

        waitUntil("功能 listed", () -> rows(list).contains("读文字\n小明"));
        assertTrue(rows(list).containsAll(Arrays.asList("语音导航\n视氪", "障碍物提醒\n视氪")));
        assertOfficialFirst(rows(list));
        // The 发起话题 button is hidden on 功能 and 资讯 and shown only on 话题.
        assertEquals(View.GONE, topicButton.getVisibility());

        tabs.findViewById(R.id.test_lin_sub2).performClick();
        waitUntil("资讯 listed", () -> rows(list).containsAll(Arrays.asList("新版本发布\n视氪", "公益活动报名\n视氪")));
        assertTrue(rows(list).stream().noneMatch(r -> r.startsWith("读文字")));
        assertEquals(View.GONE, topicButton.getVisibility());

        tabs.findViewById(R.id.test_lin_sub3).performClick();
        waitUntil("话题 listed", () -> rows(list).containsAll(Arrays.asList("公交站怎么找\n小红", "导盲犬还是眼镜\n阿强")));
        assertEquals("出行经验分享\n视氪", rows(list).get(0));
        assertOfficialFirst(rows(list));
        assertEquals(View.VISIBLE, topicButton.getVisibility());

        // With the server down, a new FragmentTabs must fill both tabs from what the first launch
        // stored.
        serverDown();
        FragmentTabs again = launch(FragmentTabs.class, new Intent());
        ListView cached = again.findViewById(R.id.fragment_circle_listView);
        waitUntil("功能 from the store", () -> rows(cached).contains("读文字\n小明"));
        assertOfficialFirst(rows(cached));
        again.findViewById(R.id.test_lin_sub3).performClick();
        waitUntil("话题 from the store", () -> rows(cached).contains("公交站怎么找\n小红"));

        // Clicking the first 话题 row, the official topic, starts FunctionMessageActivity with the
        // message name and the tab title as extras.
        cached.performItemClick(cached.getAdapter().getView(0, null, cached), 0, 0);
        Intent opened = waitForStarted(again);
        assertEquals(FunctionMessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("出行经验分享", opened.getStringExtra("message_name"));
        assertEquals("话题", opened.getStringExtra("title_name"));
    }

    @Test
    public void aLateAnswerFillsTheTabItWasAskedFor() throws Exception {
        loggedInUser();
        try (ServerSocket slow = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.3"))) {
            Thread server = new Thread(() -> answerLate(slow));
            server.setDaemon(true);
            server.start();
            writeHosts("127.0.0.3 server.example\n");
            FragmentTabs tabs = launch(FragmentTabs.class, new Intent());
            // Switches to 资讯 at once, while the download for index 0 is still waiting its second.
            tabs.findViewById(R.id.test_lin_sub2).performClick();
            ListView list = tabs.findViewById(R.id.fragment_circle_listView);

            waitUntil("资讯's answer listed", () -> rows(list).contains("慢回复1\n视氪"));
            // The late 功能 answer must not appear on the 资讯 list, yet it is written to the 功能
            // store.
            assertTrue(rows(list).stream().noneMatch(r -> r.startsWith("慢回复0")));
            assertTrue(new DatabaseManager().ReadIntoerChatFunctionMessage(RuntimeEnvironment.getApplication())
                    .stream().anyMatch(u -> u.getName().equals("慢回复0")));
        }
    }

    /** Answers each download a second late with one message named after the tab it asked for. */
    private static void answerLate(ServerSocket server) {
        // Handles one connection at a time: reads header lines up to the blank one, takes
        // Content-Length, reads that many chars of body, and after a second answers with one
        // message named 慢回复 plus the requested index and titled 视氪, so index 1 gives 慢回复1.
        while (true) {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                int length = 0;
                for (String line; !(line = in.readLine()).isEmpty(); ) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        // 15 is the length of content-length:, so the rest of the line is the
                        // number.
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                char[] body = new char[length];
                // read may return fewer chars than asked, so it loops until the body is full.
                for (int n = 0; n < length; ) {
                    n += in.read(body, n, length - n);
                }
                int index = new JSONObject(new String(body)).getInt("message_index");
                Thread.sleep(1000);
                byte[] reply = new JSONObject().put("comments_all_message", new JSONArray().put(new JSONObject()
                        .put("message_name", "慢回复" + index).put("message_title", "视氪"))).toString().getBytes(StandardCharsets.UTF_8);
                OutputStream out = s.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + reply.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(reply);
                out.flush();
            } catch (Exception e) {
                return; // the socket closes with the test
            }
        }
    }

    /** Each row's name and title line, as the list shows them. */
    static List<String> rows(ListView list) {
        // getView is called with no recycled view for each position, so the rows follow the
        // adapter's data rather than the screen; texts joins a row's visible texts, trimmed to
        // name, newline, title, and a list with no adapter gives an empty list.
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    /**
     * firstOther is the index of the first row not titled 视氪, and every 視氪 row must come before
     * it; for rows 视氪, other, 视氪 the third fails since 2 is not below 1.
     */
    private static void assertOfficialFirst(List<String> rows) {
        int firstOther = rows.size();
        for (int i = 0; i < rows.size(); i++) {
            if (!rows.get(i).endsWith("\n视氪")) {
                firstOther = Math.min(firstOther, i);
            } else {
                assertTrue("视氪 after others: " + rows, i < firstOther);
            }
        }
    }
}
