/*
 * Serializable holder of three public strings, an access token and a cookie key and value.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 *  access_token;//交互必要的sessionid
 *  cookie_key;//交互必要的uuid
 *  cookie_value;//交互必要的uid
 */
public class YouzanModel implements Serializable{

    public String access_token;//交互必要的sessionid
    public String cookie_key;//交互必要的uuid
    public String cookie_value;//交互必要的uid
}
