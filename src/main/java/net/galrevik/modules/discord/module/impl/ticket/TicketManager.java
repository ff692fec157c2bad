/*
 * Keeps the in-memory list of support tickets loaded from a server setting, and opens, closes,
 * looks up and saves them as Discord text channels through JDA. The constructor reads tickets from
 * the setting's data. openTicket and closeTicket change the list at once, then reconfigure
 * channels through queued asynchronous requests. save writes the whole list back into the setting
 * and updates it through the core adapter, so list changes are stored only when save runs. Setting
 * keys, role ids, the channel name prefix and message texts come from a static string table built
 * once in the class initializer.
 */
package net.galrevik.modules.discord.module.impl.ticket;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.TextChannel;
import net.galrevik.database.commons.Finder;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.utils.MessageUtils;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.DefaultConstants;

public class TicketManager {

    /**
     * Fills each slot with its own index, 0 through 14; initStringTable reads this table, so it
     * must run first.
     */
    private static void initIntTable() {
		intTable = new int[15];
		intTable[0] = 0;
		intTable[1] = 1;
		intTable[2] = 2;
		intTable[3] = 3;
		intTable[4] = 4;
		intTable[5] = 5;
		intTable[6] = 6;
		intTable[7] = 7;
		intTable[8] = 8;
		intTable[9] = 9;
		intTable[10] = 10;
		intTable[11] = 11;
		intTable[12] = 12;
		intTable[13] = 13;
		intTable[14] = 14;
    }

    private static boolean isZero(int i) {
        return i == 0;
    }

    /**
     * Counts tickets whose creator id matches the member and is true only when that count is
     * exactly 1, so zero or two matching tickets both give false.
     */
    public boolean hasOpenTicket(Member member) {
        return isZero(compareCounts(this.tickets.parallelStream().filter((ticket) -> ticket.getCreatorUserId().equals(member.getId())).count(), 1L));
    }

    /**
     * Stores every ticket as a document in the setting, then pushes the whole setting through the
     * adapter, selected by a string finder; the list is rewritten in full each time.
     */
    public void save() {
        this.serverSetting.append(stringTable[1], this.tickets.parallelStream().map(Ticket::createDocument).collect(Collectors.toList()));
        Core.getInstance().getAdapterHandler().getServerSettingAdapter().updateModel(Finder.stringFinder(stringTable[2], stringTable[3]), this.serverSetting, true);
    }

    public void closeTicket(Ticket ticket, Member moderator) {
        // The ticket leaves the list before any channel change is sent, so lookups stop finding it
        // at once even if the queued requests later fail.
        this.tickets.remove(ticket);
        // The member is fetched asynchronously; the four channel changes are queued inside this
        // callback but not chained, so their completion order is not fixed.
        ticket.getMember().queue((member) -> {
            ticket.getChannel().sendMessageEmbeds(MessageUtils.getMessageEmbed(member.getUser(), stringTable[10] + DefaultConstants.NETWORK_NAME, stringTable[11] + moderator.getAsMention() + stringTable[12]), new MessageEmbed[0]).queue();
            // Hides the channel from the ticket's creator, while the next override takes send
            // permission away from a role.
            ticket.getChannel().putPermissionOverride(member).setDeny(new Permission[]{Permission.VIEW_CHANNEL}).queue();
            ticket.getChannel().putPermissionOverride(ticket.getChannel().getGuild().getRoleById(stringTable[13])).setDeny(new Permission[]{Permission.MESSAGE_SEND}).queue();
            ticket.getChannel().getManager().setParent(ticket.getChannel().getGuild().getCategoryById(TicketModule.getInstance().getSettings().getClosedCategoryId())).queue();
        });
    }

    public Ticket getTicket(TextChannel channel) {
        // Returns the first ticket whose channel id matches; get(0) throws
        // IndexOutOfBoundsException when none matches.
        return this.tickets.parallelStream().filter((ticket) -> ticket.getChannelId().equals(channel.getId())).collect(Collectors.toList()).get(0);
    }

    /**
     * Matches by reference identity between ticket.getMember() and the given member, then takes
     * the first hit, throwing IndexOutOfBoundsException if there is none.
     */
    public Ticket getTicket(Member member) {
        return this.tickets.parallelStream().filter((ticket) -> {
            return isSame(ticket.getMember(), member);
        }).collect(Collectors.toList()).get(0);
    }

    public boolean isTicket(TextChannel channel) {
        // True when at least one ticket uses this channel's id.
        return !isZero(compareLongs(this.tickets.parallelStream().filter((ticket) -> {
            return ticket.getChannelId().equals(channel.getId());
        }).count(), 0L));
    }

    private static boolean isLessThan(int i1, int i2) {
        return i1 < i2;
    }

    /**
     * Returns -1, 0 or 1 as the first value is below, equal to or above the second; for example 3
     * against 0 gives 1.
     */
    private static int compareLongs(long i1, long i2) {
        return i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
    }

    private static int compareCounts(long i1, long i2) {
        return i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
    }

    public void openTicket(Member member) {
        Ticket ticket = new Ticket();
        ticket.setCreatorUserId(member.getId());
        // The ticket is added before the channel exists; its channel id is set only in the
        // creation callback, so until then it is listed without one.
        this.tickets.add(ticket);
        // The channel name is a prefix plus the user's name, and the channel is placed in the open
        // category from the module settings.
        DiscordModule.getInstance().getMainGuild().createTextChannel(stringTable[4] + member.getUser().getName(), this.jda.getCategoryById(TicketModule.getInstance().getSettings().getOpenCategoryId())).queue((channel) -> {
            ticket.setChannelId(channel.getId());
            // Each override is queued in the previous one's callback, so they apply in order: hide
            // from everyone, show to one role, show to the member, then post the greeting embed
            // and add a reaction to it.
            channel.putPermissionOverride(channel.getGuild().getPublicRole()).setDeny(new Permission[]{Permission.VIEW_CHANNEL}).queue((z) -> {
                channel.putPermissionOverride(channel.getGuild().getRoleById(stringTable[5])).setAllow(new Permission[]{Permission.VIEW_CHANNEL}).queue((y) -> {
                    channel.putPermissionOverride(member).setAllow(new Permission[]{Permission.VIEW_CHANNEL}).queue((x) -> {
                        channel.sendMessageEmbeds(MessageUtils.getMessageEmbed(member.getUser(), stringTable[6] + DefaultConstants.NETWORK_NAME, stringTable[7] + member.getAsMention() + stringTable[8]), new MessageEmbed[0]).queue((message) -> {
                            message.addReaction(stringTable[9]).queue();
                        });
                    });
                });
            });
        });
    }

    public TicketManager(ServerSetting serverSetting) {
        this.jda = DiscordModule.getInstance().getJda();
        this.serverSetting = serverSetting;
        // Rebuilds Ticket objects from the sub-document list stored in the setting's data under a
        // fixed key.
        this.tickets = CastUtils.getSubDocumentList(stringTable[0], this.serverSetting.getData()).parallelStream().map((subDocument) -> {
            return (new Ticket()).readFromDocument(subDocument);
        }).collect(Collectors.toList());
    }

    private static void initStringTable() {
		// The size comes from intTable[14], which is 14, giving slots 0 to 13.
		stringTable = new String[intTable[14]];
		stringTable[intTable[0]] = decryptAES("", "");
		stringTable[intTable[1]] = decryptDES("", "");
		stringTable[intTable[2]] = decryptAES("", "");
		stringTable[intTable[3]] = decryptAES("", "");
		stringTable[intTable[4]] = decryptDES("", "");
		stringTable[intTable[5]] = decryptAES("", "");
		stringTable[intTable[6]] = decodeBASE64XOR("", "");
		stringTable[intTable[7]] = decodeBASE64XOR("", "");
		stringTable[intTable[8]] = decryptAES("",
				"");
		stringTable[intTable[9]] = decryptAES("", "");
		stringTable[intTable[10]] = decodeBASE64XOR("", "");
		stringTable[intTable[11]] = decryptAES("", "");
		stringTable[intTable[12]] = decryptDES("", "");
		stringTable[intTable[13]] = decodeBASE64XOR("", "");
    }

    /**
     * Compares references, not equals.
     */
    private static boolean isSame(Object var0, Object var1) {
        return var0 == var1;
    }

	// Key is the digest of the given key text; returns null on any failure
	private static String decryptAES(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // The input is Base64-decoded before decryption, and the plain bytes are read as
            // UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

	// Decodes Base64, then XORs each char with the key chars in turn
	private static String decodeBASE64XOR(String encoded, String key) {
        // Unlike the two cipher methods, this decoder does not catch exceptions, so a failure here
        // escapes to the caller.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = 0;
        while (isLessThan(i, length)) {
            char c = chars[i];
            // keyIndex rises with i, so the key wraps: with a three-char key, the char at i = 4 is
            // XORed with keyChars[1].
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            i++;
        }
        return String.valueOf(builder);
    }

	// Key is the first 8 bytes of the digest of the given key text; returns null on any failure
	private static String decryptDES(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private final JDA jda;
    private final ServerSetting serverSetting;
    /**
     * Live ticket list shared by all lookups; openTicket and closeTicket change it directly.
     */
    private final List<Ticket> tickets;
    private static String[] stringTable;
    private static int[] intTable;
    static {
        initIntTable();
        initStringTable();
    }


}
