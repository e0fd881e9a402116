package com.elnoren.mobile.main.Model;

/**
 * The rights the server grants the current user; operationAuth holds the operating role.
 */
public class UserAuth {

    private CurrentUserAuth operationAuth;

    public CurrentUserAuth getOperationAuth() {
        return operationAuth;
    }

    public void setOperationAuth(CurrentUserAuth operationAuth) {
        this.operationAuth = operationAuth;
    }
}
