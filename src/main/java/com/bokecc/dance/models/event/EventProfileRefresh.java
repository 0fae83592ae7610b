/*
 * Carries one public string, supplied to its only constructor.
 */
package com.bokecc.dance.models.event;

/**
 * @description 个人中心刷新头像和昵称事件
 */
public class EventProfileRefresh {


    public String headUrl; //头像地址

    public EventProfileRefresh(String headUrl) {
        this.headUrl = headUrl;
    }

}
