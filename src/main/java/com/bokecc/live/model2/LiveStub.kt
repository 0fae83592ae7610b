/*
 * Declares an empty class that has no members.
 */
package com.bokecc.live.model2

class LiveStub
