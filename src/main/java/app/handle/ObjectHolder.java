package app.handle;

/**
 * Wraps a local object so that it can travel as an ObjectHandle and be unwrapped in this process.
 */
public final class ObjectHolder<T> extends ObjectHandle.Stub {
    private final T value;

    public ObjectHolder(T value) {
        this.value = value;
    }

    /**
     * The wrapped object, or null when the handle is null or not held in this process.
     */
    @SuppressWarnings("unchecked")
    public static <T> T unwrap(ObjectHandle handle) {
        return handle instanceof ObjectHolder ? ((ObjectHolder<T>) handle).value : null;
    }
}
