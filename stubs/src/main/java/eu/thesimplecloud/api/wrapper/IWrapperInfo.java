/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.wrapper;

public interface IWrapperInfo {
    String getName();
    String getHost();
    int getUsedMemory();
    int getMaxMemory();
    float getCpuUsage();
}
