/*
 * Plain serializable holder of public fields for a flower payment result.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class FlowerPayModel implements Serializable {
    public int cur_num;
    public String url;
    public int status;
    public String ext;
}
