/*
 * Holds the User given at construction; getLoginUser returns it, and setLoginUser can replace it,
 * null included.
 */
package com.syrimex.hlstreet.event;

import greendao.User;

/**
 * 登录成功事件
 *
 */
public class LoginSuccessEvent {
    private User loginUser;

    public LoginSuccessEvent(User user) {
        this.loginUser = user;
    }

    public User getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(User loginUser) {
        this.loginUser = loginUser;
    }
}
