/*
 * Adds my_location, my_money, a user summary and a video summary to what PageModel carries, typed
 * by the same T; UserBean.uid is an int, VideoBean.uid a String.
 */
package com.ixdatia.datasdk.model;

public class UserRankModel<T>  extends PageModel<T> {
    public String my_location;
    public String my_money;
    public UserBean user;
    public VideoBean video;

    public static class UserBean {
        public String name;
        public int uid;
        public String avatar;

    }

    public static class VideoBean {
        public String title;
        public String user_name;
        public String uid;
    }
}
