package cn.tormebex.intoerchat.fragmentme;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import org.robolectric.Robolectric;

import cn.tormebex.intoerchat.fragmenttabs.FragmentTabs;

/**
 * FragmentTabs switched to its 个人 tab (MeFragment). Robolectric's TabHost shadow keeps no tab
 * views, so the tab is chosen with setCurrentTab rather than a click.
 */
public final class MeTab {
    public final FragmentTabs tabs;
    public final View view;

    public MeTab() {
        tabs = Robolectric.buildActivity(FragmentTabs.class, new Intent()).setup().get();
        ((TabHost) ((ViewGroup) tabs.findViewById(android.R.id.content)).getChildAt(0)).setCurrentTab(1);
        tabs.getSupportFragmentManager().executePendingTransactions();
        view = tabs.getSupportFragmentManager().findFragmentByTag("me").getView();
    }

    /** Clicks a row of the tab and returns the screen it starts. */
    public Intent open(int id) {
        view.findViewById(id).performClick();
        return shadowOf(tabs).getNextStartedActivity();
    }
}
