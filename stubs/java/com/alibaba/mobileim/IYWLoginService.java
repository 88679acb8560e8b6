// Stand-in for the Alibaba IM SDK's login service (not served by any registry); see README.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;

public interface IYWLoginService {
    /** Always succeeds: the account joins YWAPI.getLoginAccountList and onSuccess comes on the main thread. */
    void login(String userId, String password, IWxCallback callback);

    void logout(IWxCallback callback);

    YWLoginState getLoginState();
}
