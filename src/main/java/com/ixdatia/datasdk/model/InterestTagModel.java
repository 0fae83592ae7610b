/*
 * One serializable interest tag; isSelect holds local selection state and starts false.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class InterestTagModel implements Serializable {
    public String id;
    public String name;
    public String rec_field;
    public int show_degree;

    public boolean isSelect;
}
