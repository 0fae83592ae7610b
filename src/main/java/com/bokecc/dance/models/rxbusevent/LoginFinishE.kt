package com.bokecc.dance.models.rxbusevent

/**
 * 登陆界面关闭
 */
class LoginFinishE
