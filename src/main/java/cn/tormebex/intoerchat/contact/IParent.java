/*
 * Callbacks that a hosting screen gives its fragments: finish with a success flag, add a fragment,
 * and share a contact-exists flag and a YWProfileInfo.
 */
package cn.tormebex.intoerchat.contact;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;

public interface IParent {
	void finish(boolean success);
	void addFragment(Fragment f, boolean flag);
	boolean isHasContactAlready();
	void setHasContactAlready(boolean hasContactAlready);
	YWProfileInfo getYWProfileInfo();
	void setYWProfileInfo(YWProfileInfo mYWProfileInfo);
}
