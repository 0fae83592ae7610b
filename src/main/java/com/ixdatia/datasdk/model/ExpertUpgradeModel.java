/*
 * Carries a single public int level, which is 0 until set.
 */
package com.ixdatia.datasdk.model;

public class ExpertUpgradeModel {
    public int level;//完成任务后的等级
}
