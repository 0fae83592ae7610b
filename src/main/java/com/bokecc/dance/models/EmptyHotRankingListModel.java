/*
 * Has no fields or methods; an instance carries information only through its class.
 */
package com.bokecc.dance.models;

public class EmptyHotRankingListModel {
}
