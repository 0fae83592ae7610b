package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class DaRenSpaceInfoModel implements Serializable {
    public static class ListBean implements Serializable {}
}
