// Stand-in for Google Sign-In (a sign-in service): a signed-in account and the scopes it granted.
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public class GoogleSignInAccount {
    private final String email;
    private final Set<String> grantedScopes;

    GoogleSignInAccount(String email, Set<String> grantedScopes) {
        this.email = email;
        this.grantedScopes = grantedScopes;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Scope URIs as strings here, not Scope objects.
     */
    Set<String> getGrantedScopes() {
        return grantedScopes;
    }
}
