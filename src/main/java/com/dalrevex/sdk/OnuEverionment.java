package com.dalrevex.sdk;

/**
 * ONU 环境参数
 */
public class OnuEverionment {
    public static int ponType;
}
