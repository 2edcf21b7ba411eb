package app.config;

/**
 * State of the security engine's native library.
 */
public abstract class PluginManager {
    /** True once the engine library is loaded. */
    public static volatile boolean loaded = false;
}
