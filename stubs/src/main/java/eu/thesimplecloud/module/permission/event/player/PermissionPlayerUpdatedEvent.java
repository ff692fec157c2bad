/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.module.permission.event.player;

public class PermissionPlayerUpdatedEvent {
}
