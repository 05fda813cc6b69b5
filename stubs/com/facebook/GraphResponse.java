// Stand-in for Facebook Login (a sign-in service, not rebuilt): see com.facebook.login.LoginManager.
package com.facebook;

public class GraphResponse {
}
