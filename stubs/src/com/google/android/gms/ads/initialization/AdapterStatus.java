// Stand-in for Google Mobile Ads (an ad service): one mediation adapter's start.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    enum State { NOT_READY, READY }

    String getDescription();

    int getLatency();

    State getInitializationState();
}
