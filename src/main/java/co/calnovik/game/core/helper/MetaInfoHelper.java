/*
 * Converts the application's manifest meta-data to a string map and posts it through
 * SdkApi.postMetaInfo on FenteNex's shared HttpRequestManager. The FenteNex manager must therefore
 * exist before initialize is called. The response body is not read: both outcomes only log and
 * then run the optional callback, so a caller waiting on it moves on even after a failed post.
 */
package co.calnovik.game.core.helper;

import android.content.Context;
import android.os.Bundle;

import co.calnovik.game.core.FenteNex;
import co.calnovik.game.core.api.SdkApi;
import co.calnovik.game.core.callback.DoneCallback;
import co.calnovik.game.core.manager.HttpRequestManager;
import co.calnovik.game.core.request.MetaInfoRequest;
import co.calnovik.game.core.response.MetaInfoResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Posts the app's meta info to the server once the SDK is initialized.
 */
public class MetaInfoHelper {
    private static final String TAG = "MetaInfoHelper";
    private final Context context;

    public MetaInfoHelper(Context context) {
        // The application context is kept so that the helper holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The callback, when given, runs once the post has an outcome.
     */
    public void initialize(final DoneCallback callback) {
        Bundle bundle = Util.getMetaDataBundle(context);
        Map<String, String> metaData = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Each value becomes text through String.valueOf; for example, an int 3 becomes "3"
            // and a null value becomes "null".
            metaData.put(key, String.valueOf(bundle.get(key)));
        }

        HttpRequestManager manager = FenteNex.getFenteNexManager().getHttpRequestManager();
        Call<MetaInfoResponse> call = manager.create(SdkApi.class).postMetaInfo(new MetaInfoRequest(metaData));
        // Both paths below end in the callback, so callers cannot tell a sent post from a failed
        // one through it.
        manager.executeRequest(call, new Callback<MetaInfoResponse>() {
            @Override
            public void onResponse(Call<MetaInfoResponse> call, Response<MetaInfoResponse> response) {
                LogHelper.d(TAG, "Meta info sent, code: " + response.code());
                if (callback != null) {
                    callback.done();
                }
            }

            @Override
            public void onFailure(Call<MetaInfoResponse> call, Throwable t) {
                LogHelper.e(TAG, "Failed to send meta info", t);
                if (callback != null) {
                    callback.done();
                }
            }
        });
    }
}
