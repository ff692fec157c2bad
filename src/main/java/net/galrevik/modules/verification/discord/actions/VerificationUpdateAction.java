/*
 * Brings a player's Discord roles in line with their rank once a Discord account is linked: the
 * roles of all other ranks are taken away, and the rank's role plus the verified role are given.
 * Unless silent, the player is told when no link exists or when the update was sent.
 */
package net.galrevik.modules.verification.discord.actions;

import java.util.UUID;

import lombok.Getter;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;
import net.galrevik.modules.RunnableAction;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.module.impl.verification.VerificationModule;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.Rank;
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.VerificationObject;

@Getter
public class VerificationUpdateAction extends RunnableAction {

    private final UUID uniqueId;
    private final User user;
    private final boolean silent;

    public VerificationUpdateAction(UUID uniqueId, User user, boolean silent) {
        this.uniqueId = uniqueId;
        this.user = user;
        this.silent = silent;
    }

    @Override
    public void perform() {
        APIPlayer apiPlayer = Core.getInstance().getAPIPlayer(this.uniqueId);
        VerificationObject verification = apiPlayer.getVerification(VerificationType.DISCORD);
        if (!verification.hasVerification()) {
            if (!this.silent) apiPlayer.sendMessage(apiPlayer.getPrefix() + "§cDu hast keinen Discord-Account verknüpft.");
            return;
        }
        Guild guild = DiscordModule.getInstance().getMainGuild();
        // A given user's id is preferred over the id stored in the verification; complete() blocks
        // the current thread until Discord answers.
        Member member = guild.retrieveMemberById(this.user != null ? this.user.getId() : verification.getString("id")).complete();
        if (member == null) return;
        Rank rank = apiPlayer.getRank(true);
        for (Rank cachedRank : Core.getInstance().getAdapterHandler().getRankAdapter().getCachedSort().values()) {
            // Ranks without a Discord role, and the player's own rank matched by name, are
            // skipped, so its role is not removed and then added again.
            if (cachedRank.getDiscordRoleId() == null || cachedRank.getName().equals(rank.getName())) continue;
            Role role = guild.getRoleById(cachedRank.getDiscordRoleId());
            // Role changes are queued, not awaited, so the success message can arrive before
            // Discord has applied them.
            if (role != null && member.getRoles().contains(role)) guild.removeRoleFromMember(member, role).queue();
        }
        Role rankRole = rank.getDiscordRoleId() == null ? null : guild.getRoleById(rank.getDiscordRoleId());
        if (rankRole != null) guild.addRoleToMember(member, rankRole).queue();
        Role verifiedRole = guild.getRoleById(VerificationModule.instance.getSettings().getRoleId());
        if (verifiedRole != null) guild.addRoleToMember(member, verifiedRole).queue();
        if (!this.silent) apiPlayer.sendMessage(apiPlayer.getPrefix() + "§7Deine Verknüpfung wurde aktualisiert.");
    }
}
