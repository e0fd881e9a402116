package com.elnoren.mobile.dalnetia.bean;

/**
 * The cloud disk's answer to a token request: {"result":true,"_token":"..."}.
 */
public class UserToken extends CloudBaseResponse {

    public String _token;

    public String get_token() {
        return _token;
    }

    public void set_token(String _token) {
        this._token = _token;
    }
}
