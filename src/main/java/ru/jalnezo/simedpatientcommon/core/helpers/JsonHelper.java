/*
 * Converts a T to JSON and back with one Gson instance per helper, using Gson's default settings.
 */
package ru.jalnezo.simedpatientcommon.core.helpers;

import com.google.gson.Gson;

public class JsonHelper<T> {
    private final Gson gson = new Gson();

    public T ImportFromJSON(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public String ExportToJSON(T model) {
        return gson.toJson(model);
    }
}
