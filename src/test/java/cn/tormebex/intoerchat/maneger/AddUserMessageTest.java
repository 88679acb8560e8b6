/*
 * Fills the five profile rows of AddUserMessage as a user would. The name goes through an alert
 * dialog with an EditText, and sex, age, address and vision go through popups. After each row the
 * server's profile is polled to see the value was sent at once. The pick helper builds each list
 * row from the adapter, matches it by its shown text and clicks it, failing the test when no row
 * matches. The first test checks the shown values, the server's changed flag, that submit opens
 * FragmentTabs and that the next login goes there. The second checks the empty-row dialogs in row
 * order and the upload-failure dialog.
 */
package cn.tormebex.intoerchat.maneger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.database.DatabaseManager;
import cn.tormebex.intoerchat.fragmenttabs.FragmentTabs;

/** The five profile rows are filled through their pickers, each sent to the server, then submitted. */
public class AddUserMessageTest extends AppTestBase {

    /**
     * Reads a number's stored profile back from the server as a JSON object.
     */
    private static JSONObject profile(String phone) throws Exception {
        return post("http://api.example/getusermessage/", new JSONObject().put("user_name", phone));
    }

    private static void enterName(AddUserMessage screen, String name) {
        screen.findViewById(R.id.lin_add_user_message_name).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps a row and returns the popup it opened. */
    private static PopupWindow open(AddUserMessage screen, int row) {
        screen.findViewById(row).performClick();
        // This relies on the tap opening a popup; if it opens none, an older popup or null comes
        // back.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void pick(PopupWindow popup, int list, String shown) {
        ListView listView = popup.getContentView().findViewById(list);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Row views are built straight from the adapter, so rows that are not laid out on
            // screen are found too.
            View row = listView.getAdapter().getView(i, null, listView);
            if (texts(row).trim().equals(shown)) {
                listView.performItemClick(row, i, i);
                return;
            }
        }
        fail(shown + " is not listed");
    }

    @Test
    public void fiveRowsAreSentSubmitOpensFragmentTabsAndNextLoginGoesThere() throws Exception {
        String phone = loggedInUser();
        String name = "name" + phone;
        AddUserMessage screen = launch(AddUserMessage.class, new Intent());

        enterName(screen, name);
        waitUntil("name on server", () -> profile(phone).getString("user_name").equals(name));

        open(screen, R.id.lin_add_user_message_sex).getContentView().findViewById(R.id.user_two_button1).performClick();
        // The first sex button sends user_sex as true, and the row then shows 男.
        waitUntil("sex on server", () -> profile(phone).getBoolean("user_sex"));

        pick(open(screen, R.id.lin_add_user_message_age), R.id.listview_user_age, "31-40岁");
        // The 31-40岁 entry is sent as age code 2.
        waitUntil("age on server", () -> profile(phone).getInt("user_age") == 2);

        PopupWindow address = open(screen, R.id.lin_add_user_message_address);
        // Picking a province switches the same list to cities, as the 选择城市 title shows; the server
        // then keeps province, city and a group suffix as one string.
        pick(address, R.id.listview_user_address, "广东省");
        assertEquals("选择城市", text(address.getContentView(), R.id.title_self_title));
        pick(address, R.id.listview_user_address, "深圳市");
        waitUntil("address on server",
                () -> profile(phone).getString("user_address_name").equals("广东省深圳市体验交流群"));

        PopupWindow vision = open(screen, R.id.lin_add_user_message_vision);
        vision.getContentView().findViewById(R.id.user_vision_button2).performClick();
        // The second vision button sends code 1 and closes its popup; the row shows 半盲.
        waitUntil("vision on server", () -> profile(phone).getInt("user_eye_condition") == 1);
        assertFalse(vision.isShowing());

        View root = screen.getWindow().getDecorView();
        int[] rows = {R.id.add_user_message_name, R.id.add_user_message_sex, R.id.add_user_message_age,
                R.id.add_user_message_address, R.id.add_user_message_vision};
        String[] shown = {name, "男", "31-40岁", "广东省深圳市", "半盲"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(shown[i], text(root, rows[i]));
        }
        // After the five uploads the server reports the profile as changed, and the login at the
        // end of this test then goes to FragmentTabs.
        assertEquals(true, post("https://api.example/newuserlogin/",
                new JSONObject().put("user_name", phone).put("password", "pw")).getBoolean("user_message_changed"));

        // more_logout is the submit button on this screen; with all five rows set, it starts
        // FragmentTabs.
        screen.findViewById(R.id.more_logout).performClick();
        assertEquals(FragmentTabs.class.getName(), waitForStarted(screen).getComponent().getClassName());

        Login login = launch(Login.class, new Intent());
        LoginTest.tapLogin(login, phone, "pw");
        assertEquals(FragmentTabs.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    @Test
    public void submitNamesTheFirstEmptyRowAndAFailedUploadIsTold() throws Exception {
        loggedInUser();
        AddUserMessage screen = launch(AddUserMessage.class, new Intent());

        // With nothing filled, submit names the name row first; once a name is entered, the sex
        // row is named next and no screen is started.
        screen.findViewById(R.id.more_logout).performClick();
        assertEquals("用户名为空！", waitForDialog());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        enterName(screen, "someone");
        screen.findViewById(R.id.more_logout).performClick();
        assertEquals("用户性别为空！", waitForDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // With the server down, choosing a sex fails its upload and the screen reports it in a
        // dialog.
        serverDown();
        open(screen, R.id.lin_add_user_message_sex).getContentView().findViewById(R.id.user_two_button2).performClick();
        assertEquals("上传失败，请检查网络连接", waitForDialog());
    }
}
