package com.selnerix;

import android.content.Context;

/**
 * Looks up the app's string resources by name through the generated R$string class, as
 * ActivityPreferenceBase does.
 */
public final class ResourceViaReflection {

    /**
     * The id of the app's string resource called name, or -1 when there is none.
     */
    public static int getResourceId(Context context, String name) {
        try {
            return Class.forName(context.getPackageName() + ".R$string").getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    /**
     * The text of the app's string resource called name; throws IllegalStateException when there
     * is none.
     */
    public static String getResourceString(Context context, String name) {
        int id = getResourceId(context, name);
        if (id == -1) throw new IllegalStateException("No string resource " + name);
        return context.getString(id);
    }
}
