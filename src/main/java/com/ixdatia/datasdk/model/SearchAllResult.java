package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class SearchAllResult implements Serializable {
    public SearchAllModel result;
    public SearchAllModel getResult() { return result; }
}
