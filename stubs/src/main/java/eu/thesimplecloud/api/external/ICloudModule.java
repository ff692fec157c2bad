/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.external;

public interface ICloudModule {
    void onEnable();
    void onDisable();
    boolean isReloadable();
}
