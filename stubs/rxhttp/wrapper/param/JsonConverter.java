// Part of the RxHttp library's stand-in: reads a JSON object into a class's fields by name
// (numbers, booleans, strings and nested objects), through org.json.
package rxhttp.wrapper.param;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

final class JsonConverter {

    private JsonConverter() {
    }

    static <T> T convert(String body, Class<T> type) throws Exception {
        if (type == String.class) {
            return type.cast(body);
        }
        return read(new JSONObject(body), type);
    }

    private static <T> T read(JSONObject json, Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T target = constructor.newInstance();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String name = field.getName();
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0
                        || field.isSynthetic() || json.isNull(name)) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> t = field.getType();
                if (t == int.class || t == Integer.class) {
                    field.set(target, json.getInt(name));
                } else if (t == long.class || t == Long.class) {
                    field.set(target, json.getLong(name));
                } else if (t == double.class || t == Double.class) {
                    field.set(target, json.getDouble(name));
                } else if (t == float.class || t == Float.class) {
                    field.set(target, (float) json.getDouble(name));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(target, json.getBoolean(name));
                } else if (t == String.class) {
                    field.set(target, json.getString(name));
                } else {
                    // Any other field type, lists and arrays included, is read as a nested object,
                    // so a JSON array there throws. RxHttp's default Gson converter reads
                    // collections and honours @SerializedName names.
                    field.set(target, read(json.getJSONObject(name), t));
                }
            }
        }
        return target;
    }
}
