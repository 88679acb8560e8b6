/*
 * Builds the custom title bar for the contacts screen. It inflates custom_conversation_title_bar
 * and paints it orange with a white "好友" title that shows a short toast when tapped. It also wires
 * a back button that finishes the hosting activity, but the button is hidden.
 */
package cn.tormebex.intoerchat.sample;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tormebex.intoerchat.R;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.friends.CustomTitleBarAdvice;

/**
 * 自定义标题Demo
 */
public class FriendsCustomAdviceSample extends BaseAdvice implements
    CustomTitleBarAdvice {

  public FriendsCustomAdviceSample(Pointcut pointcut) {
    super(pointcut);
  }

  @Override
  public View getCustomTitle(final Fragment fragment, final Context context,
      LayoutInflater inflater) {
    // Inflating with a null parent means the root's layout attributes from XML are not applied.
    // The detached view is returned to the SDK, which places it.
    RelativeLayout customView = (RelativeLayout) inflater.inflate(
        R.layout.custom_conversation_title_bar, null);
    customView.setBackgroundColor(Color.parseColor("#e97b26"));

    //Title
    TextView title = (TextView) customView
        .findViewById(R.id.custom_conversation_title_bar_title_txt);
    title.setText("好友");
    title.setTextColor(Color.WHITE);
    title.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Toast.makeText(context, "click ", Toast.LENGTH_SHORT).show();
      }
    });

    //返回按钮
    TextView backButton = (TextView) customView
        .findViewById(R.id.custom_conversation_title_bar_left_button);
    backButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // finish() closes the activity that hosts the contacts fragment, not just the fragment.
        fragment.getActivity().finish();
      }
    });
    // GONE removes the button from layout entirely, so its click listener cannot fire while it
    // stays hidden.
    backButton.setVisibility(View.GONE);

    return customView;
  }
}
