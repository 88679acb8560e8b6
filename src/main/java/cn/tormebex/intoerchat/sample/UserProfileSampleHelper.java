package cn.tormebex.intoerchat.sample;

import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.contact.IYWProfileCallback;

/**
 * Gives the IM kit the profile shown for a user: the user id as nick.
 */
public class UserProfileSampleHelper {

    public static void initProfileCallback() {
        LoginSampleHelper.getInstance().getIMKit().setUserProfileCallback(new IYWProfileCallback() {
            @Override
            public YWProfileInfo getUserProfileInfo(String userId, String appKey) {
                YWProfileInfo info = new YWProfileInfo();
                info.userId = userId;
                info.nick = userId;
                return info;
            }
        });
    }
}
