/*
 * Carries a single public id string, unset until assigned.
 */
package com.bokecc.fitness.models;

public class EnterIdEvent {
    public String id;
}
