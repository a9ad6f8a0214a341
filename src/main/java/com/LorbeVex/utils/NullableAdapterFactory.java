package com.LorbeVex.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Reads JSON null as "" for every String field; other types keep Gson's own adapters.
 */
public class NullableAdapterFactory<T> implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <V> TypeAdapter<V> create(Gson gson, TypeToken<V> type) {
        if (type.getRawType() != String.class) {
            return null;
        }
        return (TypeAdapter<V>) new NullableStringAdapter();
    }
}
