// Stand-in for the repackaged Gson entry point (com.google.gson.Gson under another package); a thin
// adapter over the real Gson library, not the vendor's code.
package com.google.gson.ln;

import java.lang.reflect.Type;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Wraps a com.google.gson.Gson that also knows {@link JsonElement} and {@link JsonObject} of this
 * package, so DTO fields of those types are read from and written as plain JSON.
 */
public class Gson {
    private final com.google.gson.Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(JsonElement.class, new ElementAdapter())
            .create();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    /** Converts between this package's wrappers and the real Gson tree. */
    private static class ElementAdapter
            implements JsonSerializer<JsonElement>, JsonDeserializer<JsonElement> {
        @Override
        public com.google.gson.JsonElement serialize(JsonElement src, Type typeOfSrc,
                JsonSerializationContext context) {
            return src.element;
        }

        @Override
        public JsonElement deserialize(com.google.gson.JsonElement json, Type typeOfT,
                JsonDeserializationContext context) {
            if (typeOfT == JsonObject.class && !json.isJsonObject()) {
                throw new JsonParseException("Expected a JSON object but was " + json);
            }
            return JsonElement.wrap(json);
        }
    }
}
