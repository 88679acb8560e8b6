package cn.tormebex.intoerchat.hrtftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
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

/** J15: the HRTF sound test from 立体声音体验. */
public class HRTFDataTestTest extends AppTestBase {

    private static boolean uploaded(String phone, int number, int level) throws Exception {
        JSONArray all = new JSONArray(new String(get("http://api.example/_store/hrtf_results"), StandardCharsets.UTF_8));
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = all.getJSONObject(i);
            JSONObject result = entry.getJSONArray("hrtf_result").getJSONObject(0);
            if (entry.getString("user_name").equals(phone) && result.getInt("hrtf_number") == number
                    && result.getInt("hrtf_level") == level) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFetchedSamplePlaysAndItsRatingIsUploaded() throws Exception {
        for (int i = 1; i <= 3; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/hrtf/" + i + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        String phone = loggedInUser();
        DatabaseManager db = new DatabaseManager();
        HRTFDataTest test = launch(HRTFDataTest.class, new MeTab().open(R.id.more_hrtf_test));
        waitUntil("the sample list", () -> db.ReadChatHrtfMessage(RuntimeEnvironment.getApplication()).size() == 3);
        // The screen re-reads the list on the message the download sends right after writing it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        List<User> samples = db.ReadChatHrtfMessage(RuntimeEnvironment.getApplication());
        View good = test.findViewById(R.id.hrtf_test_result_good);

        test.findViewById(R.id.hrtf_test_begin).performClick();
        User picked = samples.get(test.hrtf_num);
        assertEquals(DataSource.toDataSource(picked.getContent()), shadowOf(test.mediaPlayer).getDataSource());
        assertFalse(good.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(good.isEnabled());

        good.performClick();
        assertFalse(good.isEnabled());
        waitUntil("the rating on the server", () -> uploaded(phone, Integer.parseInt(picked.getName()), 2));
    }
}
