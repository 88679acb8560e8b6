package cn.tormebex.intoerchat.sample;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;

/**
 * IM SDK 全局配置
 *
 */
public class YWSDKGlobalConfigSample extends YWSDKGlobalConfig {
    /**
     * volatile makes a fully built instance visible to other threads before they read it outside
     * the lock.
     */
    public static volatile YWSDKGlobalConfigSample mInstance = null;

    private YWSDKGlobalConfigSample(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * Double-checked lazy singleton. The second null check inside the lock stops two threads from
     * each creating one. The instance is built with a null pointcut.
     */
    public static YWSDKGlobalConfigSample getInstance() {
        if (mInstance == null) {
            synchronized (YWSDKGlobalConfigSample.class) {
                if (mInstance == null) {
                    mInstance = new YWSDKGlobalConfigSample(null);
                }
            }
        }
        return mInstance;
    }
    /**
     * 是否启用群@相关的特性
     * @return true if enable
     */
    @Override
    public boolean enableTheTribeAtRelatedCharacteristic() {
        return true;
    }

    /**
     * 是否启用SDK 内部的自动登录, false 请手动调用 sdk提供的IYWLoginService中的login接口
     * @return true
     */
    @Override
    public boolean enableAutoLogin(){
        return true;
    }

    /**
     * 是否启用黑名单，开启后SDK 内部会过滤黑名单里的用户当前接受消息的显示和消息列表
     * @return true
     */
    @Override
    public boolean enableBlackList(){
        return true;
    }



    /**
     * 是否启用联系人头像压缩
     *
     * @return true or false
     */
    @Override
    public boolean enableCompressContactHead() {
        return true;
    }





    /**
     * 是否启用输入状态
     *
     * @return true
     */
    @Override
    public boolean enableInputStatus() {
        return true;
    }

    /**
     * enableMsgReadStatus
     * @return true if enable
     */
    @Override
    public boolean enableMsgReadStatus() {
        return true;
    }

    /**
     * 是否启用 会话草稿
     *
     * @return true or false
     */
    @Override
    public boolean enableConversationDraft() {
        return true;
    }

    /**
     * 获取 需要重新拉取自己profile的时间间隔,单位为秒
     *
     * @return seconds
     */
    @Override
    public long getReadyProfileReUpdateTimeGap() {
        // The gap is in seconds: 1 * 24 * 60 * 60 = 86400, which is one day.
        return 1 * 24 * 60 * 60;
    }

}
