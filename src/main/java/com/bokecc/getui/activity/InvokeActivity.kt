package com.bokecc.getui.activity

import com.sdk.plus.EnhActivity

/**
 * 声明组件
 */
class InvokeActivity : EnhActivity()
