// Stand-in for the Google Sign-In client: silent sign-in works only after the sign-in screen has
// signed an account in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public Task<GoogleSignInAccount> silentSignIn() {
        // Succeeds only after getSignedInAccountFromIntent found an account.
        return new Task<>(GoogleSignIn.sSignedInAccount);
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
