// A stand-in for Google's sign-in screen, because sign-in services are not rebuilt here: it signs in at once with the id token in the system property googlesignin.idToken, and cancels when that is unset.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInStandInActivity extends Activity {
    /** The system property that holds the id token of the signed-in account. */
    public static final String ID_TOKEN_PROPERTY = "googlesignin.idToken";

    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_SIGNED_IN = "signedIn";
    static final String EXTRA_ID_TOKEN = "idToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String idToken = System.getProperty(ID_TOKEN_PROPERTY);
        if (idToken == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent().putExtra(EXTRA_SIGNED_IN, true);
            // Like the real service, an id token comes only when the options asked for one.
            if (getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID) != null) {
                data.putExtra(EXTRA_ID_TOKEN, idToken);
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
