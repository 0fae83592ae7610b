/*
 * Makes Gson parsing tolerant of values whose JSON type does not match the target field. For each
 * type, create wraps the next adapter in the chain. It peeks at the incoming token, and when the
 * token does not fit, it skips the value and hands the delegate a fallback tree: an empty array,
 * "", 0 or false. Tokens that fit are read as a JsonElement and converted by the delegate, while
 * writing is passed straight through.
 */
package com.ixdatia.datasdk.GsonTypeAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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
    @Override
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so converting the fallback trees below uses
        // Gson's normal adapter instead of recursing into this one.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        final Class<? super T> rawType = type.getRawType();

        // nullSafe answers a JSON null with null before read is called, and writes a null value as
        // null.
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            /**
             * 容错错误的请求JSON格式(是否错误参照后台json)
             */
            @Override
            public T read(JsonReader in) throws IOException {

                // For list fields, a non-array value such as "" or {} is consumed and turned into
                // an empty list, while arrays fall through to the normal read at the end.
                if (rawType == List.class || rawType == ArrayList.class) {
                    if (in.peek() != JsonToken.BEGIN_ARRAY) {
                        in.skipValue();
                        return delegate.fromJsonTree(new JsonArray());
                    }

                } else if (rawType == String.class) {
                    // For string fields, objects and arrays become "", and scalars fall through,
                    // so 12 or true is read as its text.
                    if (!(in.peek() == JsonToken.STRING || in.peek() == JsonToken.NUMBER
                            || in.peek() == JsonToken.BOOLEAN || in.peek() == JsonToken.NULL)) {
                        in.skipValue();
                        return delegate.fromJsonTree(new JsonPrimitive(""));
                    }
                } else if (rawType == Integer.class || rawType == int.class || rawType == Double.class
                        || rawType == double.class || rawType == Float.class || rawType == float.class
                        || rawType == Short.class || rawType == short.class || rawType == Long.class
                        || rawType == long.class) {
                    // For numeric fields, a number token falls through to the normal read and a
                    // string is parsed by the delegate, with "" giving 0. Any other token is
                    // skipped and gives 0.
                    if ((in.peek() == JsonToken.NUMBER || in.peek() == JsonToken.STRING)) {
                        if (in.peek() != JsonToken.NUMBER && in.peek() == JsonToken.STRING) {
                            try {
                                String value = in.nextString();
                                if ("".equals(value)) {
                                    return delegate.fromJsonTree(new JsonPrimitive(0));
                                }
                                return delegate.fromJsonTree(new JsonPrimitive(value));
                            } catch (NumberFormatException | JsonSyntaxException e) {
                                return delegate.fromJsonTree(new JsonPrimitive(0));
                            }
                        }
                    } else {
                        in.skipValue();
                        return delegate.fromJsonTree(new JsonPrimitive(0));
                    }
                } else if (rawType == Boolean.class || rawType == boolean.class) {
                    // Only real booleans pass, so the string "true" or the number 1 is skipped and
                    // becomes false.
                    if (in.peek() != JsonToken.BOOLEAN) {
                        in.skipValue();
                        return delegate.fromJsonTree(new JsonPrimitive(false));
                    }
                } else if (!(in.peek() == JsonToken.BEGIN_OBJECT || in.peek() == JsonToken.NULL)) {
                    JsonElement element = elementAdapter.read(in);
                    try {
                        return delegate.fromJsonTree(element);
                    } catch (JsonSyntaxException | IllegalStateException e) {
                        return delegate.fromJsonTree(JsonNull.INSTANCE);
                    }
                }
                JsonElement jsonElement = elementAdapter.read(in);
                return delegate.fromJsonTree(jsonElement);

            }

        }.nullSafe();
    }
}
