/*
 * Covers Login against the test server. A registered number logs in to the server and the IM SDK
 * and opens AddUserMessage, with the password digest stored both in the IM preferences and in the
 * local database. Bad input, a wrong password and a down server each show their own dialog. A
 * server that never completes its answer makes Login give up with a timeout dialog. tapLogin is
 * public because other tests log in through it. waitForAnswer skips the progress dialog Login
 * shows while waiting, so each case reads the dialog that holds the result.
 */
package cn.tormebex.intoerchat.maneger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.utility.IMPrefsTools;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.database.DatabaseManager;
import cn.tormebex.intoerchat.sample.LoginSampleHelper;

/** Login checks the number with the server, logs in to IM and opens the next screen. */
public class LoginTest extends AppTestBase {

    /** Types phone and password into Login and taps 登录. */
    public static void tapLogin(Login login, String phone, String password) {
        ((EditText) login.findViewById(R.id.account)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    /** The next dialog Login shows after its progress dialog. */
    static String waitForAnswer() throws Exception {
        // A ProgressDialog is an AlertDialog too, so it is excluded; otherwise the wait would end
        // on the loading dialog.
        waitUntil("an answer dialog", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void registeredNumberLogsInAndOpensAddUserMessage() throws Exception {
        String phone = newPhone();
        post("https://api.example/newuserregister/", new JSONObject().put("user_name", phone).put("password", "secret"));
        Login login = launch(Login.class, new Intent());

        tapLogin(login, phone, "secret");

        assertEquals(AddUserMessage.class.getName(), waitForStarted(login).getComponent().getClassName());
        Context app = RuntimeEnvironment.getApplication();
        // The IM SDK lists each logged-in account as the app key and the number joined by a colon.
        assertTrue(YWAPI.getLoginAccountList().contains("YOUR_APP_KEY:" + phone));
        assertEquals(phone, IMPrefsTools.getStringPrefs(app, "userId"));
        // Neither store keeps the plain password: both hold the digest of the number and the
        // password.
        String kept = DatabaseManager.PasswordDigest(phone, "secret");
        assertEquals(kept, IMPrefsTools.getStringPrefs(app, "password"));
        assertEquals(kept, new DatabaseManager().IsActiveReadUser(app, "password"));
        assertEquals(phone, new DatabaseManager().IsActiveReadUser(app, "userName"));
        YWIMKit kit = LoginSampleHelper.getInstance().getIMKit();
        assertTrue(kit.isEnableNotification());
        assertEquals(phone, kit.getUserProfileCallback().getUserProfileInfo(phone, "YOUR_APP_KEY").nick);
    }

    @Test
    public void badInputWrongPasswordAndServerDownShowTheirDialogs() throws Exception {
        String phone = newPhone();
        post("https://api.example/newuserregister/", new JSONObject().put("user_name", phone).put("password", "secret"));
        Login login = launch(Login.class, new Intent());
        // Each row is the typed number, the typed password and the expected dialog; dropping the
        // number's first digit gives a number one digit short.
        String[][] cases = {
                {"", "secret", "手机号不能为空"},
                {phone.substring(1), "secret", "请输入正确的手机号"},
                {phone, "", "密码不能为空"},
                {phone, "wrong", "用户名或密码错误"},
        };
        for (String[] c : cases) {
            tapLogin(login, c[0], c[1]);
            assertEquals(c[2], waitForAnswer());
            // Each dialog is dismissed before the next case; otherwise the still-showing dialog
            // would satisfy waitForAnswer at once.
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        // After the wrong-password case the password field has been emptied.
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());

        serverDown();
        tapLogin(login, phone, "secret");
        assertEquals("网络连接错误，请检查手机网络", waitForAnswer());
        // A network error leaves Login without starting any screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverThatNeverFinishesAnsweringTimesOutAfterTenSeconds() throws Exception {
        // A local socket on port 443 answers for the server, and writeHosts maps the server's name
        // to it before Login is launched.
        try (ServerSocket slow = new ServerSocket(443, 5, InetAddress.getByName("127.0.0.3"))) {
            Thread trickle = new Thread(() -> trickleTlsRecord(slow));
            // The thread is a daemon, so a trickle still sleeping does not keep the JVM running
            // after the test.
            trickle.setDaemon(true);
            trickle.start();
            writeHosts("127.0.0.3 api.example\n");
            Login login = launch(Login.class, new Intent());

            tapLogin(login, newPhone(), "secret");

            assertEquals("登陆超时，请检查网络连接", waitForAnswer());
            AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
            // The trickle runs for 12 s against a 10 s limit, so a second dialog follows; the test
            // waits for it so that it does not show up in a later test.
            waitUntil("the late answer, so it lands in this test", () -> ShadowAlertDialog.getLatestAlertDialog() != timeout);
        }
    }

    /** Accepts one connection and sends a TLS record header, then one body byte a second for 12 s. */
    private static void trickleTlsRecord(ServerSocket server) {
        try (Socket s = server.accept(); InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            // The client's first bytes are read once and ignored before the header is sent.
            in.read(new byte[4096]);
            out.write(new byte[] {0x16, 0x03, 0x03, 0x40, 0x00});
            out.flush();
            // Twelve one-byte writes a second apart keep the connection open for 12 s, longer than
            // the ten seconds the test name expects, so the timeout ends the wait and a closed
            // socket does not.
            for (int i = 0; i < 12; i++) {
                Thread.sleep(1000);
                out.write(0);
                out.flush();
            }
        } catch (Exception ignored) {
            // the socket closes with the test
        }
    }
}
