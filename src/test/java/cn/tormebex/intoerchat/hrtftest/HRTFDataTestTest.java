/*
 * Drives the HRTF listening test screen end to end: media info is registered for three sample
 * addresses, the screen is opened from the 个人 tab, and the test waits for the sample list to reach
 * the local database. It then plays one sample, rates it and finds the rating in the server's
 * result store. The uploads helper parses the stored results as JSON and counts this user's
 * entries. It also flags, through a one-element array, whether one entry matches a sample number
 * and level, so a waitUntil lambda can read the flag. The key checks come last because back
 * finishes the screen.
 */
package cn.tormebex.intoerchat.hrtftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.database.DatabaseManager;
import cn.tormebex.intoerchat.fragmentme.MeTab;
import cn.tormebex.intoerchat.listview.User;

/** The HRTF sound test from 立体声音体验. */
public class HRTFDataTestTest extends AppTestBase {

    /** How many results of this user are on the server, and whether one has this number and level. */
    private static int uploads(String phone, int number, int level, boolean[] found) throws Exception {
        // The store answers with a JSON array, and the number and level of each entry are in the
        // first element of its hrtf_result array.
        JSONArray all = new JSONArray(new String(get("http://api.example/_store/hrtf_results"), StandardCharsets.UTF_8));
        int mine = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = all.getJSONObject(i);
            JSONObject result = entry.getJSONArray("hrtf_result").getJSONObject(0);
            if (entry.getString("user_name").equals(phone)) {
                mine++;
                // The flag is only ever set here and never cleared, so a match from an earlier
                // poll stays true; callers pass a fresh array when it must start false.
                found[0] |= result.getInt("hrtf_number") == number && result.getInt("hrtf_level") == level;
            }
        }
        return mine;
    }

    @Test
    public void aFetchedSamplePlaysAndItsRatingIsUploaded() throws Exception {
        // Each of the three sample addresses gets media info with a 1000 ms length and no
        // preparation delay, so the shadow player can load whichever one the screen picks.
        for (int i = 1; i <= 3; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/hrtf/" + i + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        String phone = loggedInUser();
        DatabaseManager db = new DatabaseManager();
        ActivityController<HRTFDataTest> screen = Robolectric.buildActivity(HRTFDataTest.class, new MeTab().open(R.id.more_hrtf_test)).setup();
        HRTFDataTest test = screen.get();
        // As on Android, stopping a player that never played is refused.
        shadowOf(test.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Cycling through pause, stop, restart and resume runs the screen's stop path while the
        // player has never played, under the ASSERT behaviour set above.
        screen.pause().stop().restart().resume();
        waitUntil("the sample list", () -> db.ReadChatHrtfMessage(RuntimeEnvironment.getApplication()).size() == 3);
        // The screen re-reads the list on the message the download sends right after writing it.
        Thread.sleep(200);
        // The sleep gives that message time to be posted, and idle then runs it on the main looper
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<User> samples = db.ReadChatHrtfMessage(RuntimeEnvironment.getApplication());
        View good = test.findViewById(R.id.hrtf_test_result_good);

        test.findViewById(R.id.hrtf_test_begin).performClick();
        // hrtf_num is the index the screen chose, so the database list gives the sample whose
        // address the player must now hold.
        User picked = samples.get(test.hrtf_num);
        assertEquals(DataSource.toDataSource(picked.getContent()), shadowOf(test.mediaPlayer).getDataSource());
        assertFalse(good.isEnabled());
        // Two seconds of main-looper time outlast the 1000 ms sample, and only then is the rating
        // button enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(good.isEnabled());

        good.performClick();
        assertFalse(good.isEnabled());
        boolean[] rated = {false};
        // The sample's name holds its number, and the good button sends level 2, so a matching
        // entry for this user must appear.
        waitUntil("the rating on the server", () -> uploads(phone, Integer.parseInt(picked.getName()), 2, rated) > 0 && rated[0]);
        // Playing is no rating: only the one the user gave is on the server.
        assertEquals(1, uploads(phone, 0, 0, new boolean[1]));

        // The volume keys set the loudness; other keys close the screen.
        test.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(test.isFinishing());
        test.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(test.isFinishing());
    }
}
