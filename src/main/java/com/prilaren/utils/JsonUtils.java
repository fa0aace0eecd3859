package com.prilaren.utils;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * JSON through Jackson, which reads the models' @JsonProperty and @JsonIgnore. Fields a model
 * does not declare are skipped.
 */
public class JsonUtils {
    private static final String TAG = "JsonUtils";
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** Returns null when json is null or does not parse. */
    public static <T> T parseObject(String json, Class<T> type) {
        try {
            return fromJson(json, type);
        } catch (Exception e) {
            Log.e(TAG, "parseObject: ", e);
            return null;
        }
    }

    /** Returns null when json is null or does not parse. */
    @SuppressWarnings("rawtypes")
    public static <T> List<T> parseList(String json, Class<? extends Collection> listType, Class<T> itemType) {
        try {
            return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(listType, itemType));
        } catch (Exception e) {
            Log.e(TAG, "parseList: ", e);
            return null;
        }
    }

    public static <T> T parseType(String json, TypeReference<T> type) throws IOException {
        return fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> type) throws IOException {
        return mapper.readValue(json, type);
    }

    public static <T> T fromJson(String json, TypeReference<T> type) throws IOException {
        return mapper.readValue(json, type);
    }

    /** Returns null when the object cannot be written. */
    public static String toJson(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            Log.e(TAG, "toJson: ", e);
            return null;
        }
    }
}
