/*
 * Overrides the SDK's @-message list so that opening an @ message leads to WxChattingActvity as a
 * group (Tribe) chat. getStartChatActivityIntent puts everything that screen needs into extras.
 */
package cn.tormebex.intoerchat.sample;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMTribeAtPageOperation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.utility.UserContext;

public class AtMsgListOperationSample extends IMTribeAtPageOperation {
	public AtMsgListOperationSample(Pointcut pointcut) {
		super(pointcut);
	}

	/**
	 * 自定义您要跳入的聊天的activity
	 * 
	 * @return 您想要跳入的聊天界面的activity
	 */
	@Deprecated
	@Override
	public Class getChattingActivityClass() {
		return WxChattingActvity.class;
	}

	/**
	 * 获取带at消息的详情界面
	 * 
	 * @param context
	 * @param appKey
	 * @param userId
	 * @param atMessage
	 *            带有at为该用户的消息
	 * @return 跳转到群聊天界面的intent
	 */
	@Override
	public Intent getStartChatActivityIntent(Context context,
			String appKey, String userId, YWMessage atMessage) {
		// atMessage must not be null, because its conversation id is read. The user context is
		// rebuilt from userId and appKey so the chat opens under that account.
		Intent intent = new Intent(context, WxChattingActvity.class);
		intent.putExtra("conversationType",
				YWConversationType.Tribe);
		intent.putExtra("conversationId", atMessage.getConversationId());
		intent.putExtra("user_context", new UserContext(userId, appKey));
				intent.putExtra("atMsg", atMessage);
		// With CLEAR_TOP, if a WxChattingActvity is already in the task, the activities above it
		// are closed instead of stacking another chat screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
}
