/*
 * Reads JSON values as Double without throwing: null, booleans, non-numeric strings, objects and
 * arrays all become 0.0, and numeric strings are parsed. Writing turns a null Double into 0.0.
 */
package edu.melvora.swant.baselib.common.base.net.gson;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import edu.melvora.swant.baselib.util.SUtil;

public class DoubleTypeAdapter extends TypeAdapter<Double> {

    @Override
    public void write(JsonWriter out, Double value) {
        try {
            if (value == null) value = 0.0;
            out.value(value.doubleValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Double read(JsonReader in) {
        try {
            // Each non-number branch consumes its token (nextNull, nextBoolean, nextString,
            // skipValue), so after returning 0.0 the reader is positioned on the next value.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                Log.e("TypeAdapter", "null is not a number");
                return 0.0;
            }
            if (in.peek() == JsonToken.BOOLEAN) {
                boolean temp = in.nextBoolean();
                Log.e("TypeAdapter", temp + " is not a number");
                return 0.0;
            }
            if (in.peek() == JsonToken.STRING) {
                String src = in.nextString();
                // Only strings accepted by SUtil.Companion.isDouble reach Double.parseDouble; any
                // other string yields 0.0.
                if (SUtil.Companion.isDouble(src))
                    return Double.parseDouble(src);
                else {
                    Log.e("TypeAdapter", src + " is not a number");
                    return 0.0;
                }
            }
            if (in.peek() == JsonToken.BEGIN_OBJECT || in.peek() == JsonToken.BEGIN_ARRAY) {
                in.skipValue();
                Log.e("TypeAdapter", "object or array is not a number");
                return 0.0;
            }
            Double temp=in.nextDouble();
            return temp==null?0.0:temp;
        } catch (NumberFormatException e) {
            Log.e("TypeAdapter", e.getMessage(), e);
            return  0.0;
        } catch (Exception e) {
            Log.e("TypeAdapter",  e.getMessage(), e);
            return  0.0;
        }
    }

}
