/*
 * Declares three lifecycle callbacks: load, enable and disable.
 */
package net.galrevik.serverapi.utils.common.classloader;

public interface LoaderBootstrap {
    void onLoad();

    void onEnable();

    void onDisable();
}
