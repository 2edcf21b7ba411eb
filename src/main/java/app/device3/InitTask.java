/*
 * Marks every DeviceId cache entry for reload, holding the lock the getters use.
 */
package app.device3;

public final class InitTask implements Runnable {


    @Override
    public final void run() {
        synchronized (DeviceId.class) {
            DeviceId.resetDirtyFlags();
        }
    }

}
