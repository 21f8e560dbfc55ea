/*
 * Callbacks for the stages of a background task: start, work, result, cancellation and error.
 */
package ru.jalnezo.simedpatientcommon.core;

public interface OnAsynchronousProcessingChangesListener<T> {
    void onPreExecute();

    void doInBackground();

    void onPostExecute(T result);

    void onCancelled();

    void onError(Exception ex);
}
