// Stand-in for Google Sign-In: the sign-in screen's result carries the account id in the extra
// "googleSignInAccount"; without it the sign-in failed.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static volatile GoogleSignInAccount sSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data != null ? data.getStringExtra("googleSignInAccount") : null;
        if(id == null) {
            // A null result, unsuccessful for the stub Task, where Google Sign-In fails with an
            // ApiException.
            return new Task<>(null);
        }
        sSignedInAccount = new GoogleSignInAccount(id);
        return new Task<>(sSignedInAccount);
    }
}
