// Stand-in for the Alibaba IM SDK's conversation type (not served by any registry); see README.
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    P2P, Tribe, Custom
}
