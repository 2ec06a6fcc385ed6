package edu.melvora.swant.baselib.common.base.net.gson;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import edu.melvora.swant.baselib.util.SUtil;

/**
 * Same leniency as the Double adapter, but null and booleans return 0f without logging.
 */
public class FloatTypeAdapter extends TypeAdapter<Float> {

    @Override
    public void write(JsonWriter out, Float value) {
        try {
            if (value == null) value = 0.0f;
            out.value(value.floatValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Float read(JsonReader in) {
        try {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return 0.0f;
            }
            if (in.peek() == JsonToken.BOOLEAN) {
                in.nextBoolean();
                return 0f;
            }
            if (in.peek() == JsonToken.STRING) {
                String src = in.nextString();
                if (SUtil.Companion.isDouble(src))
                    return Float.parseFloat(src);
                else {
                    Log.e("TypeAdapter", src + " is not a number");
                    return 0.0f;
                }
            }
            if (in.peek() == JsonToken.BEGIN_OBJECT || in.peek() == JsonToken.BEGIN_ARRAY) {
                in.skipValue();
                Log.e("TypeAdapter", "object or array is not a number");
                return 0f;
            }
            // Gson's nextString also accepts a NUMBER token and returns its text.
            return Float.valueOf(in.nextString());
        }  catch (Exception e) {
            Log.e("TypeAdapter", "Not a number",e);
            return  0.0f;
        }
    }

}
