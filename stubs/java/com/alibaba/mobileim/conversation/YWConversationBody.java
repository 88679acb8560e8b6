// Stand-in for the Alibaba IM SDK's conversation body (not served by any registry); see README.
package com.alibaba.mobileim.conversation;

public class YWConversationBody {
}
