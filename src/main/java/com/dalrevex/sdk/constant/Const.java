/*
 * Fixed SDK values. flags is matched against bonded device names in Brarero.
 */
package com.dalrevex.sdk.constant;

public class Const {
    /**
     * 蓝牙名称中含有其一即为本公司设备
     */
    public static final String[] flags = {"FHP2"};
}
