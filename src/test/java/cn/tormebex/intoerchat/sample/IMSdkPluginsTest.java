/*
 * Checks the IM SDK set-up done at application start and the plug-in classes, calling their
 * methods directly with the arguments the SDK would pass. Tests that need a fragment get one added
 * with commitNow to a bare FragmentActivity, so getActivity is set at once and any activity
 * started from it can be read from that activity's shadow. Custom conversations are built from an
 * identity string, and the plug-ins choose their answer by that string. Some tests log IM accounts
 * in or out or fill tribe system messages through the SDK's static entry points and
 * LoginSampleHelper.
 */
package cn.tormebex.intoerchat.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.UserContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.alibaichuan.application.MainApplication;
import cn.tormebex.intoerchat.tribe.TribeSystemMessageActivity;

/** The IM SDK set-up at start and the plug-ins, called as the SDK calls them. */
public class IMSdkPluginsTest extends AppTestBase {

    /**
     * A callback that ignores every outcome, for login and logout calls whose results the tests do
     * not wait on.
     */
    private static final IWxCallback NO_CALLBACK = new IWxCallback() {
        public void onSuccess(Object... result) { }
        public void onError(int code, String info) { }
        public void onProgress(int progress) { }
    };

    private Fragment fragmentInActivity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment before returning, so getActivity is already set when the
        // plug-ins use it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "sdk").commitNow();
        return fragment;
    }

    private static YWConversation custom(String identity) {
        return new YWConversation(YWConversationType.Custom, new YWCustomConversationBody(identity));
    }

    @Test
    public void startBindsEveryAdviceAndInitialisesTheServices() throws Exception {
        // The three named pointcuts must be bound to these sample classes, and the loop below
        // requires an advice class for every pointcut.
        assertEquals(FriendsCustomAdviceSample.class, AdviceBinder.getAdviceClass(PointCutEnum.CONTACTS_UI_POINTCUT));
        assertEquals(ConversationListOperationCustomSample.class,
                AdviceBinder.getAdviceClass(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT));
        assertEquals(NotificationInitSampleHelper.class, AdviceBinder.getAdviceClass(PointCutEnum.NOTIFICATION_POINTCUT));
        for (PointCutEnum pointcut : PointCutEnum.values()) {
            assertNotNull(pointcut.name(), AdviceBinder.getAdviceClass(pointcut));
        }
        // The media service is only read after intiFlag is true.
        waitUntil("media service", () -> MainApplication.intiFlag);
        assertNotNull(MainApplication.mediaService);
    }

    @Test
    public void conversationListHeadsAndClicks() throws Exception {
        ConversationListOperationCustomSample sample = new ConversationListOperationCustomSample(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT);
        Fragment fragment = fragmentInActivity();
        YWConversation tribe = new YWConversation(YWConversationType.Tribe, null);

        // A tribe conversation gets a logo address for its head and the large app logo as its
        // default head.
        assertTrue(sample.getConversationHeadPath(fragment, tribe).startsWith("http://media.example/logo/"));
        assertEquals(R.drawable.app_logo_128, sample.getConversationDefaultHead(fragment, tribe));
        // The default head follows the custom identity: sysTribe gives the app logo, sysTribe2 the
        // user image, and a P2P conversation gets 0.
        assertEquals(R.drawable.app_logo_128, sample.getConversationDefaultHead(fragment, custom("sysTribe")));
        assertEquals(R.drawable.user_image, sample.getConversationDefaultHead(fragment, custom("sysTribe2")));
        assertEquals(0, sample.getConversationDefaultHead(fragment, new YWConversation(YWConversationType.P2P, null)));

        // Clicking the sysTribe1 conversation returns true and starts TribeSystemMessageActivity.
        assertTrue(sample.onItemClick(fragment, custom("sysTribe1")));
        Intent system = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(TribeSystemMessageActivity.class.getName(), system.getComponent().getClassName());
    }

    @Test
    public void relatedAccountOpensTheSecondAccountsConversations() throws Exception {
        // Each listed long id is split into its short id and app key to find its kit, and every
        // account is logged out, leaving the two logins below.
        for (String longId : YWAPI.getLoginAccountList()) {
            YWAPI.getIMKitInstance(AccountUtils.getShortUserID(longId), AccountInfoTools.getAppkeyFromUserId(longId))
                    .getLoginService().logout(NO_CALLBACK);
        }
        YWAPI.getIMKitInstance("13900000001", "YOUR_APP_KEY").getLoginService().login("13900000001", "pw", NO_CALLBACK);
        YWAPI.getIMKitInstance("13900000002", "YOUR_APP_KEY").getLoginService().login("13900000002", "pw", NO_CALLBACK);
        ConversationListOperationCustomSample sample = new ConversationListOperationCustomSample(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT);
        Fragment fragment = fragmentInActivity();

        // relatedAccount returns false but still starts WxChattingActvity for the other logged-in
        // account, and a toast shows that account's long id.
        assertFalse(sample.onItemClick(fragment, custom("relatedAccount")));
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(WxChattingActvity.class.getName(), intent.getComponent().getClassName());
        assertEquals("13900000002", ((UserContext) intent.getSerializableExtra("user_context")).getUserId());
        assertEquals("YOUR_APP_KEY:13900000002", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tribeSystemMessagesAreListedAndBackCloses() {
        // The kit is set up for a new account before its tribe system message list is filled, so
        // the activity's first item is the message added here.
        LoginSampleHelper.getInstance().initIMKit("13900000003", "YOUR_APP_KEY");
        LoginSampleHelper.getInstance().getIMKit().getTribeSystemMessages().add(new YWMessage("tribe1", "欢迎加入引途者群"));
        TribeSystemMessageActivity activity = launch(TribeSystemMessageActivity.class, new Intent());
        ListView list = (ListView) activity.findViewById(R.id.tribe_system_message_listview);
        assertEquals("欢迎加入引途者群", list.getAdapter().getItem(0));
        assertEquals("群系统消息", text(activity.getWindow().getDecorView(), R.id.title_self_title));
        activity.findViewById(R.id.left_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void atMessageOpensTheTribeChat() {
        YWMessage atMessage = new YWMessage("tribe42", "@我 你好");
        // The at-message intent opens the tribe chat, carrying the conversation type, the tribe
        // id, the user context and the message itself.
        Intent intent = new AtMsgListOperationSample(PointCutEnum.TRIBE_ACTIVITY_AT_MSG_LIST_OP)
                .getStartChatActivityIntent(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "13900000004", atMessage);
        assertEquals(WxChattingActvity.class.getName(), intent.getComponent().getClassName());
        assertEquals(YWConversationType.Tribe, intent.getSerializableExtra("conversationType"));
        assertEquals("tribe42", intent.getStringExtra("conversationId"));
        assertEquals("13900000004", ((UserContext) intent.getSerializableExtra("user_context")).getUserId());
        assertEquals("@我 你好", ((YWMessage) intent.getSerializableExtra("atMsg")).getContent());
        // The flags must be exactly CLEAR_TOP, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
    }

    @Test
    public void commonWidgetToastAndFriendsTitleBar() {
        // showCustomToast returns true after showing the text as a toast centred on screen.
        assertTrue(new CommonWidgetSample(PointCutEnum.COMMON_WIDGET_POINTCUT)
                .showCustomToast(RuntimeEnvironment.getApplication(), "已发送", Toast.LENGTH_SHORT));
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());

        Fragment fragment = fragmentInActivity();
        View title = new FriendsCustomAdviceSample(PointCutEnum.CONTACTS_UI_POINTCUT).getCustomTitle(
                fragment, fragment.getActivity(), LayoutInflater.from(fragment.getActivity()));
        assertEquals("好友", text(title, R.id.custom_conversation_title_bar_title_txt));
        TextView back = (TextView) title.findViewById(R.id.custom_conversation_title_bar_left_button);
        // The friends title bar hides its back button, but a click on it still finishes the
        // activity.
        assertEquals(View.GONE, back.getVisibility());
        back.performClick();
        assertTrue(fragment.getActivity().isFinishing());
    }
}
