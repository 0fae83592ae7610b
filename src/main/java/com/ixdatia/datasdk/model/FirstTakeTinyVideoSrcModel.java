package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class FirstTakeTinyVideoSrcModel implements Serializable {
    public static final String TYPE_DEFAULT_NO = "0";
}
