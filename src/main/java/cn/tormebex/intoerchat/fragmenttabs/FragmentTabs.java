/*
 * Main activity whose whole content is a tab host; each of its two tabs creates its fragment class
 * when selected.
 */
package cn.tormebex.intoerchat.fragmenttabs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.fragmentcircle.CircleFragment;
import cn.tormebex.intoerchat.fragmentme.MeFragment;

/**
 * Main screen: the app's two fragments as tabs, 引途者 (CircleFragment) first and 个人
 * (MeFragment).
 */
public class FragmentTabs extends FragmentActivity {
    private FragmentTabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabHost = new FragmentTabHost(this);
        setContentView(mTabHost);
        // setup must come before addTab; the selected tab's fragment is shown in the container
        // with id realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Added first, so the circle tab is the one selected at start.
        mTabHost.addTab(mTabHost.newTabSpec("circle").setIndicator("引途者"), CircleFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("me").setIndicator("个人"), MeFragment.class, null);
    }
}
