package net.galrevik.modules;

import co.aikar.commands.BaseCommand;

public interface IModuleHandler {

    /**
     * Checks if a module is loaded based on its main class.
     *
     * @param mainClass the main class of the module to check
     * @return true if the module is loaded, false otherwise
     */
    boolean isLoaded(Class mainClass);

    /**
     * Unloads the module based on the given main class.
     *
     * @param mainClass the main class of the module to be unloaded
     */
    void unload(Class mainClass);

    /**
     * Loads all modules.
     */
    void loadModules();

    <T> T get(Class<T> moduleClass);

    void shutdown();

    void registerCommand(String id, Object command);

    void load(Class mainClass);

    void registerCommand(BaseCommand command);
}
