// Stand-in for the Alibaba IM SDK's login state (not served by any registry); see README.
package com.alibaba.mobileim.login;

public enum YWLoginState {
    idle, logining, success, fail
}
