/*
 * Integer codes shared by the page bridge, grouped into three interfaces. DataType codes lie in
 * 100–105 and 200–202, DataAction codes in 1000–1011 and 2002–2006, and TriggerEvent codes in
 * 300–308, so the groups do not overlap. WebViewActionHandler dispatches on DataAction values 2004
 * to 2006, and WebCallBackTrigger.event holds TriggerEvent values.
 */
package com.bokecc.dance.activity.webview;

public class WebViewData {

    /**
     * These are compile-time constants, so they are inlined into switch statements in other
     * classes; changing one requires rebuilding those classes and keeping the numbers in step with
     * what the page sends.
     */
    public interface DataType {

        int DATA_TYPE_AVATAR = 100;
        int DATA_TYPE_REFRESH_TITLE = 101;
        int DATA_TYPE_INIT = 102;
        int DATA_TYPE_VIDEO_LIST = 103;
        // 广告网页失败
        int DATA_TYPE_WEBKIT_AD_FAIL = 104;
        // 更新直播视频
        int DATA_TYPE_UPDATE_LIVE_VIDEO = 105;
        // 获取用户信息
        int DATA_TYPE_USER_INFO = 200;
        // 获取系统相关信息
        int DATA_TYPE_SYSTEM_INFO = 201;
        // 白名单scheme
        int DATA_TYPE_SCHEME_ALLOW_LIST = 202;
    }

    /**
     * Codes form two separate blocks, 1000–1011 and 2002–2006, so a range check cannot stand in
     * for explicit cases.
     */
    public interface DataAction {

        /**
         * 分享
         */
        int DATA_ACTION_SHARE_BUTTON = 1000;
        int DATA_ACTION_SHARE = 1001;
        /**
         * 登录
         */
        int DATA_ACTION_LOGIN = 1002;
        /**
         * 激励视频
         */
        int DATA_ACTION_REWARDVIDEO = 1003;
        /**
         * 关闭webview
         */
        int DATA_ACTION_CLOSE_VIEW = 1004;
        /**
         * 控制视图
         */
        int DATA_ACTION_CONTROL_VIEW = 1005;
        /**
         * 打开有赞
         */
        int DATA_ACTION_OPEN_YOUZAN = 1006;
        /**
         * 订阅小程序
         */
        int DATA_ACTION_WX_SUBSCRIBE = 1007;
        /**
         * 是否安装应用
         */
        int DATA_ACTION_IS_APP_INSTALLED = 1008;
        /**
         * 获取权限
         */
        int DATA_ACTION_GET_DEVICE_PERMISSION = 1009;
        /**
         * 退到首页
         */
        int DATA_ACTION_BACK_HOME = 1010;
        /**
         * 开始横向滚动
         */
        int DATA_ACTION_START_HORIZONTAL_SCROLL = 1011;

        /**
         * 横屏
         */
        int DATA_ACTION_SCREEN_LANDSCAPE = 2002;
        /**
         * 设备亮度
         */
        int DATA_ACTION_SCREEN_LIGHT = 2003;
        /**
         * 登录qq/微信
         */
        int DATA_ACTION_THIRD_LOGIN = 2004;
        /**
         * 显示信息
         */
        int DATA_ACTION_SHOW_TIPS = 2005;
        /**
         * 网络状态
         */
        int DATA_ACTION_NET_STATUS = 2006;

    }

    /**
     * 304 and 306 are not defined here, so an event with either number has no named meaning in
     * this set.
     */
    public interface TriggerEvent {
        /**
         * 分享
         */
        int EVENT_SHARE = 300;
        /**
         * 显示
         */
        int EVENT_SHOW = 301;
        /**
         * 隐藏
         */
        int EVENT_HIDE = 302;
        /**
         * h5点击返回
         */
        int EVENT_H5_BACK = 303;
        /**
         * 首页刷新
         */
        int EVENT_HOME_REFRESH = 305;
        /**
         * 投屏出错
         */
        int EVENT_PROJECTION_ERROR = 307;
        /**
         * 更新
         */
        int EVENT_UPDATE = 308;

    }

}
