package common;

/**
 * Null-coalescing helper.
 */
public final class Nullables {

    private Nullables() {
    }

    public static Object orDefault(Object value, Object defaultValue) {
        return value != null ? value : defaultValue;
    }
}
