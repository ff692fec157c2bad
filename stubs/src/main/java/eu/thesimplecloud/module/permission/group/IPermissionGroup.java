/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.module.permission.group;

public interface IPermissionGroup {
    boolean hasPermission(String permission);
}
