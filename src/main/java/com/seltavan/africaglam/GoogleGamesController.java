/*
 * One shared controller signs the player in to Play Games. Calls must come in order: init creates
 * the client, checkIfGooglePlayServicesAvailable sets the flag, and then signIn tries a silent
 * sign-in, starting the sign-in screen only when that fails. The activity must pass
 * onActivityResult on to the static handleActivityResult, which stores the account on the shared
 * instance. mSignedInAccount stays null until one of the two paths succeeds.
 */
package com.seltavan.africaglam;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;

/**
 * Google Play Games sign-in: silent first, else the sign-in screen, whose result comes back
 * through the activity's onActivityResult.
 */
public class GoogleGamesController {
    /**
     * Tags the sign-in request so that handleActivityResult ignores the results of other
     * activities.
     */
    private static final int RC_SIGN_IN = 9001;
    private static GoogleGamesController sInstance;
    private GoogleSignInClient mSignInClient;
    /**
     * False until a check returns SUCCESS, so a signIn made before the check does nothing.
     */
    private boolean mPlayServicesAvailable;
    GoogleSignInAccount mSignedInAccount;

    public static synchronized GoogleGamesController get() {
        if(sInstance == null) {
            sInstance = new GoogleGamesController();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        this.mSignInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    public void checkIfGooglePlayServicesAvailable(Activity activity) {
        this.mPlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    // Without Play services there is nothing to sign in to.
    public void signIn(final Activity activity) {
        if(!this.mPlayServicesAvailable) {
            return;
        }
        this.mSignInClient.silentSignIn().addOnCompleteListener(task -> {
            if(task.isSuccessful()) {
                this.mSignedInAccount = task.getResult();
            } else {
                activity.startActivityForResult(this.mSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode != RC_SIGN_IN) {
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // A failed or cancelled sign-in leaves any earlier account unchanged.
        if(task.isSuccessful()) {
            GoogleGamesController.get().mSignedInAccount = task.getResult();
        }
    }
}
