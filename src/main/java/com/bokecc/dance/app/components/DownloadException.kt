/*
 * Plain `Exception` subclass that carries only a message string.
 */
package com.bokecc.dance.app.components

class DownloadException(message: String) : Exception(message)
