package cn.tormebex.intoerchat.fragmentcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.fragmenttabs.FragmentTabs;

/** J7: 功能/资讯/话题 list the server's messages, 视氪 first, kept for the next start; a row opens it. */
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

        serverDown();
        FragmentTabs again = launch(FragmentTabs.class, new Intent());
        ListView cached = again.findViewById(R.id.fragment_circle_listView);
        waitUntil("功能 from the store", () -> rows(cached).contains("读文字\n小明"));
        assertOfficialFirst(rows(cached));
        again.findViewById(R.id.test_lin_sub3).performClick();
        waitUntil("话题 from the store", () -> rows(cached).contains("公交站怎么找\n小红"));

        cached.performItemClick(cached.getAdapter().getView(0, null, cached), 0, 0);
        Intent opened = waitForStarted(again);
        assertEquals(FunctionMessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("出行经验分享", opened.getStringExtra("message_name"));
        assertEquals("话题", opened.getStringExtra("title_name"));
    }

    /** Each row's name and title line, as the list shows them. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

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
