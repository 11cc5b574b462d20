// Stand-in for the repackaged Gson JsonObject (com.google.gson.JsonObject under another package);
// a thin adapter over the real Gson library, not the vendor's code.
package com.google.gson.ln;

/** A JSON object: wraps a com.google.gson.JsonObject. */
public class JsonObject extends JsonElement {

    public JsonObject() {
        this(new com.google.gson.JsonObject());
    }

    JsonObject(com.google.gson.JsonObject object) {
        super(object);
    }

    private com.google.gson.JsonObject object() {
        return (com.google.gson.JsonObject) element;
    }

    public void addProperty(String property, String value) {
        object().addProperty(property, value);
    }

    public void addProperty(String property, Number value) {
        object().addProperty(property, value);
    }

    public void addProperty(String property, Boolean value) {
        object().addProperty(property, value);
    }

    /** The member's value, or null when the member is absent. */
    public JsonElement get(String memberName) {
        return wrap(object().get(memberName));
    }

    public boolean has(String memberName) {
        return object().has(memberName);
    }
}
