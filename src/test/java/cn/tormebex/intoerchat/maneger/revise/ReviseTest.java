/*
 * Drives Revise from Login's 忘记密码 link through RegisterTest.submit, because Revise uses Register's
 * form ids. After a new password is set, Login opens with the number filled in, and the new
 * password reaches AddUserMessage. The server then refuses the old password. A number never
 * registered gets a refusal dialog, and Revise stays open.
 */
package cn.tormebex.intoerchat.maneger.revise;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.maneger.AddUserMessage;
import cn.tormebex.intoerchat.maneger.Login;
import cn.tormebex.intoerchat.maneger.LoginTest;
import cn.tormebex.intoerchat.maneger.register.RegisterTest;

/** Login's 忘记密码 opens Revise; the new password works at the next login, the old one no more. */
public class ReviseTest extends AppTestBase {

    private static Revise openFromLogin() throws Exception {
        Login login = launch(Login.class, new Intent());
        login.findViewById(R.id.retrieve_password).performClick();
        return launch(Revise.class, waitForStarted(login));
    }

    @Test
    public void newPasswordWorksAtNextLoginAndOldOneIsRefused() throws Exception {
        String phone = newPhone();
        post("https://api.example/newuserregister/", new JSONObject().put("user_name", phone).put("password", "old"));
        Revise revise = openFromLogin();

        RegisterTest.submit(revise, phone, "new");

        // Revise starts Login when the change succeeds; launching that intent shows that the
        // number is passed on.
        Login login = launch(Login.class, waitForStarted(revise));
        assertEquals(phone, ((EditText) login.findViewById(R.id.account)).getText().toString());
        LoginTest.tapLogin(login, phone, "new");
        assertEquals(AddUserMessage.class.getName(), waitForStarted(login).getComponent().getClassName());
        JSONObject old = post("https://api.example/newuserlogin/",
                new JSONObject().put("user_name", phone).put("password", "old"));
        // The server answers check_result as the string false for the old password.
        assertEquals("false", old.getString("check_result"));
    }

    @Test
    public void unknownNumberIsRefused() throws Exception {
        Revise revise = openFromLogin();

        RegisterTest.submit(revise, newPhone(), "new");

        assertEquals("该手机号未注册", waitForDialog());
        assertEquals(false, revise.isFinishing());
    }
}
