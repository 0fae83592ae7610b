/*
 * Serializable music entry with public fields: TeachInfoModel.Music's fields plus userid.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class VideoMusicModel implements Serializable {
    public String id;
    public String name;//歌曲名称
    public String mp3url;//歌曲下载地址
    public String mp3url_md5; //md5校验码
    public String team;//配乐
    public String userid;//视频用户编号
}
