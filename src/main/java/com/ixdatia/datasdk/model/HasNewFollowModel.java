package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class HasNewFollowModel implements Serializable {
    public String has_new_follow;
    public String getHas_new_follow() { return has_new_follow; }
}
