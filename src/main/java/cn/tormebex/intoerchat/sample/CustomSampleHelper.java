/*
 * Registers the app's customization classes with the SDK's AdviceBinder, one class per pointcut
 * constant. The SDK then uses the bound class for the matching chat, conversation-list, contacts,
 * notification, tribe @-message and common-widget features. Everything is registered in one static
 * call, so it has to run before the screens that depend on these classes are opened.
 */
package cn.tormebex.intoerchat.sample;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;

public class CustomSampleHelper {
    private static String TAG = CustomSampleHelper.class.getSimpleName();

    public static void initCustom() {
        //IM聊天详情界面
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT,ChattingUICustomSample.class);
        // The chat screen gets separate UI and operation customizations, each bound to its own
        // pointcut.
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT,ChattingOperationCustomSample.class);

        //IM 会话列表界面
        AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT,ConversationListUICustomSample.class);
        // ConversationListOperationCustomSample supplies the avatars and the routing for
        // system-message and linked-account conversations.
        AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT,ConversationListOperationCustomSample.class);

        //通知栏监听
        AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT, NotificationInitSampleHelper.class);

        //模拟IMKit后的联系人界面定制示例
        AdviceBinder.bindAdvice(PointCutEnum.CONTACTS_UI_POINTCUT,FriendsCustomAdviceSample.class);
        // The contacts screen likewise splits title-bar UI, bound to FriendsCustomAdviceSample
        // just above, from contact operations.
        AdviceBinder.bindAdvice(PointCutEnum.CONTACTS_OP_POINTCUT,ContactsOperationCustomSample.class);

        //全局配置开关，部分SDK 功能将用此开关来决定是否执行
        AdviceBinder.bindAdvice(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT,YWSDKGlobalConfigSample.class);

        //发送@消息详情界面定制
        AdviceBinder.bindAdvice(PointCutEnum.TRIBE_FRAGMENT_AT_MSG_DETAIL, SendAtMsgDetailUISample.class);

        //@消息列表界面定制
        AdviceBinder.bindAdvice(PointCutEnum.TRIBE_ACTIVITY_AT_MSG_LIST, AtMsgListUISample.class);

        //选择@成员界面定制
        AdviceBinder.bindAdvice(PointCutEnum.TRIBE_ACTIVITY_SELECT_AT_MEMBER, SelectTribeAtMemberSample.class);

        //@消息列表界面操作定制
        AdviceBinder.bindAdvice(PointCutEnum.TRIBE_ACTIVITY_AT_MSG_LIST_OP, AtMsgListOperationSample.class);

        //通用UI定制
        AdviceBinder.bindAdvice(PointCutEnum.COMMON_WIDGET_POINTCUT, CommonWidgetSample.class);
    }
}
