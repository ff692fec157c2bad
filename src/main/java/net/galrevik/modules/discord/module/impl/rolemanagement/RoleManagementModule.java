/*
 * A Discord role management module that keeps its settings under the "roleManagement" key of the
 * shared module settings and supplies no event handler.
 */
package net.galrevik.modules.discord.module.impl.rolemanagement;

import net.galrevik.modules.discord.module.DiscordModule;
import net.galrevik.modules.discord.module.EventHandler;

import org.bson.Document;

public class RoleManagementModule extends DiscordModule {

    private RoleManagementSettings settings;

    @Override
    public void load() {
        this.settings = new RoleManagementSettings();
        this.settings.readFromDocument(this.getDiscordModule().getSettings().getModuleSettings().get("roleManagement", Document.class));
        // The module counts as loaded only when a channel id is configured.
        this.setLoaded(this.settings.getChannelId() != null);
    }

    public RoleManagementSettings getSettings() {
        return this.settings;
    }

    @Override
    public void unload() {
        this.setLoaded(false);
    }

    @Override
    public void saveSettings() {
        // Document.append replaces any earlier "roleManagement" entry, so saving overwrites the
        // entry rather than adding a second one.
        this.getDiscordModule().getSettings().getModuleSettings().append("roleManagement", this.settings.createDocument());
    }

    @Override
    public EventHandler getEventHandler() {
        return null;
    }
}
