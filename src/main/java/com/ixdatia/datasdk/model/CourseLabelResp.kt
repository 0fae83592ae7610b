/*
 * Wraps a nullable list of CourseLabelItem entries, which is null by default.
 */
package com.ixdatia.datasdk.model

class CourseLabelResp(val list: List<CourseLabelItem>? = null)
