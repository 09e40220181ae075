/*
 * Reply body; Gson fills text and drops other fields such as code.
 */
package com.robot.tuling.entity;

/**
 * 图灵机器人接口的回复：{"code":100000,"text":"..."}
 */
public class MessageEntity {

    private String text;

    public String getText() {
        return text;
    }
}
