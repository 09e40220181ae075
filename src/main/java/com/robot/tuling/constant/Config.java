package com.robot.tuling.constant;

public class Config {

    /**
     * 主题色
     */
    public static String THEME_COLOR = "#FFff9688";

    public static String HEAD_FACE = "icon_cat2";

    public static int LOVE = 0;

}
