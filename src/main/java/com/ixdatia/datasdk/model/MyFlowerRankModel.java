/*
 * Holds the user's own flower rank and sum, overall and weekly, as package-private ints with
 * getters and setters; values missing from the source stay 0, which cannot be told apart from a
 * real zero.
 */
package com.ixdatia.datasdk.model;

public class MyFlowerRankModel {
    int my_rank;
    int my_sum;
    int my_sum_week;
    int my_rank_week;

    public int getMy_rank() {
        return my_rank;
    }

    public void setMy_rank(int my_rank) {
        this.my_rank = my_rank;
    }

    public int getMy_sum() {
        return my_sum;
    }

    public void setMy_sum(int my_sum) {
        this.my_sum = my_sum;
    }

    public int getMy_sum_week() {
        return my_sum_week;
    }

    public void setMy_sum_week(int my_sum_week) {
        this.my_sum_week = my_sum_week;
    }

    public int getMy_rank_week() {
        return my_rank_week;
    }

    public void setMy_rank_week(int my_rank_week) {
        this.my_rank_week = my_rank_week;
    }
}
