// Stand-in for Google Sign-In (a sign-in service): silent sign-in works for an account that signed in
// before; otherwise the user picks one through the sign-in intent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

/**
 * silentSignIn here answers at once from the account kept in preferences and adds every requested
 * scope without asking. The real client goes through Play services and fails when a requested
 * scope still needs the user's consent.
 */
public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    private String[] requestedScopes() {
        Scope[] scopes = options.getScopeArray();
        String[] uris = new String[scopes.length];
        for (int i = 0; i < scopes.length; i++) {
            uris[i] = scopes[i].getScopeUri();
        }
        return uris;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra(GoogleSignIn.EXTRA_SCOPES, requestedScopes());
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount last = GoogleSignIn.getLastSignedInAccount(context);
        if (last == null) {
            return Tasks.forException(new Exception("Sign-in required"));
        }
        Set<String> scopes = new HashSet<>(last.getGrantedScopes());
        for (String scope : requestedScopes()) {
            scopes.add(scope);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(last.getEmail(), scopes);
        GoogleSignIn.signIn(context, account);
        return Tasks.forResult(account);
    }
}
