/*
 * A marker object with no fields.
 */
package com.bokecc.fitness.models;

public class FitnessRefreshEvent {


    public FitnessRefreshEvent(){
    }

}
