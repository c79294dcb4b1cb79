/*
 * Serializable holder for an access token string and a sign-up flag, read through getters; this
 * class itself never assigns either field.
 */
package com.garrovik.data;

import java.io.Serializable;

/**
 * Encapsulates an access token
 */
public class AccessToken implements Serializable {

    private static final long serialVersionUID = 2230951892222750496L;

    private String access_token;

    private boolean sign_up;

    public String getAccessToken() {
        return access_token;
    }

    public boolean isSignUp() {
        return sign_up;
    }
}
