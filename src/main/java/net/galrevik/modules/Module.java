/*
 * Abstract base for a feature module that collects commands, channel packets and listeners, then
 * registers them with the shared Core instance in one step and removes them again in another.
 * Subclasses fill the lists through the add methods, and load then registers commands, packets and
 * listeners in that order. unload works in the order commands, listeners, packets, and reload is
 * simply unload followed by load. A listener is routed to the cloud provider when it is a
 * CloudHandler; otherwise it goes to the Bukkit or proxy provider, chosen by the environment Core
 * reports.
 */
package net.galrevik.modules;

import co.aikar.commands.BaseCommand;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.handler.listeners.cloud.CloudHandler;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;

public abstract class Module {

    @Getter
    private final List<BaseCommand> commands;
    @Getter
    @Setter
    private boolean loaded;
    @Getter
    private final List<ChannelPacket> packets;
    @Getter
    private final List<String> disabledActions;
    @Getter
    private final List<Object> listeners = new ArrayList<>();

    /**
     * Set once when the class is initialised, so Core.getInstance() must already return a ready
     * instance before any Module class is first touched; an exception there surfaces as an
     * ExceptionInInitializerError.
     */
    @Getter
    private static final ModuleHandler moduleManager;

    static {
        moduleManager = Core.getInstance().getModuleHandler();
    }

    /**
     * Every list starts empty and the module starts as not loaded, so nothing is registered until
     * a subclass adds entries and load is called.
     */
    public Module() {
        this.commands = new ArrayList<>();
        this.packets = new ArrayList<>();
        this.loaded = false;
        this.disabledActions = new ArrayList<>();
    }

    public void registerPackets() {
        this.packets.forEach(channelPacket -> Core.getInstance().getChannelPacketHandler().registerPacket(channelPacket));
    }

    public void unregisterPackets() {
        this.packets.forEach(channelPacket -> Core.getInstance().getChannelPacketHandler().unregisterPacket(channelPacket));
    }

    public void registerCommands() {
        this.commands.forEach(baseCommand -> Core.getInstance().registerCommand(baseCommand));
    }

    public void unregisterCommands() {
        this.commands.forEach(baseCommand -> Core.getInstance().unregisterCommand(baseCommand));
    }

    /**
     * A CloudHandler is registered no matter which environment is running. Any other object is
     * registered only if its type matches the environment: a BukkitHandler under BUKKIT, a
     * ProxiedHandler under BUNGEECORD. Objects that match neither are skipped without notice, and
     * so is any environment value not covered by the two cases.
     */
    public void registerListeners() {
        this.listeners.forEach(object -> {
            if (object instanceof CloudHandler) {
                Core.getInstance().getCloudListenerProvider().register((CloudHandler) object);
                return;
            }

            switch (Core.getInstance().getEnvironment()) {
                case BUKKIT:
                    if (object instanceof BukkitHandler) {
                        Core.getInstance().bukkit().getListenerProvider().register((BukkitHandler) object);
                    }
                    break;
                case BUNGEECORD:
                    if (object instanceof ProxiedHandler) {
                        Core.getInstance().bungee().getListenerProvider().register((ProxiedHandler) object);
                    }
            }
        });
    }

    public void unregisterListeners() {
        // The loop walks a copy because it removes entries from this.listeners while iterating,
        // which would otherwise throw a ConcurrentModificationException. Each listener that gets
        // unregistered is also dropped from the list, so a later registerListeners call no longer
        // sees it unless it is added again.
        new ArrayList<>(this.listeners).forEach(object -> {
            if (object instanceof CloudHandler) {
                Core.getInstance().getCloudListenerProvider().unregister((CloudHandler) object);
                this.listeners.remove(object);
                return;
            }

            switch (Core.getInstance().getEnvironment()) {
                case BUKKIT:
                    if (object instanceof BukkitHandler) {
                        Core.getInstance().bukkit().getListenerProvider().unregister((BukkitHandler) object);
                        this.listeners.remove(object);
                    }
                    break;
                case BUNGEECORD:
                    if (object instanceof ProxiedHandler) {
                        Core.getInstance().bungee().getListenerProvider().unregister((ProxiedHandler) object);
                        this.listeners.remove(object);
                    }
            }
        });
    }

    /**
     * Registers in the order commands, packets, listeners; the loaded flag is not changed here, so
     * callers that track it must set it themselves.
     */
    public void load(){
        registerCommands();
        registerPackets();
        registerListeners();
    }

    public void unload(){
        unregisterCommands();
        unregisterListeners();
        unregisterPackets();
    }

    /**
     * Unregistering runs fully before registering, so nothing is registered twice; listeners
     * removed by unregisterListeners are not registered again by the following load.
     */
    public void reload(){
        unload();
        load();
    }

    public void addCommand(BaseCommand command) {
        this.commands.add(command);
    }

    public void addPacket(ChannelPacket channelPacket) {
        this.packets.add(channelPacket);
    }

    public void addListener(Object object) {
        this.listeners.add(object);
    }

    /**
     * Matches by simple class name against the stored strings, so an action class named Foo is
     * disabled when "Foo" is in disabledActions, whatever its package.
     */
    public boolean isActionDisabled(Class<IModuleAction> action) {
        return this.disabledActions.contains(action.getSimpleName());
    }

}
