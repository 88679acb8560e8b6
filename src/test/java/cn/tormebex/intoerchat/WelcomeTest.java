/*
 * Checks where the splash screen sends the user by launching Welcome under Robolectric and reading
 * the next activity it starts, which waitForStarted waits for while the main looper runs. With no
 * stored login the next activity is Login; once a user row is written, it is FragmentTabs.
 */
package cn.tormebex.intoerchat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.tormebex.intoerchat.database.DatabaseManager;
import cn.tormebex.intoerchat.fragmenttabs.FragmentTabs;
import cn.tormebex.intoerchat.maneger.Login;

/** The splash routes to Login or, with an active user, to FragmentTabs. */
public class WelcomeTest extends AppTestBase {

    @Test
    public void freshInstallOpensLogin() throws Exception {
        Welcome welcome = launch(Welcome.class, new Intent());
        assertEquals(Login.class.getName(), waitForStarted(welcome).getComponent().getClassName());
    }

    @Test
    public void activeUserOpensFragmentTabs() throws Exception {
        // Stores a login for a made-up number before launch, so Welcome finds an active user.
        new DatabaseManager().WriteDatabaseUser(RuntimeEnvironment.getApplication(), "13900000000", "pw", "d", "k");
        Welcome welcome = launch(Welcome.class, new Intent());
        assertEquals(FragmentTabs.class.getName(), waitForStarted(welcome).getComponent().getClassName());
    }
}
