/*
 * Favourite status; is_fav equals HAS_FAV (1) when favourited.
 */
package com.ixdatia.datasdk.model;

public class IsUserFavModel {
    public static final int HAS_FAV = 1;
    public int is_fav;
}
