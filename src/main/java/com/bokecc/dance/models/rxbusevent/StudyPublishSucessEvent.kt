/*
 * A fieldless plain class, so separate instances never compare as equal.
 */
package com.bokecc.dance.models.rxbusevent

class StudyPublishSucessEvent
