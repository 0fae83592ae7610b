/*
 * Holds any number of strings passed as varargs.
 */
package com.bokecc.arch.adapter

class StringList(vararg val values: String)
