// Stand-in for androidx.credentials' CredentialManager.
package androidx.credentials;

import android.content.Context;

public class CredentialManager {
    /**
     * The context is ignored, and the instance offers no credential calls.
     */
    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }
}
