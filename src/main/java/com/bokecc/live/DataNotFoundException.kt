/*
 * Exception type carrying only a message, with no cause or extra data.
 */
package com.bokecc.live

class DataNotFoundException(message: String) : Exception(message)
