/*
 * Exercises Register, reached from Login's 注册 link. A new number is registered, Register finishes
 * and starts Login with the number filled in, and the server then accepts that number and
 * password. The refusal cases try an empty number, a short number, an empty password and an
 * already registered number in turn, each dialog dismissed before the next. A down server leaves
 * Register open. submit is public because Revise uses the same form ids and ReviseTest drives it
 * through this helper.
 */
package cn.tormebex.intoerchat.maneger.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.maneger.Login;

/** Login's 注册 opens Register; a new number is registered and Login opens showing it. */
public class RegisterTest extends AppTestBase {

    private static Register openFromLogin() throws Exception {
        Login login = launch(Login.class, new Intent());
        login.findViewById(R.id.annoylogin).performClick();
        // The intent Login started is launched as Register, so the screen gets whatever extras
        // Login put in it.
        return launch(Register.class, waitForStarted(login));
    }

    /** Fills Register's form (Revise's too) and taps 提交. */
    public static void submit(Register register, String phone, String password) {
        ((EditText) register.findViewById(R.id.register_account)).setText(phone);
        ((EditText) register.findViewById(R.id.register_password)).setText(password);
        register.findViewById(R.id.register_submit).performClick();
    }

    @Test
    public void newNumberRegistersAndLoginShowsIt() throws Exception {
        String phone = newPhone();
        Register register = openFromLogin();

        submit(register, phone, "secret");

        Intent next = waitForStarted(register);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // Register closes itself once the number is registered.
        assertTrue(register.isFinishing());
        Login login = launch(Login.class, next);
        assertEquals(phone, ((EditText) login.findViewById(R.id.account)).getText().toString());
        JSONObject answer = post("https://api.example/newuserlogin/",
                new JSONObject().put("user_name", phone).put("password", "secret"));
        // check_result comes back as a string, not a JSON boolean.
        assertEquals("true", answer.getString("check_result"));
    }

    @Test
    public void badInputKnownNumberAndServerDownAreRefused() throws Exception {
        String phone = newPhone();
        post("https://api.example/newuserregister/", new JSONObject().put("user_name", phone).put("password", "pw"));
        Register register = openFromLogin();

        String[][] cases = {
                {"", "pw", "手机号不能为空"},
                {phone.substring(1), "pw", "请输入正确的手机号"},
                {phone, "", "密码不能为空"},
                {phone, "other", "该手机号已注册"},
        };
        for (String[] c : cases) {
            submit(register, c[0], c[1]);
            assertEquals(c[2], waitForDialog());
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        }

        serverDown();
        submit(register, newPhone(), "secret");
        assertEquals("网络连接错误，请检查手机网络", waitForDialog());
        // On a network error Register stays open instead of finishing.
        assertEquals(false, register.isFinishing());
    }
}
