/*
 * Turns any object into one log line by calling each of its public no-argument get methods through
 * reflection. Values are keyed by the getter name without "get", and byte arrays are shown in hex.
 */
package com.alnolix.lar.apos;

import com.alnolix.lar.larlib.BytesUtil;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

/**
 * Readable text of a USDK data object for the logs.
 */
public final class USDKDescriber {

    private USDKDescriber() {
    }

    /**
     * "Name{Field=value, ...}" from the object's getters, byte arrays in hex.
     */
    public static String describeObject(Object object) {
        if (object == null) {
            return "null";
        }
        // A TreeMap sorts the fields by name, so the same object always prints in the same order.
        Map<String, String> fields = new TreeMap<>();
        for (Method getter : object.getClass().getMethods()) {
            // Object.class is excluded so that getClass() does not appear as a "Class" field.
            if (getter.getName().startsWith("get") && getter.getParameterCount() == 0 && getter.getDeclaringClass() != Object.class) {
                try {
                    Object value = getter.invoke(object);
                    fields.put(getter.getName().substring(3), value instanceof byte[] ? BytesUtil.bytes2HexString((byte[]) value) : String.valueOf(value));
                } catch (ReflectiveOperationException e) {
                    // A getter that throws still keeps its place in the output, with "?" as its
                    // value.
                    fields.put(getter.getName().substring(3), "?");
                }
            }
        }
        // The map's toString gives the braces and commas, e.g. a getter getAid() yields
        // "Name{Aid=...}".
        return object.getClass().getSimpleName() + fields;
    }
}
