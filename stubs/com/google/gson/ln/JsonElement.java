// Stand-in for the repackaged Gson JsonElement (com.google.gson.JsonElement under another package);
// a thin adapter over the real Gson library, not the vendor's code.
package com.google.gson.ln;

/** A JSON value: wraps a com.google.gson.JsonElement. */
public class JsonElement {
    final com.google.gson.JsonElement element;

    JsonElement(com.google.gson.JsonElement element) {
        this.element = element;
    }

    /** Wraps a real element, as a {@link JsonObject} when it is a JSON object. */
    static JsonElement wrap(com.google.gson.JsonElement element) {
        if (element == null) {
            return null;
        }
        if (element.isJsonObject()) {
            return new JsonObject(element.getAsJsonObject());
        }
        return new JsonElement(element);
    }

    /** This value as a string; throws like Gson when it is not a primitive. */
    public String getAsString() {
        return element.getAsString();
    }

    /** This value as an object sharing the same underlying data; throws if it is not an object. */
    public JsonObject getAsJsonObject() {
        return new JsonObject(element.getAsJsonObject());
    }

    /** The JSON text of this value. */
    @Override
    public String toString() {
        return element.toString();
    }
}
