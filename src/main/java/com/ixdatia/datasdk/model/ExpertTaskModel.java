package com.ixdatia.datasdk.model;

import java.util.ArrayList;

public class ExpertTaskModel {


    /**
     * is_true uses 1 and -1. An unset field reads 0, which matches neither, so test for 1
     * explicitly.
     */
    public int is_true; //是否完成任务： 这里两个选项 1，-1 1完成，-1 没有
    public int button_type; //按钮类型： 1：去完成, 2：未开放（3：看视频 4：看作品）,
    public String upgrade_copy;//升级额外文案
    public String toast;//toast提示文案
    public ArrayList<Task> list;

    public static class Task {
        /**
         * Task ids are Strings, so compare tid against these constants with equals.
         */
        public static final String TID_1 = "1";
        public static final String TID_2 = "2";
        public static final String TID_3 = "3";

        public static final int TYPE_TAKE_DANCE = 1; //翻唱视频
        public static final int TYPE_TAKE_VIDEO = 2;//原创视频
        public static final int TYPE_DIALOG = 3;//弹框
        public static final int TYPE_H5 = 4;//H5链接
        public static final int TYPE_DANCE_PLAY = 5;//舞曲页
        public static final int TYPE_VIDEO_PLAY = 6;//视频打开
        public static final int TYPE_TINY_VIDEOS = 7; //头像跳转
        public static final int TYPE_DANCE_VIDEOS = 8; //拍同款弹框
        public static final int TYPE_TINY_SAME_FRAME= 9; //小资头像同款

        public static final int BTYPE_BTN = 1; // 1、任务说明
        public static final int BTYPE_TEXT = 2; // 2、立即观看
        public static final int BTYPE_SHARE = 3; // 3、分享达人

        public String tid;//任务id
        public String pic;//图片
        public int type;//任务类型，1.翻唱，2.原创，3.弹框，4.H5,5 舞曲id，6 视频id, 7,同款忽略类型，8舞曲ID(跳转拍视频)
        public int btype;//按钮类型，1.任务说明，2.立即观看，3.分享达人
        /**
         * Defaults to 2.0, which the comment maps to showing 0%, so a task with no value given
         * displays 0%.
         */
        public double percentage = 2.0;//值为1的时候展示为60% 值为2的时候展示为0%
        public String title;//标题
        public String subtitle;//子标题
        public String describe;//描述
        public String path;//path
        public String name;//button name
        /**
         * Like is_true, this uses 1 and -1, so an unset 0 means neither.
         */
        public int is_share; //是否可支持分享 1：可以；-1：不可以，
        public int mp3url;//视频id
        public String vid;//视频id
        public String pid;//舞曲id
        public int is_finish;//检测用户是否此项任务达成
    }
}
