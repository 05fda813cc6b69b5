// Stand-in for Facebook Login (a sign-in service, not rebuilt): see com.facebook.login.LoginManager.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
