// Stand-in for the repackaged Gson TypeToken (com.google.gson.reflect.TypeToken under another
// package); not the vendor's code.
package com.google.gson.reflect.ln;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type: create an anonymous subclass, e.g.
 * {@code new TypeToken<List<String>>() {}.getType()}.
 */
public abstract class TypeToken<T> {
    private final Type type;

    protected TypeToken() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("TypeToken must be created with a type argument");
        }
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    /** The captured type argument. */
    public Type getType() {
        return type;
    }
}
