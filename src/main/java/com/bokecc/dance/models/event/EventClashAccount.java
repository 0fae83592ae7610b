/*
 * Holds no fields; an instance carries meaning only through its type.
 */
package com.bokecc.dance.models.event;

/**
 * @description 用户信息冲突（已绑定微信等第三方绑定，再次使用三方授权登录则报错）
 */
public class EventClashAccount {

    public EventClashAccount() {
    }

}
