package com.bokecc.dance.models.rxbusevent

/**
 * 重新最小化
 */
class EventReMinimal
