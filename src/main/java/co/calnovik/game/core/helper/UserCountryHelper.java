/*
 * Returns a Future for the user's country. A FutureTask makes a blocking fetchCountry request
 * through the shared HttpRequestManager on AsyncTask's executor, and get() on the Future waits for
 * that task. Any exception the request throws reaches the caller of get() wrapped in an
 * ExecutionException.
 */
package co.calnovik.game.core.helper;

import android.os.AsyncTask;

import co.calnovik.game.core.FenteNex;
import co.calnovik.game.core.api.SdkApi;
import co.calnovik.game.core.manager.HttpRequestManager;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class UserCountryHelper {

    /**
     * Asks the server for the user's country off the calling thread.
     */
    public Future<String> getCountry() {
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                HttpRequestManager manager = FenteNex.getFenteNexManager().getHttpRequestManager();
                return manager.executeRequestSync(manager.create(SdkApi.class).fetchCountry()).getCountry();
            }
        });
        AsyncTask.execute(task);
        return task;
    }
}
