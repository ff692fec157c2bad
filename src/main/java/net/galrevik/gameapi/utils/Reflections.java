package net.galrevik.gameapi.utils;

import java.lang.reflect.Field;

/**
 * Reflections utility class to get or set all different kind of private object variable.
 */
public class Reflections {

    private static int[] flags;

    static {
        initFlags();
    }

    /**
     * Sets a private object variable using reflection.
     *
     * @param clazz     Object that is involved.
     * @param fieldName the name of the field that should be set.
     * @param value     Value that will be set.
     */
    public static void setValue(Object clazz, String fieldName, Object value) {
        try {
            Field f = clazz.getClass().getDeclaredField(fieldName);
            f.setAccessible(flags[0] != 0);
            f.set(clazz, value);
        } catch (Exception ignore) {
        }
    }

    private static void initFlags() {
        flags = new int[1];
        flags[0] = 1;
    }

    /**
     * Get the value of a private variable.
     *
     * @param clazz     Object that is involved.
     * @param fieldName the name of the field that should be read.
     * @return Value of the private variable.
     */
    public static Object getValue(Object clazz, String fieldName) {
        try {
            Field f = clazz.getClass().getDeclaredField(fieldName);
            f.setAccessible(flags[0] != 0);
            return f.get(clazz);
        } catch (Exception ignore) {
        }
        return null;
    }


}
