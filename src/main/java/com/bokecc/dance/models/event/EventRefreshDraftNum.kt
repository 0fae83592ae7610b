/*
 * A fieldless plain class, so no two separate instances ever compare equal.
 */
package com.bokecc.dance.models.event

class EventRefreshDraftNum
