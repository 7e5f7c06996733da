// Stand-in for a signed-in Google account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mId;

    GoogleSignInAccount(String id) {
        this.mId = id;
    }

    public String getId() {
        return mId;
    }
}
