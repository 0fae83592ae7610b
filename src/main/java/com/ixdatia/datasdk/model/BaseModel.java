package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * The envelope every API answer comes in: a result code, a message, the payload under "datas",
 * and the paging fields of list answers.
 */
public class BaseModel<T> implements Serializable {

    public int code;
    public String msg;
    public T datas;
    public int pagesize;
    public String endid = ""; // absent from answers that are no pages; the mappers hand it on as a non-null end id
    public Object param;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getDatas() {
        return datas;
    }

    public int getPagesize() {
        return pagesize;
    }

    public String getEndid() {
        return endid;
    }

    public Object getParam() {
        return param;
    }
}
