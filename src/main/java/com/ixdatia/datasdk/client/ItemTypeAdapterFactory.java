/*
 * Gson factory that wraps the next adapter for every type with a lenient reader. When a JSON token
 * does not fit the requested type, the reader skips it and substitutes an empty list, an empty
 * string, zero or false. For any other type, it hands the raw element to the delegate and falls
 * back to the delegate's reading of JSON null. Writing goes straight to the delegate, and an
 * object whose "datas" member is an empty string is read as an empty object.
 */
package com.ixdatia.datasdk.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ItemTypeAdapterFactory implements TypeAdapterFactory {
    private final static String KEY_DATAS = "datas";
    private final static String KEY_EMPTY_STRING = "";

    @Override
    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the wrapper calls the next adapter for the
        // type rather than itself.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        final Class<? super T> rawType = type.getRawType();
        // nullSafe turns JSON null into a null result before read runs, so the NULL checks inside
        // read do not fire for null input.
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // A non-array where a list is expected, such as {} or "", is consumed and read as
                // [].
                if (rawType == List.class || rawType == ArrayList.class) {
                    if (in.peek() != JsonToken.BEGIN_ARRAY) {
                        in.skipValue();
                        return delegate.fromJsonTree(new JsonArray());
                    }
                } else if (rawType == String.class) {
                    // Objects and arrays where a string is expected become "".
                    if (in.peek() != JsonToken.STRING && in.peek() != JsonToken.NUMBER && in.peek() != JsonToken.BOOLEAN && in.peek() != JsonToken.NULL) {
                        in.skipValue();
                        return delegate.fromJsonTree(new JsonPrimitive(KEY_EMPTY_STRING));
                    }
                } else if (rawType == Integer.class || rawType == int.class || rawType == Double.class || rawType == double.class || rawType == Float.class || rawType == float.class || rawType == Short.class || rawType == short.class || rawType == Long.class || rawType == long.class) {
                    // Strings are let through for numbers so the delegate can parse a value like
                    // "12"; objects, arrays and booleans become 0.
                    if (in.peek() != JsonToken.NUMBER && in.peek() != JsonToken.STRING) {
                        in.skipValue();
                        return delegate.fromJsonTree(new JsonPrimitive(0));
                    }
                } else if (rawType == Boolean.class || rawType == boolean.class) {
                    // Only a real boolean token is accepted, so the string "true" or the number 1
                    // yields false.
                    if (in.peek() != JsonToken.BOOLEAN) {
                        in.skipValue();
                        return delegate.fromJsonTree(new JsonPrimitive(false));
                    }
                } else {
                    // For other types, a non-object token such as an array or a string goes to the
                    // delegate as a tree. If the delegate rejects it, the delegate's reading of
                    // JSON null is returned.
                    if (in.peek() != JsonToken.BEGIN_OBJECT && in.peek() != JsonToken.NULL) {
                        JsonElement element = elementAdapter.read(in);
                        try {
                            return delegate.fromJsonTree(element);
                        } catch (JsonSyntaxException | IllegalStateException e) {
                            return delegate.fromJsonTree(JsonNull.INSTANCE);
                        }
                    }
                }
                JsonElement jsonElement = elementAdapter.read(in);
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    // The whole element is replaced, not just the member: {"code":0,"datas":""}
                    // reads as {}, so code keeps its default too. A numeric or non-empty datas is
                    // left alone.
                    if (jsonObject.has(KEY_DATAS)) {
                        JsonElement elem = jsonObject.get(KEY_DATAS);
                        if (elem.isJsonPrimitive() && KEY_EMPTY_STRING.equals(elem.getAsString()))
                            jsonElement = new JsonObject();
                    }
                }
                return delegate.fromJsonTree(jsonElement);
            }
        }.nullSafe();
    }
}
