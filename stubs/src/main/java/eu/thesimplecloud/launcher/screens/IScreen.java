/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.launcher.screens;

import java.util.List;

public interface IScreen {
    List<String> getAllSavedMessages();
}
