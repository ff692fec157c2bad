/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.launcher.screens;

import java.util.HashMap;
import java.util.Map;

public class ScreenManager {
    private final Map<String, IScreen> screens = new HashMap<>();

    /**
     * No screen is ever added, so this always returns null here.
     */
    public IScreen getScreen(String name) { return screens.get(name); }
}
