// Stand-in for Play Games (a game server): the clients of one signed-in player.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.Map;

public class Games {
    public static final Scope SCOPE_GAMES_SNAPSHOTS = new Scope("https://www.googleapis.com/auth/drive.appdata");
    private static final Map<String, GamesClient> gamesClients = new HashMap<>();

    public static synchronized GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        GamesClient client = gamesClients.get(account.getEmail());
        if (client == null) {
            client = new GamesClient();
            gamesClients.put(account.getEmail(), client);
        }
        return client;
    }

    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
        return new SnapshotsClient(account.getEmail());
    }
}
