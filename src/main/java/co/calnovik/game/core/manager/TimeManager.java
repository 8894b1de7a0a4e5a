/*
 * Keeps the offset between server time and the device clock, so getCurrentDate returns
 * server-adjusted time. It is an eagerly created singleton; until setServerTime is called the
 * offset is zero and plain device time is used.
 */
package co.calnovik.game.core.manager;

import androidx.annotation.NonNull;

import co.calnovik.game.core.helper.LogHelper;

import java.util.Date;

public class TimeManager {

    private static TimeManager instance = new TimeManager();

    private long serverTime;
    private long serverOffset;

    private TimeManager() {
        serverTime = -1L;
        serverOffset = 0L;
    }

    public static TimeManager getInstance() {
        return instance;
    }

    void setServerTime(long serverTime) {
        LogHelper.d("TimeManager", "Setting server time: " + serverTime);
        this.serverTime = serverTime;
        // For example, with server time 1,000,000 ms and device time 999,400 ms the offset is 600,
        // and each later reading adds 600 ms.
        serverOffset = this.serverTime - new Date().getTime();
    }

    @NonNull
    public Date getCurrentDate() {
        return new Date(new Date().getTime() + serverOffset);
    }

    boolean isServerTimeSet() {
        // The constructor's -1 means unset; any non-positive value also counts as unset.
        return serverTime > 0;
    }
}
