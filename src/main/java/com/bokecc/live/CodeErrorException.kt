package com.bokecc.live

/**
 * A server answer with a code other than 0 or 2; the message is the server's msg.
 */
class CodeErrorException(val code: Int, message: String) : Exception(message)
