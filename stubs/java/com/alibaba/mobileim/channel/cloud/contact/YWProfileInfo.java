// Stand-in for the Alibaba IM SDK's profile info (not served by any registry); see README.
package com.alibaba.mobileim.channel.cloud.contact;

public class YWProfileInfo {
    public String userId;
    public String nick;
    public String icon;
}
