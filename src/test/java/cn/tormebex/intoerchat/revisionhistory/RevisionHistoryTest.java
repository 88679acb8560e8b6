/*
 * Opens the release history from the 个人 tab row and compares every text in its list. The releases
 * are listed newest first, each with its date and then its numbered notes in order.
 */
package cn.tormebex.intoerchat.revisionhistory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.fragmentme.MeTab;

/** Release history from 版本信息. */
public class RevisionHistoryTest extends AppTestBase {

    @Test
    public void listsBothReleasesWithDatesAndNotes() throws Exception {
        loggedInUser();
        // MeTab clicks the row and returns the intent it started, which launch then runs as the
        // screen.
        RevisionHistory history = launch(RevisionHistory.class, new MeTab().open(R.id.more_revision_history));
        assertEquals("V1.1.0\n2017年5月20号\n"
                        + "1、新增修改密码功能\n2、注册时增加短信验证功能\n3、引途者模块改版，使用列表呈现全部内容\n"
                        + "4、修复部分无障碍bug\n5、修改部分机型按钮点击无响应bug\n6、增加查看版本记录功能\n"
                        + "V1.0.0\n2017年5月10号\n视友圈第一个上线版本\n",
                texts(history.findViewById(R.id.intoer_vision_history_listView)));
    }
}
