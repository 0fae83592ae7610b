package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class FitCategoryModel implements Serializable {
    public int id;
    public String title;
    public String sub_title;
}
