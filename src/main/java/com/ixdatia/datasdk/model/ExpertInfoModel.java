package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class ExpertInfoModel implements Serializable {

    public String level; //用户等级
    public int video_num;//视频数量
    public String avatar; //头像地址
    /**
     * now_force and target_force are Strings and must be parsed before comparing progress.
     */
    public String now_force; //当前舞力
    public String target_force;//目标舞力
    public String name;//昵称
    public int is_daren;//是否是达人，1:yes; 0:no
    public String h5;//h5地址
    public int fans_num; //粉丝数量
    public int submit_new_dance_taste;//是不是能够提交新的口味，0：异常状态；1：首次提交口味0；1：可以提交；2：不能提交；
}
