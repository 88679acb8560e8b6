/*
 * Drives the FeedBack screen as opened from the Me tab, typing text and pressing the send button,
 * then reads what the stub server stored. waitForDialogSaying skips the progress dialog by waiting
 * for one exact message and then dismisses it, so the next send starts with no dialog showing.
 * Stored entries are matched to the user by phone, since the store holds every test's feedback.
 */
package cn.tormebex.intoerchat.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.fragmentme.MeTab;

/** Feedback of 1 to 140 characters from 意见反馈. */
public class FeedBackTest extends AppTestBase {
    private FeedBack feedBack;

    private void send(String text) {
        ((EditText) feedBack.findViewById(R.id.intoer_feedback_msg)).setText(text);
        feedBack.findViewById(R.id.intoer_feedback_button).performClick();
    }

    /** Waits past the 提交中 progress dialog for the one that says message. */
    private static void waitForDialogSaying(String message) throws Exception {
        waitUntil(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /**
     * Reads the server's whole feedback store and keeps only this phone's messages, in the order
     * the store lists them.
     */
    private static List<String> storedFeedback(String phone) throws Exception {
        JSONArray all = new JSONArray(new String(get("http://api.example/_store/feedback"), StandardCharsets.UTF_8));
        List<String> mine = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = all.getJSONObject(i);
            if (entry.getString("user_name").equals(phone)) {
                mine.add(entry.getString("feedback_message"));
            }
        }
        return mine;
    }

    private String openFeedBack() throws Exception {
        String phone = loggedInUser();
        // Launches FeedBack with the intent MeTab gives for the more_feedback_problem item.
        feedBack = launch(FeedBack.class, new MeTab().open(R.id.more_feedback_problem));
        return phone;
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        String phone = openFeedBack();
        send("导航时语音太快了");
        waitForDialogSaying("提交成功");
        assertEquals(Collections.singletonList("导航时语音太快了"), storedFeedback(phone));
    }

    @Test
    public void emptyTooLongAndServerDownAreRefused() throws Exception {
        String phone = openFeedBack();
        // 140 copies of 字 is the longest accepted text; one more character gives the over-limit
        // dialog, and the empty text is refused too, so the store then holds only the
        // 140-character entry.
        String max = String.join("", Collections.nCopies(140, "字"));
        send("");
        waitForDialogSaying("反馈内容不能为空");
        send(max + "字");
        waitForDialogSaying("反馈内容超出140字数限制");
        send(max);
        waitForDialogSaying("提交成功");
        assertEquals(Collections.singletonList(max), storedFeedback(phone));

        // With every host pointed at an unused address the send fails with the network dialog and
        // nothing is stored, so the later successful send is the second entry.
        serverDown();
        send("服务器不在");
        waitForDialogSaying("提交失败，请检查网络后重新提交");

        // The user goes back while it is sent: the answer shows no dialog on the closed screen.
        serverUp();
        send("发完就走");
        // Keeps the progress dialog shown while sending; after finish the answer must only close
        // it, so it stays the newest dialog and no result dialog appears.
        AlertDialog sending = ShadowAlertDialog.getLatestAlertDialog();
        feedBack.finish();
        waitUntil("the answer", () -> !sending.isShowing());
        assertSame(sending, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("发完就走", storedFeedback(phone).get(1));
    }
}
