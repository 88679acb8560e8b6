package cn.tormebex.intoerchat;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (`bash run.sh start`): as Android does it, MainApplication is created from the
 * manifest and the launcher activity the manifest names is launched; after the splash the screen
 * it lands on is printed with its texts. Not a test of its own: surefire runs it only by name.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launcher);
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        Intent next = waitForStarted(splash);
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("==== 屏幕: " + screen.getClass().getSimpleName() + " ====");
        System.out.print(texts(screen.getWindow().getDecorView()));
        System.out.println("====");
    }
}
