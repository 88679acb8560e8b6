package cn.tormebex.intoerchat.maneger.revise;

import cn.tormebex.intoerchat.maneger.register.Register;

/**
 * Sets a new password for a registered number: Register's form and checks, posted to
 * reviseuserpassword. The server refuses a number it doesn't know; on success the number and its
 * new password are stored and Login opens again.
 */
public class Revise extends Register {
    public Revise() {
        titleText = "修改密码";
        url = "https://api.example/reviseuserpassword/";
        refusedMessage = "该手机号未注册";
    }
}
