package cn.tormebex.intoerchat.sample;

import com.alibaba.mobileim.contact.IYWContact;

import java.util.List;

/**
 * 选择联系人的回调
 */
public interface ISelectContactListener {

    /**
     * 选择完成
     * @param selectContents 选中的联系人
     */
    public void onSelectCompleted(List<IYWContact> selectContents);
}
