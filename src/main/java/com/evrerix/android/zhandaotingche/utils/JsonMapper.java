package com.evrerix.android.zhandaotingche.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.util.Collection;

/**
 * Maps the service's JSON replies to entities. Unknown fields are ignored; a body that is not
 * valid JSON for the type gives null.
 */
public class JsonMapper {

    private static final JsonMapper INSTANCE = new JsonMapper();

    private final ObjectMapper mMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static JsonMapper sharedInstance() {
        return INSTANCE;
    }

    public <T> T json2Object(String json, Class<T> type) {
        try {
            return mMapper.readValue(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public Object json2List(String json, Class<? extends Collection> collectionType, Class<?> elementType) {
        try {
            CollectionType type = mMapper.getTypeFactory().constructCollectionType(collectionType, elementType);
            return mMapper.readValue(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
