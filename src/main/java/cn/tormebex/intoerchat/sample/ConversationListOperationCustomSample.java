/*
 * Overrides SDK conversation-list behaviour. Every conversation gets the same avatar path, and the
 * default avatar drawable is chosen by conversation type. Clicks on custom conversations are
 * routed by the identity in their body: ids starting with "sysTribe" open
 * TribeSystemMessageActivity, and ids starting with "relatedAccount" open the second logged-in
 * account's conversation list. onItemClick returns true only when it reports the click as fully
 * handled. The other click paths return false.
 */
package cn.tormebex.intoerchat.sample;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.alibaichuan.application.MainApplication;
import cn.tormebex.intoerchat.tribe.TribeSystemMessageActivity;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMNotificationUtils;

public class ConversationListOperationCustomSample extends IMConversationListOperation {
    public ConversationListOperationCustomSample(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * 自定义头像的路径，
     * 所有会话都使用同一个头像地址。
     *
     * @param fragment
     * @param conversation
     * @return 头像图片的地址
     */
    @Override
    public String getConversationHeadPath(Fragment fragment,
                                          YWConversation conversation) {
        if (conversation.getConversationType() == YWConversationType.Tribe) {

        }

        // The returned path does not depend on the conversation type or content.
        return "http://media.example/logo/app_logo64.png?t=1493201354613";
    }

    /**
     * 获取会话头像的默认图片，注意最好在该函数中同时设置单聊与群聊
     *
     * @param fragment
     * @param conversation
     * @return 返回0表示使用原来的默认头像图片，否则使用自定义的默认图片
     */
    @Override
    public int getConversationDefaultHead(Fragment fragment,
                                          YWConversation conversation) {
        // For example, a custom conversation whose identity is exactly "sysTribe" gets
        // app_logo_128. Any other custom identity gets user_image, a Tribe conversation gets
        // app_logo_128, and every other type gets 0, which keeps the SDK's default image.
        int defaultHeadId = R.drawable.app_logo_128;

        if (conversation.getConversationType() == YWConversationType.Custom) {
            // The cast is only reached for Custom conversations, whose body is expected to be a
            // YWCustomConversationBody.
            YWCustomConversationBody body = (YWCustomConversationBody) conversation
                    .getConversationBody();

            if (body.getIdentity().equals("sysTribe")) {
                defaultHeadId = R.drawable.app_logo_128;
            } else {
                defaultHeadId = R.drawable.user_image;
            }
        } else if (conversation.getConversationType() == YWConversationType.Tribe) {//tribeconversation
            defaultHeadId = R.drawable.app_logo_128;
        } else {
            defaultHeadId = 0;
        }

        return defaultHeadId;
    }

    /**
     * onItemClick
     *
     * @param fragment 当前的ConversationListFragment
     * @param conversation 当前会话
     * @return is override
     */
    @Override
    public boolean onItemClick(Fragment fragment, YWConversation conversation) {
        if (conversation.getConversationType() == YWConversationType.Custom) {
            YWCustomConversationBody body = (YWCustomConversationBody) conversation.getConversationBody();
            String conversationId = body.getIdentity();
            // These branches match by prefix, so an identity such as "sysTribe" followed by more
            // characters also opens the system message screen. The default-head lookup, by
            // contrast, compares the identity exactly.
            if (conversationId.startsWith("sysTribe")) {
                //系统消息
                Intent intent = new Intent(MainApplication.getContext(), TribeSystemMessageActivity.class);
                fragment.getActivity().startActivity(intent);
                // Only this branch reports the click as handled.
                return true;
            } else if (conversationId.startsWith("relatedAccount")) {
                // This needs at least two logged-in accounts, and index 1 is taken as the other
                // account. With one account nothing happens and the method falls through to return
                // false.
                if (YWAPI.getLoginAccountList().size() > 1) {
                    String userId = (String) YWAPI.getLoginAccountList().get(1);
                    IMNotificationUtils.getInstance().showToast(userId, fragment.getContext());

                    //获取另外一个账号的IMKit
                    YWIMKit imKit = (YWIMKit) YWAPI.getIMKitInstance(AccountUtils.getShortUserID(userId),
                            AccountInfoTools.getAppkeyFromUserId(userId));
                    //获取ConversationActivity的启动intent
                    Intent intent = imKit.getConversationActivityIntent();
                    fragment.getActivity().startActivity(intent);
                }
            }
        }
        // This is reached for non-custom conversations and for the relatedAccount branch. Even
        // when that branch started an activity, the click is still reported as not handled.
        return false;
    }

    /**
     * onConversationItemLongClick
     *
     * @param fragment 当前页面的fragment
     * @param conversation 当前会话
     * @return is ok
     */
    @Override
    public boolean onConversationItemLongClick(Fragment fragment, YWConversation conversation) {
        // Long presses are never claimed, so the SDK's own handling stays in effect.
        return false;
    }
}
