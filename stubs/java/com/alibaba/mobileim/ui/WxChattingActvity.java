// Stand-in for the Alibaba IM SDK's chat screen (not served by any registry); shows only whom it was opened for; see README.
package com.alibaba.mobileim.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.mobileim.utility.UserContext;

public class WxChattingActvity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra("conversationId");
        if (text == null) {
            UserContext userContext = (UserContext) getIntent().getSerializableExtra("user_context");
            text = userContext != null ? userContext.getUserId() : "";
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
