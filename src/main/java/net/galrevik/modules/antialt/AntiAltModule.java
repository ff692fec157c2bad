/*
 * Module holding a list of known alt accounts and answering whether a UUID is among them. load
 * registers two commands and a proxied listener, schedules an MCLeaksManager load asynchronously,
 * and then runs the base load. unload runs the base unload and then empties the list.
 */
package net.galrevik.modules.antialt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.Getter;

import net.galrevik.modules.Module;
import net.galrevik.modules.antialt.command.CheckAccountsCommand;
import net.galrevik.modules.antialt.command.CheckAltCommand;
import net.galrevik.modules.antialt.listener.ProxiedEventHandler;
import net.galrevik.modules.antialt.model.AltAccount;
import net.galrevik.serverapi.Core;

public class AntiAltModule extends Module {

    @Getter
    private final Collection<AltAccount> accounts = new ArrayList<>();

    public void isAlt(UUID uniqueId, Consumer<Boolean> callback) {
        // The callback runs at once on the calling thread. It receives true if any stored account
        // has an equal UUID, and false for an empty list.
        callback.accept(this.accounts.stream().anyMatch(account -> uniqueId.equals(account.getUniqueId())));
    }

    @Override
    public void load() {
        addCommand(new CheckAltCommand());
        addCommand(new CheckAccountsCommand());
        addListener(new ProxiedEventHandler());
        // The load is only scheduled here; load returns without waiting for it.
        Core.getInstance().runTaskAsync(() -> new MCLeaksManager(this).load());
        super.load();
    }

    @Override
    public void unload() {
        super.unload();
        this.accounts.clear();
    }
}
