/*
 * Reads any JSON scalar as a String without throwing: null becomes an empty string, booleans
 * become "true" or "false", strings pass through and numbers are read as int text. Writing emits a
 * null value as an empty string.
 */
package edu.melvora.swant.baselib.common.base.net.gson;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringTypeAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        try {
            if (value == null) value = "";
            out.value(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String read(JsonReader in) {
        try {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                Log.e("TypeAdapter", "null is not a number");
                return "";
            }
            if (in.peek() == JsonToken.BOOLEAN) {
                boolean temp = in.nextBoolean();
                Log.e("TypeAdapter", temp + " is not a number");
                return String.valueOf(temp);
            }
            if (in.peek() == JsonToken.STRING) {
               return in.nextString();
            }
            // nextInt throws NumberFormatException for a number that is not a whole int, such as
            // 1.5. skipValue consumes that number before the rethrow, and the outer catch returns
            // an empty string, so 42 reads as "42" but 1.5 reads as "".
            try {
                return Integer.valueOf(in.nextInt()).toString();
            } catch (NumberFormatException e) {
                in.skipValue();
                throw e;
            }
        } catch (Exception e) {
            Log.e("TypeAdapter", "Not a number",e);
            return  "";
        }
    }

}
