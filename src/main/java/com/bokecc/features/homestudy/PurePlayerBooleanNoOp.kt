/*
 * Private function object that accepts a Boolean and does nothing.
 */
package com.bokecc.features.homestudy

private object PurePlayerBooleanNoOp : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = Unit
}
