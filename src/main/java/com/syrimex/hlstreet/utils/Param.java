package com.syrimex.hlstreet.utils;

/**
 * 请求参数（键值对），用于有序、可重名的表单
 *
 */
public class Param {
    String key;
    String value;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + ":" + value;
    }
}
