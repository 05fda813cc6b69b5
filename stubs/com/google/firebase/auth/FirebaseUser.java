// Stand-in for Firebase Auth's user (a sign-in service, not rebuilt): see FirebaseAuth.
package com.google.firebase.auth;

public class FirebaseUser {
}
