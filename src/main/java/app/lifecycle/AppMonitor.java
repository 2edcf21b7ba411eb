package app.lifecycle;

/**
 * Foreground state of the app. The device lookups refresh only while it is in the background.
 */
public abstract class AppMonitor {
    public static volatile boolean foreground = false;
}
