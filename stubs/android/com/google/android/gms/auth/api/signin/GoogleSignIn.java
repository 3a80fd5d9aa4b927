// A stand-in for Google Sign-In's entry point, because sign-in services are not rebuilt here.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** Reads the account from SignInStandInActivity's result; without one the task fails with an ApiException. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.getBooleanExtra(SignInStandInActivity.EXTRA_SIGNED_IN, false)) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, "no signed-in account")));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(SignInStandInActivity.EXTRA_ID_TOKEN)));
    }
}
