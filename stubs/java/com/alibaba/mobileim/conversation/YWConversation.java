// Stand-in for the Alibaba IM SDK's conversation (not served by any registry); see README.
package com.alibaba.mobileim.conversation;

public class YWConversation {
    private final YWConversationType conversationType;
    private final YWConversationBody conversationBody;

    public YWConversation(YWConversationType conversationType, YWConversationBody conversationBody) {
        this.conversationType = conversationType;
        this.conversationBody = conversationBody;
    }

    public YWConversationType getConversationType() {
        return conversationType;
    }

    public YWConversationBody getConversationBody() {
        return conversationBody;
    }
}
