/*
 * Lists the text of each group system message held by the current IM kit, one per plain row, read
 * once when the activity is created. The title bar is styled as on the register screen, with its
 * back button closing the screen and its right button hidden.
 */
package cn.tormebex.intoerchat.tribe;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.sample.LoginSampleHelper;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 群系统消息: the group system messages that the IM kit holds for the logged-in account, one per
 * row, under the common title bar whose back button closes the screen.
 */
public class TribeSystemMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tribe_system_message);

        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(Color.parseColor("#e97b26"));
        TextView titleView = (TextView) findViewById(R.id.title_self_title);
        titleView.setTextColor(Color.WHITE);
        titleView.setText("群系统消息");
        TextView leftButton = (TextView) findViewById(R.id.left_button);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.demo_common_back_btn_white, 0, 0, 0);
        leftButton.setTextColor(Color.WHITE);
        leftButton.setText("返回");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TribeSystemMessageActivity.this.finish();
            }
        });
        // Hidden rather than left empty, so the bar shows only the back button and the title.
        findViewById(R.id.right_button).setVisibility(View.GONE);

        List<String> contents = new ArrayList<String>();
        // The kit stays null until LoginSampleHelper.initIMKit has run; in that case the list is
        // simply shown empty.
        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
        if (imKit != null) {
            // Messages are copied once into a local list, so later arrivals appear only when the
            // screen is created again.
            for (YWMessage message : imKit.getTribeSystemMessages()) {
                contents.add(message.getContent());
            }
        }
        ListView listView = (ListView) findViewById(R.id.tribe_system_message_listview);
        // simple_list_item_1 is a single text view, so each row shows one message's content
        // string.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, contents));
    }
}
