/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.player.text;

public class CloudText {

    public enum ClickEventType {
    }
}
