/*
 * Declares an empty class that has no members and no behaviour.
 */
package com.bokecc.fitness.models

class FitnessConstants2
