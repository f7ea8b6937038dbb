/*
 * A Gson exclusion strategy keyed only on the field's annotation: a field is skipped when
 * getAnnotation(SerializedName) returns null, and no class as a whole is ever skipped.
 */
package com.jalnotra.express.network;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.SerializedName;

/**
 * Sends only the fields that carry a @SerializedName.
 */
public class ExcludeNonAnnotatedFieldStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getAnnotation(SerializedName.class) == null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
