package ru.jalnezo.simedpatientcommon.core;

/** An OnAsynchronousProcessingChangesListener that does nothing unless a callback is overridden. */
public class OnSimpleProcessingChangesListener<T> implements OnAsynchronousProcessingChangesListener<T> {
    @Override
    public void onPreExecute() {
    }

    @Override
    public void doInBackground() {
    }

    @Override
    public void onPostExecute(T result) {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onError(Exception ex) {
    }
}
