/*
 * Payment outcome carrying the caller's token, a numeric code and an optional message.
 */
package com.bokecc.dance.app.components

sealed class PayResult(val token: String, val code: Int, val message: String?) {

    class Failure(token: String, code: Int, message: String? = null): PayResult(token, code, message)

}
