/*
 * read peeks at the next token to choose a branch; on any exception it tries to skip the current
 * value, so the reader moves past it and the surrounding object can still parse.
 */
package edu.melvora.swant.baselib.common.base.net.gson;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Lenient adapter: null, booleans, strings that are no whole number and any read error become 0
 * instead of failing the parse.
 */
public class IntegerTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) {
        try {
            // A null field is written as 0 rather than JSON null.
            if (value == null) value = 0;
            out.value(value.intValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Integer read(JsonReader in) {
        try {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return 0;
            }
            if (in.peek() == JsonToken.BOOLEAN) {
                in.nextBoolean();
                return 0;
            }
            if (in.peek() == JsonToken.STRING) {
                // Trimmed first, so " 42 " gives 42, while "4.5" or "" fail parseInt and give 0.
                String src = in.nextString().trim();
                try {
                    return Integer.parseInt(src);
                } catch (NumberFormatException e) {
                    Log.e("TypeAdapter", src + " is not a number");
                    return 0;
                }
            }
            // Numbers land here; 4.5, or a value outside the int range, makes nextInt throw and
            // leads to the catch.
            return in.nextInt();
        } catch (Exception e) {
            Log.e("TypeAdapter", "Not a number", e);
            try {
                in.skipValue();
            } catch (Exception ignored) {
            }
            return 0;
        }
    }

}
