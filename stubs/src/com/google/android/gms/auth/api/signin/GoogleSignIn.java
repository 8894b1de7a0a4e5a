// Stand-in for Google Sign-In (a sign-in service): the device keeps the account that signed in last,
// with the scopes it granted, in the app's preferences "google_sign_in".
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class GoogleSignIn {
    /** What the account chooser adds to the sign-in intent it answers with: the chosen account's email. */
    public static final String EXTRA_EMAIL = "email";
    static final String EXTRA_SCOPES = "scopes";
    private static Context appContext;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    static void signIn(Context context, GoogleSignInAccount account) {
        preferences(context).edit()
                .putString("email", account.getEmail())
                .putStringSet("scopes", account.getGrantedScopes())
                .apply();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences preferences = preferences(context);
        String email = preferences.getString("email", null);
        return email == null ? null : new GoogleSignInAccount(email,
                preferences.getStringSet("scopes", Collections.<String>emptySet()));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) {
            return false;
        }
        for (Scope scope : scopes) {
            if (!account.getGrantedScopes().contains(scope.getScopeUri())) {
                return false;
            }
        }
        return true;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    /** The chooser's answer: signed in with the chosen account, or failed when none was chosen. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            // A plain Exception here; the real call fails with an ApiException carrying a status
            // code.
            return Tasks.forException(new Exception("Sign-in cancelled: no account chosen"));
        }
        String[] scopes = data.getStringArrayExtra(EXTRA_SCOPES);
        GoogleSignInAccount account = new GoogleSignInAccount(email,
                new HashSet<>(scopes == null ? Collections.<String>emptyList() : Arrays.asList(scopes)));
        signIn(appContext, account);
        return Tasks.forResult(account);
    }
}
