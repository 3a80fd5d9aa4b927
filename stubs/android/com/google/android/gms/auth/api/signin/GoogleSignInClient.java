// A stand-in for Google Sign-In's client, because sign-in services are not rebuilt here: its sign-in intent opens SignInStandInActivity.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInStandInActivity.class)
                .putExtra(SignInStandInActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    /** No account is kept here, so there is nothing to sign out of. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
