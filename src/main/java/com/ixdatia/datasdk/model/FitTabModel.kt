/*
 * Holds the fitness tab name and a nullable list of icon strings.
 */
package com.ixdatia.datasdk.model

class FitTabModel {
    var fitness_tab_name: String? = null
    var fitness_tab_icon: List<String>? = null
}
