/*
 * Holds app-wide static settings: theme color, the HEAD_FACE icon name, the robot API base URL and
 * key, and the channel upgrade query URL. None of them is final, so each can be reassigned at
 * runtime.
 */
package com.robot.tuling.constant;

public class Config {

    /**
     * 主题色
     */
    public static String THEME_COLOR = "#FFff9688";

    public static String HEAD_FACE = "icon_cat2";

    public static int LOVE = 0;

    /**
     * 图灵机器人接口基址，以 / 结尾
     */
    public static String TULING_URL = "https://tuling.example/";

    /**
     * 图灵机器人接口 key，填入自己申请的 key
     */
    public static String TULING_KEY = "";

    /**
     * 渠道升级查询地址，后接渠道号
     */
    public static String URL_REQ = "https://api.example/channel/url.php?channel=";

}
