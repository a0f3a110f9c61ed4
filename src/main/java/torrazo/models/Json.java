/*
 * Converts between Java objects and JSON text with Gson, building a new configured Gson on every
 * call so no instance is shared between methods. toJson and toString serialize, fromJson, getMap
 * and getList parse, and clone copies by serializing and then parsing back.
 */
package torrazo.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class Json {
    public static String toJson(Object src) {
        return _gson().toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> classOf)
            throws JsonSyntaxException {
        return _gson().fromJson(json, classOf);
    }

    public static <T> T clone(T src) {
        String json = toJson(src);
        // Parses into src.getClass() rather than T, so a subclass instance comes back as that
        // subclass; a null src makes this line throw NullPointerException.
        return (T) _gson().fromJson(json, src.getClass());
    }

    public static <T> Map<String, T> getMap(String json) {
        Type type = new TypeToken<Map<String, T>>(){}.getType();
        return _gson().fromJson(json, type);
    }

    public static List<Map<String, Object>> getList(String json) {
        Type type = new TypeToken<List<Map<String, Object>>>(){}.getType();
        return _gson().fromJson(json, type);
    }

    public static String toString(Object src) {
        return _gson().toJson(src);
    }

    // Untyped numbers become Long when integral, otherwise Double
    private static Gson _gson() {
        return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).setDateFormat("MMM dd, yyyy HH:mm:ss").create();
    }
}
