package com.ixdatia.datasdk.model;

public class ExpertPrivilegeModel {
    public String level_tag;//权益("signature","上传","浏览","同款"),
    public int id;//id
    /**
     * is_have is 0 or 1, and per its comment h5url takes effect only when it is 1.
     */
    public int is_have;//hover时效果，有权益字段是，下面的地址起效(0, 1),
    public String pic;//权益图标
    public String name;//权益描述
    public String h5url;//权益跳转地址
}
