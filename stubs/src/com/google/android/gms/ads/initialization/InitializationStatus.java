// Stand-in for Google Mobile Ads (an ad service): the adapters' starts, by adapter name.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
