package app.transition;

import java.lang.reflect.Field;

/**
 * Reflection that returns null or a default instead of throwing.
 */
class ReflectionHelper {

    /**
     * Finds a field declared by the class or one of its superclasses and makes it accessible;
     * null when there is none.
     */
    static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The field's value on the target (null for a static field), or the default when the field is
     * null or cannot be read.
     */
    static Object getFieldValue(Object target, Object defaultValue, Field field) {
        if (field == null) {
            return defaultValue;
        }
        try {
            return field.get(target);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
