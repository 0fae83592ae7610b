/*
 * Holds one creator-ranking entry as three public strings, url, text and rank. Because rank is a
 * String, sort by it numerically only after parsing it.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 达人排行实体类  DarenRankModel  [self]
 */
public class DarenRankModel implements Serializable {

    public String url;

    public String text;

    public String rank;
}
