package cn.tormebex.intoerchat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Random;
import java.util.concurrent.Callable;

import cn.tormebex.intoerchat.database.DBHelper;
import cn.tormebex.intoerchat.database.DatabaseManager;

/**
 * What the tests share: the app under Robolectric (MainApplication from the manifest), the server
 * replacement from stubs/server reached through target/stub-server/hosts, and waiting for the
 * app's worker threads while the main looper runs.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
    private static final File HOSTS = new File("target/stub-server/hosts");
    private static final String HOST_NAMES =
            " api.example service.example server.example vision.host.example feedback.example api.app.example media.example\n";

    @After
    public void serverUpAgain() throws Exception {
        serverUp();
    }

    /** Runs the main looper until cond holds, 15 s at most. */
    protected static void waitUntil(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** The newest dialog's message once one with a message is showing. */
    protected static String waitForDialog() throws Exception {
        waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    protected static void clickDialogButton(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the activity starts next, waiting for its worker threads. */
    protected static Intent waitForStarted(Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil("a started activity", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown under root, joined by newlines. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        if (root.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            sb.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    protected static String newPhone() {
        return "13" + String.format("%09d", new Random().nextInt(1000000000));
    }

    /** Posts JSON to the server replacement, as the app does. */
    protected static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(read(c.getInputStream()), StandardCharsets.UTF_8));
    }

    protected static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        return read(c.getInputStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream is = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toByteArray();
        }
    }

    /** The database as Welcome leaves it on the first start: made at version 1, then upgraded. */
    protected static void firstStartDatabase() {
        new DBHelper(RuntimeEnvironment.getApplication(), 1).getReadableDatabase().close();
    }

    /** A number known to the server, logged in on this device as Login leaves it. */
    protected static String loggedInUser() throws Exception {
        firstStartDatabase();
        String phone = newPhone();
        post("https://api.example/newuserregister/", new JSONObject().put("user_name", phone).put("password", "pw"));
        new DatabaseManager().WriteDatabaseUser(RuntimeEnvironment.getApplication(), phone, "pw", "device", "YOUR_APP_KEY");
        cn.tormebex.intoerchat.sample.LoginSampleHelper.getInstance().initIMKit(phone, "YOUR_APP_KEY");
        return phone;
    }

    /** Every app host points at 127.0.0.2, where nothing listens: the server is down. */
    protected static void serverDown() throws Exception {
        writeHosts("127.0.0.2" + HOST_NAMES);
    }

    protected static void serverUp() throws Exception {
        writeHosts("127.0.0.1" + HOST_NAMES);
    }

    /** Replaces the JVM's hosts file in one move, so no lookup reads it half written. */
    protected static void writeHosts(String lines) throws Exception {
        File tmp = new File(HOSTS.getParentFile(), "hosts.tmp");
        Files.write(tmp.toPath(), lines.getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), HOSTS.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
