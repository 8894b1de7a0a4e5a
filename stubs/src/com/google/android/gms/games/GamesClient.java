// Stand-in for Play Games (a game server): where the player's popups go.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    private int gravityForPopups;
    private View viewForPopups;

    public Task<Void> setGravityForPopups(int gravity) {
        gravityForPopups = gravity;
        return Tasks.forResult(null);
    }

    public Task<Void> setViewForPopups(View view) {
        viewForPopups = view;
        return Tasks.forResult(null);
    }

    public int getGravityForPopups() {
        return gravityForPopups;
    }

    public View getViewForPopups() {
        return viewForPopups;
    }
}
