/*
 * Each post call starts a new thread, so the listener callbacks run on that background thread, not
 * on the main thread.
 */
package ru.jalnezo.simedpatientcommon.core.network;

import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;

/** Runs HttpHelper.SendPost on its own thread and reports the answer or the failure. */
public class HttpAsyncHelper<T, V> {
    private final String url;
    private final OnAsynchronousProcessingChangesListener<V> listener;

    public HttpAsyncHelper(String url, OnAsynchronousProcessingChangesListener<V> listener) {
        this.url = url;
        this.listener = listener;
    }

    /**
     * Any exception from SendPost, including a non-200 status or JSON that cannot be parsed, goes
     * to onError. Otherwise onPostExecute gets the parsed data, which can be null, for example
     * when Gson reads an empty body.
     */
    public void post(T model, Class<V> cls) {
        new Thread(() -> {
            ResponseModel<V> response;
            try {
                response = new HttpHelper<T, V>().SendPost(url, model, cls);
            } catch (Exception e) {
                listener.onError(e);
                return;
            }
            listener.onPostExecute(response.data);
        }).start();
    }
}
