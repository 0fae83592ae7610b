package com.ixdatia.datasdk.model;

/**
 * 达人等级实体类  DaRenLevelModel  [self]
 */
public class DaRenLevelModel {
    /**
     * Public fields with no setters; level reads 0 and name reads null until assigned.
     */
    public int level;//达人等级
    public String name;//达人等级名称
}
