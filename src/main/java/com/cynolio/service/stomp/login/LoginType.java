package com.cynolio.service.stomp.login;

/**
 * The account type of a login: by mobile number, or by uid and saved login token.
 */
public enum LoginType {
    MOBILE, UID
}
