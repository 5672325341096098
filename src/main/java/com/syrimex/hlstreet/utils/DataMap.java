package com.syrimex.hlstreet.utils;

import java.util.HashMap;

/**
 * 扩充Map
 *
 */
public class DataMap extends HashMap<String, String> {
}
