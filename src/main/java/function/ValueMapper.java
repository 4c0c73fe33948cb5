package function;

/**
 * Maps one value to another (a function).
 */
public interface ValueMapper<T, R> {
    R apply(T value);
}
