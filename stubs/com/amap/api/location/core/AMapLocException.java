// Replacement for the AMap location SDK's core.AMapLocException (the SDK is not served by any
// registry): the error a location result carries. Code 0 means the fix succeeded.
package com.amap.api.location.core;

public class AMapLocException extends Exception {
    /** 定位成功 */
    public static final String ERROR_NONE = "正常";
    /** 没有定位权限或定位服务不可用（d.java 在没有 GPS 权限时也用这句） */
    public static final String ERROR_NO_LOCATION = "获取基站/WiFi信息为空或失败";
    /** 地址解析（Geocoder）失败 */
    public static final String ERROR_ADDRESS = "获取地址信息失败";

    private final int errorCode;

    /** A result without error. */
    public AMapLocException() {
        this(ERROR_NONE);
    }

    public AMapLocException(String errorMessage) {
        super(errorMessage);
        if (ERROR_NONE.equals(errorMessage)) {
            errorCode = 0;
        } else if (ERROR_NO_LOCATION.equals(errorMessage)) {
            errorCode = 1;
        } else if (ERROR_ADDRESS.equals(errorMessage)) {
            errorCode = 2;
        } else {
            errorCode = 3;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
