/*
 * Holds a success flag and an error message; a new instance reads as failed (false) with a null
 * error until the setters are called.
 */
package com.syrimex.hlstreet.model;

/**
 * Outcome of a background parse: success, or the error to show.
 */
public class ResultModel {
    private boolean success;
    private String error;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "ResultModel{" +
                "success=" + success +
                ", error='" + error + '\'' +
                '}';
    }
}
