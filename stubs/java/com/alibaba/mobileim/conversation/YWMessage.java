// Stand-in for the Alibaba IM SDK's message (not served by any registry); see README.
package com.alibaba.mobileim.conversation;

import java.io.Serializable;

public class YWMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String conversationId;
    private final String content;

    public YWMessage(String conversationId, String content) {
        this.conversationId = conversationId;
        this.content = content;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getContent() {
        return content;
    }
}
