/*
 * An empty class with no fields, so distinct instances compare by identity.
 */
package com.bokecc.dance.models.event

class EventExerciseShare
