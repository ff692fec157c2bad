/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.launcher.startup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import eu.thesimplecloud.api.external.ICloudModule;
import eu.thesimplecloud.launcher.console.ConsoleManager;
import eu.thesimplecloud.launcher.console.command.CommandManager;
import eu.thesimplecloud.launcher.screens.ScreenManager;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class Launcher {
    private static Launcher instance;
    private final ConsoleManager consoleManager = new ConsoleManager();
    private final CommandManager commandManager = new CommandManager();
    private final ScreenManager screenManager = new ScreenManager();
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Launcher-Scheduler");
        thread.setDaemon(true);
        return thread;
    });

    public Launcher() {
        instance = this;
    }

    public static Launcher getInstance() { return instance; }
    public ConsoleManager getConsoleManager() { return consoleManager; }
    public CommandManager getCommandManager() { return commandManager; }
    public ScreenManager getScreenManager() { return screenManager; }
    public ScheduledExecutorService getScheduler() { return scheduler; }

    // Loads the module named by module.json on the classpath and enables it.
    public static void main(String[] args) throws Exception {
        // Unlike SimpleCloud's launcher, this main starts no manager or wrapper; it only loads and
        // enables the one module named in module.json, and never calls onDisable.
        Launcher launcher = new Launcher();
        JsonObject descriptor;
        try (Reader reader = new InputStreamReader(Launcher.class.getClassLoader().getResourceAsStream("module.json"), StandardCharsets.UTF_8)) {
            descriptor = JsonParser.parseReader(reader).getAsJsonObject();
        }
        ICloudModule module = Class.forName(descriptor.get("mainClass").getAsString()).asSubclass(ICloudModule.class).getDeclaredConstructor().newInstance();
        launcher.getConsoleManager().getConsoleSender().sendMessage("Enabling module " + descriptor.get("name").getAsString());
        try {
            module.onEnable();
        } catch (Throwable t) {
            launcher.getConsoleManager().getConsoleSender().sendMessage("Error while enabling module " + descriptor.get("name").getAsString());
            t.printStackTrace();
        }
    }
}
