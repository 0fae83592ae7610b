package com.bokecc.live

/**
 * 主要用于登录过期，指定异常
 */
class LoginExpiredException(message: String) : Exception(message)
