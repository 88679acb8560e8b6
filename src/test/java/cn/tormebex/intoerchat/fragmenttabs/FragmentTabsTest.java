package cn.tormebex.intoerchat.fragmenttabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.fragmentcircle.CircleFragment;
import cn.tormebex.intoerchat.fragmentme.MeFragment;

/**
 * The main screen shows 引途者 (CircleFragment) first and 个人 (MeFragment) as the second tab.
 * Robolectric's ShadowTabHost keeps tab specs instead of indicator views, so labels are read from
 * it and tabs are switched with setCurrentTab, as a tab click does.
 */
public class FragmentTabsTest extends AppTestBase {

    @Test
    public void showsCircleFirstAndMeOnSecondTab() throws Exception {
        loggedInUser();
        FragmentTabs tabs = launch(FragmentTabs.class, new Intent());
        FragmentTabHost host = (FragmentTabHost) ((ViewGroup) tabs.findViewById(android.R.id.content)).getChildAt(0);

        assertEquals("引途者", currentLabel(host));
        Fragment circle = shownFragment(tabs, host);
        assertTrue(circle instanceof CircleFragment);
        assertTrue(texts(circle.getView()).startsWith("引途者\n功能\n资讯\n话题\n"));

        host.setCurrentTab(1);
        waitUntil("个人 shown", () -> shownFragment(tabs, host) instanceof MeFragment);
        assertEquals("个人", currentLabel(host));
        assertTrue(shownFragment(tabs, host).isVisible());
        assertTrue(texts(shownFragment(tabs, host).getView()).startsWith("个人\n"));
        assertTrue(circle.isDetached());
    }

    private static String currentLabel(FragmentTabHost host) {
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(host).getCurrentTabSpec());
        return spec.getIndicatorLabel();
    }

    private static Fragment shownFragment(FragmentTabs tabs, FragmentTabHost host) {
        return tabs.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
    }
}
