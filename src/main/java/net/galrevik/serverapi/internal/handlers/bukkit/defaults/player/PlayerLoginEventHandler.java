/*
 * Handles a player login event by resolving the player's API object, binding it to the joining
 * player, reading several per-player stored records, checking the player's clan, and then handing
 * a callback to the listener provider. Every outside call goes through a small static wrapper that
 * links a method-handle call site on first use and caches it in a numbered cell of Linkage.cells,
 * so later calls reuse that site. Linking runs bootstrap, which splits an entry of names into
 * owner class, member name, descriptor or field-type index, and a kind marker, and looks up the
 * matching method or field handle. The strings and names tables are filled in the static
 * initializer by three decoding routines, and ints supplies every index and size those steps use,
 * so ints must be filled first.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.gameapi.inventory.RedisSavedInventory;
import net.galrevik.gameapi.statistics.RedisStatistics;
import net.galrevik.modules.clan.ClanModule;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.RedisClan;
import net.galrevik.modules.friend.model.RedisFriends;
import net.galrevik.modules.punishment.model.RedisPunishmentPlayer;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.adapter.redis.RedisPlayer;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.Runnabled;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerLoginEvent;

public class PlayerLoginEventHandler extends BukkitEventHandler {
	
	/**
	 * Index and size table for the other arrays and for the decoding and lookup steps; initInts
	 * fills all 40 entries before anything else reads it.
	 */
	private static int[] ints;
	/**
	 * Member references, one per call-site index, each a delimited string that bootstrap splits
	 * into owner, name, descriptor or field-type index, and kind marker; initNames copies them in
	 * from strings.
	 */
	private static String[] names;
	/**
	 * Field types for field call sites, looked up by the decimal index held in part 2 of a names
	 * entry; initNames creates it with ints[0] slots.
	 */
	private static Class[] classes;
	/**
	 * Plain text produced at class load: the separator bootstrap splits on, the keys for the
	 * player data lookups, and the sources that initNames copies. Holds ints[39] slots; an entry
	 * stays null when its decryption failed.
	 */
	private static String[] strings;
	
	static {
		// Order matters: initStrings and the decoders index through ints, and initNames copies
		// from strings, so the order must be ints, then strings, then names.
		initInts();
		initStrings();
		initNames();
	}
	
	/**
	 * Runs once per login event. The player's API object is resolved from the core and the UUID of
	 * the event's player, then bound to the event's player so that the later reads act on the
	 * joining player. The per-player records and the clan check come next, and the last step
	 * passes a lambda to the listener provider, so the handler it is given receives this same
	 * loaded player and event.
	 */
	@EventHandler
	public void handleEvent(PlayerLoginEvent event) {
		// getEventPlayer and getLoginPlayer share a type but own separate cells, 5 and 7, so each
		// links and caches its own target.
		BukkitAPIPlayer apiPlayer = getApiPlayer(toBukkitCore(getCloudCore()), getPlayerUuid(getEventPlayer(event)));
		bindPlayer(apiPlayer, getLoginPlayer(event));
		// Each of these five lines turns the player into one stored record and then reads that
		// record's document. Each line first converts the BukkitAPIPlayer to APIPlayer through a
		// separate cell typed (BukkitAPIPlayer)APIPlayer, and the returned documents are not
		// stored in this method.
		getPlayerDocument(getRedisPlayer(asApiPlayer(apiPlayer)));
		getPunishmentDocument(getPunishmentPlayer(asApiPlayer2(apiPlayer)));
		getStatisticsDocument(getStatistics(asApiPlayer3(apiPlayer)));
		getFriendsDocument(getFriends(asApiPlayer4(apiPlayer)));
		getSavedInventoryDocument(getSavedInventory(asApiPlayer5(apiPlayer)));
		// The inner if is the whole body of the outer one because there are no braces, so the clan
		// update runs only when hasClan is true and the membership query is false. The clan id is
		// read again from the database player for each query.
		if (hasClan(apiPlayer))
			if (!isClanMember(getClanModule(), getClanId(getDatabasePlayer(asApiPlayer6(apiPlayer))))) {
				// Looks up the clan record for the player's stored clan id, loads the Clan by the
				// id that record reports, and passes it to updateClan. Each ClanModule comes from
				// its own cell typed ()ClanModule.
				RedisClan redisClan = getRedisClan(getClanModule2(), getClanId2(getDatabasePlayer2(asApiPlayer7(apiPlayer))));
				Clan clan = getClan(getClanModule3(), getRedisClanId(redisClan));
				updateClan(clan);
			}
		// Runs on every login, whatever the clan branch did. getPlayerClanId is evaluated first
		// and its id is then passed to setClanId on the same player.
		setClanId(apiPlayer, getPlayerClanId(apiPlayer));
		// Four lookups into the player's data maps, using the keys strings[ints[0]] through
		// strings[ints[3]]. Each map is fetched through its own cell, and the looked-up values are
		// not kept here.
		mapGet(getPlayerData(apiPlayer), strings[ints[0]]);
		mapGet2(getPlayerData2(apiPlayer), strings[ints[1]]);
		mapGet3(getPlayerData3(apiPlayer), strings[ints[2]]);
		mapGet4(getPlayerData4(apiPlayer), strings[ints[3]]);
		// The lambda captures apiPlayer and event, so whenever the provider calls it, handleLogin
		// receives this login's player and event together with the handler passed in. The core is
		// fetched again through cells 51 and 50 instead of reusing the earlier one.
		scheduleTask(getListenerProvider(toBukkitCore2(getCloudCore2())),
				handler -> handleLogin(handler, apiPlayer, event));
	}
	
	/**
	 * Base64-decodes the text and decrypts it with a key made from the digest of the key string's
	 * UTF-8 bytes. cipher.init receives ints[2], which is 2, the value Cipher defines as
	 * DECRYPT_MODE. Any failure, from an unknown algorithm name to bad Base64 or bad padding,
	 * prints the stack trace and returns null, so the matching strings slot stays null.
	 */
	private static String decryptKeyed(String string, String key) {
		try {
			// The whole digest becomes the key bytes, so the key length equals the digest length.
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(ints[2], keySpec);
			// The decrypted bytes are read back as UTF-8 to form the returned string.
			return new String(cipher
					.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Each line writes one names slot, chosen by one ints entry, from a strings slot chosen by
	 * another ints entry; bootstrap later reads names by call-site index. This must run after
	 * initStrings, because otherwise strings is still null and the first copy throws
	 * NullPointerException inside the static initializer.
	 */
	private static void initNames() {
		// names gets ints[6] slots. Every index below comes from ints, so changing an ints entry
		// also moves names entries here.
		names = new String[ints[6]];
		names[ints[7]] = strings[ints[5]];
		names[ints[0]] = strings[ints[8]];
		names[ints[9]] = strings[ints[10]];
		names[ints[11]] = strings[ints[12]];
		names[ints[13]] = strings[ints[14]];
		names[ints[15]] = strings[ints[16]];
		names[ints[5]] = strings[ints[15]];
		names[ints[17]] = strings[ints[18]];
		names[ints[19]] = strings[ints[17]];
		names[ints[20]] = strings[ints[21]];
		names[ints[8]] = strings[ints[13]];
		names[ints[22]] = strings[ints[23]];
		names[ints[4]] = strings[ints[24]];
		names[ints[16]] = strings[ints[19]];
		names[ints[3]] = strings[ints[25]];
		names[ints[26]] = strings[ints[7]];
		names[ints[25]] = strings[ints[27]];
		names[ints[28]] = strings[ints[20]];
		names[ints[12]] = strings[ints[11]];
		names[ints[18]] = strings[ints[29]];
		names[ints[30]] = strings[ints[22]];
		names[ints[21]] = strings[ints[9]];
		names[ints[10]] = strings[ints[31]];
		names[ints[31]] = strings[ints[28]];
		names[ints[29]] = strings[ints[32]];
		names[ints[2]] = strings[ints[33]];
		names[ints[27]] = strings[ints[34]];
		names[ints[14]] = strings[ints[26]];
		names[ints[33]] = strings[ints[30]];
		names[ints[1]] = strings[ints[6]];
		names[ints[23]] = strings[ints[35]];
		names[ints[34]] = strings[ints[36]];
		names[ints[32]] = strings[ints[37]];
		names[ints[24]] = strings[ints[38]];
		// classes is sized with ints[0] slots; bootstrap reads field types from it by the index
		// stored in a names entry.
		classes = new Class[ints[0]];
	}
	
	/**
	 * Decodes each entry of strings with one of three routines chosen per entry: decodeXor,
	 * decryptDes or decryptKeyed, each taking the encoded text first and its key second. Slots are
	 * written in a scattered index order and every index comes from ints, which must already be
	 * filled.
	 */
	private static void initStrings() {
		// Sized by ints[39]. A failed decryptDes or decryptKeyed leaves null in its slot, while a
		// decodeXor failure is not caught and throws out of the static initializer.
		strings = new String[ints[39]];
		// strings[ints[0]] through strings[ints[3]] also serve as the map keys read near the end
		// of handleEvent(PlayerLoginEvent).
		strings[ints[0]] = decodeXor("", "");
		strings[ints[1]] = decryptDes("", "");
		strings[ints[2]] = decodeXor("", "");
		strings[ints[3]] = decryptKeyed("", "");
		// strings[ints[4]] is the separator bootstrap passes to String.split, which treats it as a
		// regular expression, so metacharacters in it are not literal.
		strings[ints[4]] = decodeXor("", "");
		strings[ints[5]] = decryptDes("",
				"");
		strings[ints[8]] = decryptDes("",
				"");
		strings[ints[10]] = decodeXor("",
				"");
		strings[ints[12]] = decodeXor("",
				"");
		strings[ints[14]] = decodeXor("",
				"");
		strings[ints[16]] = decryptDes("",
				"");
		// initNames reads the entries at ints[15], ints[18] and ints[17]. A null here becomes a
		// null names entry, and the split on it later fails inside bootstrap.
		strings[ints[15]] = decryptKeyed("",
				"");
		strings[ints[18]] = decryptKeyed("",
				"");
		strings[ints[17]] = decryptKeyed("",
				"");
		strings[ints[21]] = decryptDes("",
				"");
		strings[ints[13]] = decryptKeyed("",
				"");
		strings[ints[23]] = decryptDes("",
				"");
		strings[ints[24]] = decryptKeyed("",
				"");
		strings[ints[19]] = decodeXor("",
				"");
		strings[ints[25]] = decryptKeyed("",
				"");
		strings[ints[7]] = decryptKeyed("",
				"");
		strings[ints[27]] = decryptKeyed("",
				"");
		strings[ints[20]] = decryptDes("",
				"");
		strings[ints[11]] = decodeXor("",
				"");
		strings[ints[29]] = decryptKeyed("",
				"");
		strings[ints[22]] = decryptDes("",
				"");
		strings[ints[9]] = decryptDes("",
				"");
		strings[ints[31]] = decodeXor("",
				"");
		strings[ints[28]] = decryptDes("",
				"");
		strings[ints[32]] = decodeXor("",
				"");
		strings[ints[33]] = decodeXor("",
				"");
		strings[ints[34]] = decryptKeyed("",
				"");
		strings[ints[26]] = decryptKeyed("",
				"");
		strings[ints[30]] = decryptKeyed("",
				"");
		strings[ints[6]] = decryptKeyed("",
				"");
		strings[ints[35]] = decryptDes("",
				"");
		strings[ints[36]] = decryptDes("",
				"");
		strings[ints[37]] = decryptKeyed("",
				"");
		strings[ints[38]] = decodeXor("",
				"");
	}
	
	/**
	 * Generic entry point. The cast to PlayerLoginEvent happens before invokeHandleEvent is
	 * called, so any other event type throws ClassCastException before any call site is linked;
	 * the call then goes through cell 53 to a target that takes this handler and the event.
	 */
	@Override
	public void handleEvent(Event event) {
		invokeHandleEvent(this, (PlayerLoginEvent) event);
	}
	
	/**
	 * Same scheme as decryptKeyed, but for DES. Arrays.copyOf cuts the digest, or pads it with
	 * zeros, to ints[12] bytes before it becomes the key, because DES needs a key of fixed length.
	 * On failure it prints the stack trace and returns null.
	 */
	private static String decryptDes(String string, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), ints[12]), "DES");
			// Given only the algorithm name, the provider's default mode and padding for DES
			// apply, so the encoded text must have been produced with those same defaults.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(ints[2], keySpec);
			return new String(
					cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}
	
	// Resolves an encoded member reference (owner, name, descriptor or field type, kind) into a constant call site.
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType methodType)
			throws NoSuchMethodException, IllegalAccessException {
		// Any exception during parsing or lookup is printed and null is returned. Linkage.create
		// then rejects the null as not a CallSite and throws BootstrapMethodError, which is cached
		// in the site's cell.
		try {
			// The site name is parsed as a decimal index into names: a non-number throws
			// NumberFormatException and an index past the table throws
			// ArrayIndexOutOfBoundsException, and both are caught below. After the split, part
			// ints[0] is the owner class, part 1 the member name, part 2 a descriptor or a classes
			// index, and part 3 the kind marker.
			String[] parts = names[Integer.parseInt(siteName)].split(strings[ints[4]]);
			// Class.forName resolves through this class's defining loader, so the owner must be
			// visible from it.
			Class<?> owner = Class.forName(parts[ints[0]]);
			String memberName = parts[ints[1]];
			MethodHandle methodHandle = null;
			// Only the length of part 3 matters, not its text. Lengths up to 2 mean a method and
			// longer ones mean a field: for example, a two-character marker gives findVirtual, a
			// one-character marker gives findStatic, and a three-character marker gives
			// findGetter.
			int kind = parts[ints[3]].length();
			if (kind <= ints[2]) {
				// Every class named in the descriptor must resolve through this class's loader, or
				// the parse throws and is caught below.
				MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[2]],
						PlayerLoginEventHandler.class.getClassLoader());
				if (kind == ints[2]) {
					// A virtual handle takes its receiver as the first parameter, so a site typed
					// (BukkitAPIPlayer, Player)void can stand for an instance method with one
					// parameter.
					methodHandle = lookup.findVirtual(owner, memberName, descriptor);
				} else {
					methodHandle = lookup.findStatic(owner, memberName, descriptor);
				}
			} else {
				// Field sites carry a decimal index into classes in part 2 instead of a
				// descriptor.
				Class<?> fieldType = classes[Integer.parseInt(parts[ints[2]])];
				// Field kinds: length 3 gives an instance getter, length ints[4] a static getter,
				// length ints[5] an instance setter, and any other length a static setter.
				if (kind == ints[3]) {
					methodHandle = lookup.findGetter(owner, memberName, fieldType);
				} else if (kind == ints[4]) {
					methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
				} else if (kind == ints[5]) {
					methodHandle = lookup.findSetter(owner, memberName, fieldType);
				} else {
					methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
				}
			}
			// A ConstantCallSite never changes its target, so the handle found here stays bound to
			// the site's cell for the life of the class.
			return new ConstantCallSite(methodHandle);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Fills all 40 entries of ints from constant expressions. Entries 1 to 3 are the lengths of
	 * one, two and three spaces, so 1, 2 and 3; the other entries mix XOR and arithmetic.
	 */
	private static void initInts() {
		ints = new int[40];
		// -" ".length() is -1, so XOR with it flips every bit of the left part of the right
		// operand.
		ints[0] = (0x67 ^ 0xF ^ (0x34 ^ 0x53)) & (0x90 ^ 0xBA ^ (0x85 ^ 0xA0) ^ -" ".length());
		ints[1] = " ".length();
		ints[2] = "  ".length();
		ints[3] = "   ".length();
		// Here + and - bind tighter than ^, so this value is the XOR of two sums; the same holds
		// for the other mixed lines below.
		ints[4] = 59 + 6 - 46 + 160 ^ 36 + 39 - -7 + 101;
		ints[5] = 0x36 ^ 0x33;
		ints[6] = 0x9E ^ 0xB2 ^ (0x2E ^ 0x20);
		ints[7] = 0x2C ^ 0x38;
		ints[8] = 0x6D ^ 0x6B;
		ints[9] = 0x2F ^ 0x35;
		ints[10] = 0x73 ^ 0x7B ^ (0xA4 ^ 0xAB);
		ints[11] = 0x7F ^ 0x68;
		ints[12] = 0x1B ^ 0x13;
		ints[13] = 0x27 ^ 0x28;
		ints[14] = 0xCC ^ 0xC5;
		ints[15] = 0x46 ^ 0x12 ^ (0x5A ^ 0x5);
		ints[16] = 0xD ^ 0x7;
		ints[17] = 0xA6 ^ 0xC4 ^ (0xDA ^ 0xB5);
		ints[18] = 0x7A ^ 0x76;
		ints[19] = 0x11 ^ 0x3;
		ints[20] = 117 + 29 - 76 + 72 ^ 29 + 120 - 59 + 62;
		ints[21] = 0x38 ^ 0x36;
		ints[22] = 0xB5 ^ 0xBF ^ (0x8 ^ 0x1B);
		ints[23] = 0xA3 ^ 0xB3;
		ints[24] = 0x44 ^ 0x55;
		ints[25] = 0x78 ^ 0x4B ^ (0x52 ^ 0x72);
		ints[26] = 0xAE ^ 0x8E;
		ints[27] = 0x5E ^ 0x2D ^ (0x54 ^ 0x32);
		ints[28] = 0xA ^ 0x16;
		ints[29] = 0xDE ^ 0x89 ^ (0x2F ^ 0x60);
		ints[30] = 0xA6 ^ 0x87;
		ints[31] = 0xB1 ^ 0x95 ^ (0x31 ^ 0xE);
		ints[32] = 0x46 ^ 0x5B;
		ints[33] = 0x1B ^ 0x5;
		ints[34] = 0x59 ^ 0x4B ^ (0x25 ^ 0x28);
		ints[35] = 0x13 ^ 0x30;
		ints[36] = 196 + 206 - 285 + 111 ^ 32 + 117 - 22 + 65;
		ints[37] = 169 + 98 - 102 + 22 ^ 74 + 52 - 44 + 76;
		ints[38] = 0x12 ^ 0x34;
		ints[39] = 0x30 ^ 0x17;
	}
	
	/**
	 * Base64-decodes the text, reads it as UTF-8, and then XORs each char with the key char at the
	 * same position modulo the key length. keyIndex and i start at the same ints[0] and advance
	 * together, so they stay equal: with a three-char key, char 4 uses key char 1. Empty decoded
	 * text gives an empty result. Malformed Base64 throws IllegalArgumentException, which is not
	 * caught here.
	 */
	private static String decodeXor(String string, String key) {
		// Bytes that are not valid UTF-8 become replacement chars, so the XOR works on those chars
		// rather than on the raw bytes.
		string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder stringBuilder = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = ints[0];
		char[] chars = string.toCharArray();
		int length = chars.length;
		int i = ints[0];
		while (i < length) {
			char c = chars[i];
			// Both operands are chars, so the XOR fits in 16 bits and the cast back to char loses
			// nothing.
			stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			++keyIndex;
			++i;
		}
		return String.valueOf(stringBuilder);
	}
	
	/**
	 * Every wrapper below follows the same pattern: read the cell, link once through
	 * Linkage.create if the cell is empty, store either the site or the LinkageError, then call
	 * the target with invokeExact. This one uses cell 0 with type (BukkitCore,
	 * UUID)BukkitAPIPlayer.
	 */
	private static BukkitAPIPlayer getApiPlayer(BukkitCore bukkitCore, UUID uuid) {
		Linkage linkage;
		// Two threads can both see null and both link. Linkage.store keeps whichever result lands
		// first, and both threads use it.
		linkage = Linkage.cells.get(0);
		if (linkage == null) {
			try {
				linkage = Linkage.store(0, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
			} catch (LinkageError linkageError) {
				// A failed link is stored as well, so later logins rethrow the same error instead
				// of linking again.
				linkage = Linkage.store(0, null, linkageError);
			}
		}
		try {
			// invokeExact requires the call's static type to match the target exactly. The cast
			// and the argument types make that type (BukkitCore, UUID)BukkitAPIPlayer, which
			// Linkage.create has already checked against the target.
			return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitCore, uuid);
		} catch (Throwable throwable) {
			// rethrow lets any Throwable from the target, checked or unchecked, leave this method
			// unchanged.
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Finds a static method of this class with the type from bootstrapType, which is bootstrap's
	 * signature, and caches the handle in cell 1. Unlike the other cells, this one holds a
	 * MethodHandle rather than a CallSite. Every wrapper calls this while linking, so a failure
	 * here is cached and makes every link fail.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linkage;
		linkage = Linkage.cells.get(1);
		if (linkage == null) {
			try {
				linkage = Linkage.store(1,
						MethodHandles.lookup().findStatic(PlayerLoginEventHandler.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException reflectiveOperationException) {
				linkage = Linkage.store(1, null,
						Linkage.toLinkageError(reflectiveOperationException));
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(1, null, linkageError);
			}
		}
		return (MethodHandle) linkage.get();
	}
	
	/**
	 * Matches bootstrap's parameters (lookup, site name, requested type) and its CallSite result.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}
	
	/**
	 * Requested type for cell 0; Linkage.create compares the linked target's type against it.
	 */
	private static MethodType siteType1() {
		Class<?>[] parameters = {BukkitCore.class, UUID.class};
		return MethodType.methodType(BukkitAPIPlayer.class, parameters);
	}
	
	/**
	 * Cell 2, type (CloudBasedCore)BukkitCore. Cell 50 shares this type through siteType2 but
	 * links separately.
	 */
	private static BukkitCore toBukkitCore(CloudBasedCore cloudBasedCore) {
		Linkage linkage;
		linkage = Linkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = Linkage.store(2, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(2, null, linkageError);
			}
		}
		try {
			return (BukkitCore) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType2() {
		Class<?>[] parameters = {CloudBasedCore.class};
		return MethodType.methodType(BukkitCore.class, parameters);
	}
	
	/**
	 * Cell 3 takes no arguments and its target returns the CloudBasedCore; cell 51 uses the same
	 * type.
	 */
	private static CloudBasedCore getCloudCore() {
		Linkage linkage;
		linkage = Linkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = Linkage.store(3, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(3, null, linkageError);
			}
		}
		try {
			return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType3() {
		Class<?>[] parameters = {};
		return MethodType.methodType(CloudBasedCore.class, parameters);
	}
	
	/**
	 * Cell 4, type (Player)UUID; its result is the key for the lookup in getApiPlayer.
	 */
	private static UUID getPlayerUuid(Player player) {
		Linkage linkage;
		linkage = Linkage.cells.get(4);
		if (linkage == null) {
			try {
				linkage = Linkage.store(4, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(4, null, linkageError);
			}
		}
		try {
			return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(player);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType4() {
		Class<?>[] parameters = {Player.class};
		return MethodType.methodType(UUID.class, parameters);
	}
	
	/**
	 * Cell 5, type (PlayerLoginEvent)Player; it supplies the player whose UUID is looked up.
	 */
	private static Player getEventPlayer(PlayerLoginEvent playerLoginEvent) {
		Linkage linkage;
		linkage = Linkage.cells.get(5);
		if (linkage == null) {
			try {
				linkage = Linkage.store(5, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(5, null, linkageError);
			}
		}
		try {
			return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(playerLoginEvent);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType5() {
		Class<?>[] parameters = {PlayerLoginEvent.class};
		return MethodType.methodType(Player.class, parameters);
	}
	
	/**
	 * Cell 6 has a void result. invokeExact is called as a statement, which gives the call the
	 * void return type the site expects.
	 */
	private static void bindPlayer(BukkitAPIPlayer bukkitAPIPlayer, Player player) {
		Linkage linkage;
		linkage = Linkage.cells.get(6);
		if (linkage == null) {
			try {
				linkage = Linkage.store(6, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(6, null, linkageError);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer, player);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType6() {
		Class<?>[] parameters = {BukkitAPIPlayer.class, Player.class};
		return MethodType.methodType(void.class, parameters);
	}
	
	/**
	 * Cell 7 reuses siteType5, the same type as cell 5, and returns the player passed to
	 * bindPlayer.
	 */
	private static Player getLoginPlayer(PlayerLoginEvent playerLoginEvent) {
		Linkage linkage;
		linkage = Linkage.cells.get(7);
		if (linkage == null) {
			try {
				linkage = Linkage.store(7, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(7, null, linkageError);
			}
		}
		try {
			return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(playerLoginEvent);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 8, type (RedisPlayer)DocumentCommon.
	 */
	private static DocumentCommon getPlayerDocument(RedisPlayer redisPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(8);
		if (linkage == null) {
			try {
				linkage = Linkage.store(8, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(8, null, linkageError);
			}
		}
		try {
			return (DocumentCommon) ((CallSite) linkage.get()).getTarget().invokeExact(redisPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType7() {
		Class<?>[] parameters = {RedisPlayer.class};
		return MethodType.methodType(DocumentCommon.class, parameters);
	}
	
	/**
	 * Cell 9, type (APIPlayer)RedisPlayer.
	 */
	private static RedisPlayer getRedisPlayer(APIPlayer apiPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(9);
		if (linkage == null) {
			try {
				linkage = Linkage.store(9, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(9, null, linkageError);
			}
		}
		try {
			return (RedisPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType8() {
		Class<?>[] parameters = {APIPlayer.class};
		return MethodType.methodType(RedisPlayer.class, parameters);
	}
	
	/**
	 * Cell 10 is one of seven cells typed by siteType9 (10, 13, 16, 19, 22, 28 and 33), one for
	 * each place where handleEvent converts the player.
	 */
	private static APIPlayer asApiPlayer(BukkitAPIPlayer bukkitAPIPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(10);
		if (linkage == null) {
			try {
				linkage = Linkage.store(10, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(10, null, linkageError);
			}
		}
		try {
			return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * (BukkitAPIPlayer)APIPlayer, shared by all seven conversion cells.
	 */
	private static MethodType siteType9() {
		Class<?>[] parameters = {BukkitAPIPlayer.class};
		return MethodType.methodType(APIPlayer.class, parameters);
	}
	
	/**
	 * Cell 11, type (RedisPunishmentPlayer)DocumentCommon.
	 */
	private static DocumentCommon getPunishmentDocument(RedisPunishmentPlayer redisPunishmentPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(11);
		if (linkage == null) {
			try {
				linkage = Linkage.store(11, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(11, null, linkageError);
			}
		}
		try {
			return (DocumentCommon) ((CallSite) linkage.get()).getTarget().invokeExact(redisPunishmentPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType10() {
		Class<?>[] parameters = {RedisPunishmentPlayer.class};
		return MethodType.methodType(DocumentCommon.class, parameters);
	}
	
	/**
	 * Cell 12, type (APIPlayer)RedisPunishmentPlayer; its result feeds getPunishmentDocument.
	 */
	private static RedisPunishmentPlayer getPunishmentPlayer(APIPlayer apiPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(12);
		if (linkage == null) {
			try {
				linkage = Linkage.store(12, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(12, null, linkageError);
			}
		}
		try {
			return (RedisPunishmentPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType11() {
		Class<?>[] parameters = {APIPlayer.class};
		return MethodType.methodType(RedisPunishmentPlayer.class, parameters);
	}
	
	/**
	 * Cell 13 converts the player for the punishment lookup.
	 */
	private static APIPlayer asApiPlayer2(BukkitAPIPlayer bukkitAPIPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(13);
		if (linkage == null) {
			try {
				linkage = Linkage.store(13, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(13, null, linkageError);
			}
		}
		try {
			return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 14, type (RedisStatistics)DocumentCommon.
	 */
	private static DocumentCommon getStatisticsDocument(RedisStatistics redisStatistics) {
		Linkage linkage;
		linkage = Linkage.cells.get(14);
		if (linkage == null) {
			try {
				linkage = Linkage.store(14, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(14, null, linkageError);
			}
		}
		try {
			return (DocumentCommon) ((CallSite) linkage.get()).getTarget().invokeExact(redisStatistics);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType12() {
		Class<?>[] parameters = {RedisStatistics.class};
		return MethodType.methodType(DocumentCommon.class, parameters);
	}
	
	/**
	 * Cell 15, type (APIPlayer)RedisStatistics.
	 */
	private static RedisStatistics getStatistics(APIPlayer apiPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(15);
		if (linkage == null) {
			try {
				linkage = Linkage.store(15, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(15, null, linkageError);
			}
		}
		try {
			return (RedisStatistics) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType13() {
		Class<?>[] parameters = {APIPlayer.class};
		return MethodType.methodType(RedisStatistics.class, parameters);
	}
	
	/**
	 * Cell 16 converts the player for the statistics lookup.
	 */
	private static APIPlayer asApiPlayer3(BukkitAPIPlayer bukkitAPIPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(16);
		if (linkage == null) {
			try {
				linkage = Linkage.store(16, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(16, null, linkageError);
			}
		}
		try {
			return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 17, type (RedisFriends)DocumentCommon.
	 */
	private static DocumentCommon getFriendsDocument(RedisFriends redisFriends) {
		Linkage linkage;
		linkage = Linkage.cells.get(17);
		if (linkage == null) {
			try {
				linkage = Linkage.store(17, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(17, null, linkageError);
			}
		}
		try {
			return (DocumentCommon) ((CallSite) linkage.get()).getTarget().invokeExact(redisFriends);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType14() {
		Class<?>[] parameters = {RedisFriends.class};
		return MethodType.methodType(DocumentCommon.class, parameters);
	}
	
	/**
	 * Cell 18, type (APIPlayer)RedisFriends.
	 */
	private static RedisFriends getFriends(APIPlayer apiPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(18);
		if (linkage == null) {
			try {
				linkage = Linkage.store(18, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(18, null, linkageError);
			}
		}
		try {
			return (RedisFriends) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType15() {
		Class<?>[] parameters = {APIPlayer.class};
		return MethodType.methodType(RedisFriends.class, parameters);
	}
	
	/**
	 * Cell 19 converts the player for the friends lookup.
	 */
	private static APIPlayer asApiPlayer4(BukkitAPIPlayer bukkitAPIPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(19);
		if (linkage == null) {
			try {
				linkage = Linkage.store(19, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(19, null, linkageError);
			}
		}
		try {
			return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 20, type (RedisSavedInventory)DocumentCommon.
	 */
	private static DocumentCommon getSavedInventoryDocument(RedisSavedInventory redisSavedInventory) {
		Linkage linkage;
		linkage = Linkage.cells.get(20);
		if (linkage == null) {
			try {
				linkage = Linkage.store(20, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(20, null, linkageError);
			}
		}
		try {
			return (DocumentCommon) ((CallSite) linkage.get()).getTarget().invokeExact(redisSavedInventory);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType16() {
		Class<?>[] parameters = {RedisSavedInventory.class};
		return MethodType.methodType(DocumentCommon.class, parameters);
	}
	
	/**
	 * Cell 21, type (APIPlayer)RedisSavedInventory.
	 */
	private static RedisSavedInventory getSavedInventory(APIPlayer apiPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(21);
		if (linkage == null) {
			try {
				linkage = Linkage.store(21, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(21, null, linkageError);
			}
		}
		try {
			return (RedisSavedInventory) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType17() {
		Class<?>[] parameters = {APIPlayer.class};
		return MethodType.methodType(RedisSavedInventory.class, parameters);
	}
	
	/**
	 * Cell 22 converts the player for the saved inventory lookup.
	 */
	private static APIPlayer asApiPlayer5(BukkitAPIPlayer bukkitAPIPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(22);
		if (linkage == null) {
			try {
				linkage = Linkage.store(22, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(22, null, linkageError);
			}
		}
		try {
			return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 23. The (boolean) cast gives invokeExact a primitive boolean result that matches
	 * siteType18 exactly; a Boolean cast would fail with WrongMethodTypeException.
	 */
	private static boolean hasClan(BukkitAPIPlayer bukkitAPIPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(23);
		if (linkage == null) {
			try {
				linkage = Linkage.store(23, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(23, null, linkageError);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType18() {
		Class<?>[] parameters = {BukkitAPIPlayer.class};
		return MethodType.methodType(boolean.class, parameters);
	}
	
	/**
	 * Cell 24, type (ClanModule, int)boolean; the clan id is passed as a primitive int to match
	 * the site.
	 */
	private static boolean isClanMember(ClanModule clanModule, int clanId) {
		Linkage linkage;
		linkage = Linkage.cells.get(24);
		if (linkage == null) {
			try {
				linkage = Linkage.store(24, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(24, null, linkageError);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(clanModule, clanId);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType19() {
		Class<?>[] parameters = {ClanModule.class, int.class};
		return MethodType.methodType(boolean.class, parameters);
	}
	
	/**
	 * Cell 25, type ()ClanModule; cells 30 and 35 share siteType20 and link separately.
	 */
	private static ClanModule getClanModule() {
		Linkage linkage;
		linkage = Linkage.cells.get(25);
		if (linkage == null) {
			try {
				linkage = Linkage.store(25, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(25, null, linkageError);
			}
		}
		try {
			return (ClanModule) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType20() {
		Class<?>[] parameters = {};
		return MethodType.methodType(ClanModule.class, parameters);
	}
	
	/**
	 * Cell 26, type (DatabasePlayer)int; the (int) cast keeps the result primitive.
	 */
	private static int getClanId(DatabasePlayer databasePlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(26);
		if (linkage == null) {
			try {
				linkage = Linkage.store(26, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(26, null, linkageError);
			}
		}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(databasePlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType21() {
		Class<?>[] parameters = {DatabasePlayer.class};
		return MethodType.methodType(int.class, parameters);
	}
	
	/**
	 * Cell 27, type (APIPlayer)DatabasePlayer; it supplies the record whose clan id is checked.
	 */
	private static DatabasePlayer getDatabasePlayer(APIPlayer apiPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(27);
		if (linkage == null) {
			try {
				linkage = Linkage.store(27, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType22()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(27, null, linkageError);
			}
		}
		try {
			return (DatabasePlayer) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType22() {
		Class<?>[] parameters = {APIPlayer.class};
		return MethodType.methodType(DatabasePlayer.class, parameters);
	}
	
	/**
	 * Cell 28 converts the player for the membership check.
	 */
	private static APIPlayer asApiPlayer6(BukkitAPIPlayer bukkitAPIPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(28);
		if (linkage == null) {
			try {
				linkage = Linkage.store(28, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(28, null, linkageError);
			}
		}
		try {
			return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 29, type (ClanModule, int)RedisClan; it runs only inside the clan branch.
	 */
	private static RedisClan getRedisClan(ClanModule clanModule, int clanId) {
		Linkage linkage;
		linkage = Linkage.cells.get(29);
		if (linkage == null) {
			try {
				linkage = Linkage.store(29, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType23()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(29, null, linkageError);
			}
		}
		try {
			return (RedisClan) ((CallSite) linkage.get()).getTarget().invokeExact(clanModule, clanId);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType23() {
		Class<?>[] parameters = {ClanModule.class, int.class};
		return MethodType.methodType(RedisClan.class, parameters);
	}
	
	/**
	 * Cell 30, the ClanModule used for the RedisClan lookup.
	 */
	private static ClanModule getClanModule2() {
		Linkage linkage;
		linkage = Linkage.cells.get(30);
		if (linkage == null) {
			try {
				linkage = Linkage.store(30, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(30, null, linkageError);
			}
		}
		try {
			return (ClanModule) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 31 shares siteType21 with cell 26 and reads the clan id a second time.
	 */
	private static int getClanId2(DatabasePlayer databasePlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(31);
		if (linkage == null) {
			try {
				linkage = Linkage.store(31, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(31, null, linkageError);
			}
		}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(databasePlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 32 shares siteType22 with cell 27.
	 */
	private static DatabasePlayer getDatabasePlayer2(APIPlayer apiPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(32);
		if (linkage == null) {
			try {
				linkage = Linkage.store(32, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType22()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(32, null, linkageError);
			}
		}
		try {
			return (DatabasePlayer) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 33 converts the player for the RedisClan lookup.
	 */
	private static APIPlayer asApiPlayer7(BukkitAPIPlayer bukkitAPIPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(33);
		if (linkage == null) {
			try {
				linkage = Linkage.store(33, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(33, null, linkageError);
			}
		}
		try {
			return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 34, type (ClanModule, int)Clan; the id comes from the RedisClan rather than the player
	 * record.
	 */
	private static Clan getClan(ClanModule clanModule, int clanId) {
		Linkage linkage;
		linkage = Linkage.cells.get(34);
		if (linkage == null) {
			try {
				linkage = Linkage.store(34, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType24()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(34, null, linkageError);
			}
		}
		try {
			return (Clan) ((CallSite) linkage.get()).getTarget().invokeExact(clanModule, clanId);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType24() {
		Class<?>[] parameters = {ClanModule.class, int.class};
		return MethodType.methodType(Clan.class, parameters);
	}
	
	/**
	 * Cell 35, the ClanModule used for loading the Clan.
	 */
	private static ClanModule getClanModule3() {
		Linkage linkage;
		linkage = Linkage.cells.get(35);
		if (linkage == null) {
			try {
				linkage = Linkage.store(35, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(35, null, linkageError);
			}
		}
		try {
			return (ClanModule) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 36, type (RedisClan)int.
	 */
	private static int getRedisClanId(RedisClan redisClan) {
		Linkage linkage;
		linkage = Linkage.cells.get(36);
		if (linkage == null) {
			try {
				linkage = Linkage.store(36, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType25()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(36, null, linkageError);
			}
		}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(redisClan);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType25() {
		Class<?>[] parameters = {RedisClan.class};
		return MethodType.methodType(int.class, parameters);
	}
	
	/**
	 * Cell 37 has a void result and receives the Clan loaded in the branch.
	 */
	private static void updateClan(Clan clan) {
		Linkage linkage;
		linkage = Linkage.cells.get(37);
		if (linkage == null) {
			try {
				linkage = Linkage.store(37, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType26()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(37, null, linkageError);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(clan);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType26() {
		Class<?>[] parameters = {Clan.class};
		return MethodType.methodType(void.class, parameters);
	}
	
	/**
	 * Cell 38, type (BukkitAPIPlayer, int)void.
	 */
	private static void setClanId(BukkitAPIPlayer bukkitAPIPlayer, int clanId) {
		Linkage linkage;
		linkage = Linkage.cells.get(38);
		if (linkage == null) {
			try {
				linkage = Linkage.store(38, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType27()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(38, null, linkageError);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer, clanId);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType27() {
		Class<?>[] parameters = {BukkitAPIPlayer.class, int.class};
		return MethodType.methodType(void.class, parameters);
	}
	
	/**
	 * Cell 39, type (BukkitAPIPlayer)int; handleEvent evaluates it before setClanId.
	 */
	private static int getPlayerClanId(BukkitAPIPlayer bukkitAPIPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(39);
		if (linkage == null) {
			try {
				linkage = Linkage.store(39, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType28()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(39, null, linkageError);
			}
		}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType28() {
		Class<?>[] parameters = {BukkitAPIPlayer.class};
		return MethodType.methodType(int.class, parameters);
	}
	
	/**
	 * Cell 40, type (HashMap, Object)Object; the raw HashMap parameter accepts any map the target
	 * returns.
	 */
	private static Object mapGet(HashMap hashMap, Object key) {
		Linkage linkage;
		linkage = Linkage.cells.get(40);
		if (linkage == null) {
			try {
				linkage = Linkage.store(40, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType29()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(40, null, linkageError);
			}
		}
		try {
			return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(hashMap, key);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Shared by cells 40, 42, 44 and 46.
	 */
	private static MethodType siteType29() {
		Class<?>[] parameters = {HashMap.class, Object.class};
		return MethodType.methodType(Object.class, parameters);
	}
	
	/**
	 * Cell 41, type (BukkitAPIPlayer)HashMap; cells 43, 45 and 47 share siteType30 and fetch the
	 * map again for each lookup.
	 */
	private static HashMap getPlayerData(BukkitAPIPlayer bukkitAPIPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(41);
		if (linkage == null) {
			try {
				linkage = Linkage.store(41, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType30()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(41, null, linkageError);
			}
		}
		try {
			return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType30() {
		Class<?>[] parameters = {BukkitAPIPlayer.class};
		return MethodType.methodType(HashMap.class, parameters);
	}
	
	/**
	 * Cell 42 performs the lookup with key strings[ints[1]].
	 */
	private static Object mapGet2(HashMap hashMap, Object key) {
		Linkage linkage;
		linkage = Linkage.cells.get(42);
		if (linkage == null) {
			try {
				linkage = Linkage.store(42, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType29()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(42, null, linkageError);
			}
		}
		try {
			return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(hashMap, key);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 43 fetches the map for the second lookup.
	 */
	private static HashMap getPlayerData2(BukkitAPIPlayer bukkitAPIPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(43);
		if (linkage == null) {
			try {
				linkage = Linkage.store(43, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType30()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(43, null, linkageError);
			}
		}
		try {
			return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 44 performs the lookup with key strings[ints[2]].
	 */
	private static Object mapGet3(HashMap hashMap, Object key) {
		Linkage linkage;
		linkage = Linkage.cells.get(44);
		if (linkage == null) {
			try {
				linkage = Linkage.store(44, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType29()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(44, null, linkageError);
			}
		}
		try {
			return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(hashMap, key);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 45 fetches the map for the third lookup.
	 */
	private static HashMap getPlayerData3(BukkitAPIPlayer bukkitAPIPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(45);
		if (linkage == null) {
			try {
				linkage = Linkage.store(45, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType30()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(45, null, linkageError);
			}
		}
		try {
			return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 46 performs the lookup with key strings[ints[3]].
	 */
	private static Object mapGet4(HashMap hashMap, Object key) {
		Linkage linkage;
		linkage = Linkage.cells.get(46);
		if (linkage == null) {
			try {
				linkage = Linkage.store(46, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType29()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(46, null, linkageError);
			}
		}
		try {
			return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(hashMap, key);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 47 fetches the map for the fourth lookup.
	 */
	private static HashMap getPlayerData4(BukkitAPIPlayer bukkitAPIPlayer) {
		Linkage linkage;
		linkage = Linkage.cells.get(47);
		if (linkage == null) {
			try {
				linkage = Linkage.store(47, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType30()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(47, null, linkageError);
			}
		}
		try {
			return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 48, type (ListenerProvider, Runnabled)void. Because generics are erased, the raw
	 * Runnabled class in siteType31 matches the parameterized parameter.
	 */
	private static void scheduleTask(ListenerProvider listenerProvider, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnabled) {
		Linkage linkage;
		linkage = Linkage.cells.get(48);
		if (linkage == null) {
			try {
				linkage = Linkage.store(48, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType31()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(48, null, linkageError);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(listenerProvider, runnabled);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType31() {
		Class<?>[] parameters = {ListenerProvider.class, Runnabled.class};
		return MethodType.methodType(void.class, parameters);
	}
	
	/**
	 * Cell 49, type (BukkitCore)ListenerProvider.
	 */
	private static ListenerProvider getListenerProvider(BukkitCore bukkitCore) {
		Linkage linkage;
		linkage = Linkage.cells.get(49);
		if (linkage == null) {
			try {
				linkage = Linkage.store(49, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType32()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(49, null, linkageError);
			}
		}
		try {
			return (ListenerProvider) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitCore);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType32() {
		Class<?>[] parameters = {BukkitCore.class};
		return MethodType.methodType(ListenerProvider.class, parameters);
	}
	
	/**
	 * Cell 50 repeats the core conversion of cell 2 for the scheduling step.
	 */
	private static BukkitCore toBukkitCore2(CloudBasedCore cloudBasedCore) {
		Linkage linkage;
		linkage = Linkage.cells.get(50);
		if (linkage == null) {
			try {
				linkage = Linkage.store(50, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(50, null, linkageError);
			}
		}
		try {
			return (BukkitCore) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 51 repeats the core fetch of cell 3.
	 */
	private static CloudBasedCore getCloudCore2() {
		Linkage linkage;
		linkage = Linkage.cells.get(51);
		if (linkage == null) {
			try {
				linkage = Linkage.store(51, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(51, null, linkageError);
			}
		}
		try {
			return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	/**
	 * Cell 52 is called from inside the lambda, so it links the first time the provider runs the
	 * lambda rather than during handleEvent.
	 */
	private static void handleLogin(BukkitHandler bukkitHandler, BukkitAPIPlayer bukkitAPIPlayer,
			PlayerLoginEvent playerLoginEvent) {
		Linkage linkage;
		linkage = Linkage.cells.get(52);
		if (linkage == null) {
			try {
				linkage = Linkage.store(52, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType33()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(52, null, linkageError);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(bukkitHandler, bukkitAPIPlayer, playerLoginEvent);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType33() {
		Class<?>[] parameters = {BukkitHandler.class, BukkitAPIPlayer.class, PlayerLoginEvent.class};
		return MethodType.methodType(void.class, parameters);
	}
	
	/**
	 * Cell 53; the target receives this handler as its first argument and the event as its second.
	 */
	private static void invokeHandleEvent(PlayerLoginEventHandler playerLoginEventHandler,
			PlayerLoginEvent playerLoginEvent) {
		Linkage linkage;
		linkage = Linkage.cells.get(53);
		if (linkage == null) {
			try {
				linkage = Linkage.store(53, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType34()), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.store(53, null, linkageError);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(playerLoginEventHandler, playerLoginEvent);
		} catch (Throwable throwable) {
			throw Linkage.rethrow(throwable);
		}
	}
	
	private static MethodType siteType34() {
		Class<?>[] parameters = {PlayerLoginEventHandler.class, PlayerLoginEvent.class};
		return MethodType.methodType(void.class, parameters);
	}
	
	// Lazily linked call sites, one cell per site; a linkage failure is cached and rethrown on every use.
	private static final class Linkage {
		/**
		 * 54 cells with indexes 0 to 53, one per wrapper; cell 1 holds the bootstrap handle. An
		 * index outside this range throws IndexOutOfBoundsException.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(54);
		/**
		 * A CallSite, or a MethodHandle for cell 1; null when error is set.
		 */
		final Object value;
		final LinkageError error;
		
		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		
		/**
		 * compareAndSet only replaces null, so the first Linkage stored for a cell wins. The
		 * re-read returns that winner even when this call lost, which keeps all threads on one
		 * value.
		 */
		static Linkage store(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}
		
		/**
		 * Throws the cached LinkageError on every call, so a site that failed to link fails each
		 * later use the same way.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}
		
		/**
		 * Invokes the bootstrap handle with (lookup, name, type) and checks the result. A result
		 * that is not a CallSite gives ClassCastException, and a target whose type differs from
		 * objectArray[2] gives WrongMethodTypeException. Errors pass through unchanged; any other
		 * Throwable, including those two, is wrapped in BootstrapMethodError, a LinkageError the
		 * caller can cache.
		 */
		static Object create(MethodHandle methodHandle, Object ... objectArray) {
			try {
				Object object = methodHandle.invokeWithArguments(objectArray);
				if (!(object instanceof CallSite)) {
					throw new ClassCastException();
				}
				// objectArray[2] is the requested MethodType, and equals compares the return and
				// parameter types exactly, so a target returning Object where the site expects
				// BukkitAPIPlayer fails.
				if (!((CallSite) object).getTarget().type().equals(objectArray[2])) {
					throw new WrongMethodTypeException();
				}
				return object;
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}
		
		static Object constant(MethodHandle methodHandle, Object ... objectArray) {
			try {
				if (methodHandle.type().parameterCount() < 2
						|| methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}
		
		/**
		 * Maps a reflective failure to a LinkageError. A cause that is already a LinkageError is
		 * returned as is; otherwise IllegalAccessException gives IllegalAccessError,
		 * NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException gives
		 * NoSuchFieldError, and anything else gives IncompatibleClassChangeError.
		 */
		static LinkageError toLinkageError(ReflectiveOperationException reflectiveOperationException) {
			if (reflectiveOperationException.getCause() instanceof LinkageError) {
				return (LinkageError) reflectiveOperationException.getCause();
			}
			LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
			if (reflectiveOperationException instanceof IllegalAccessException) {
				linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
			}
			if (reflectiveOperationException instanceof NoSuchMethodException) {
				linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
			}
			if (reflectiveOperationException instanceof NoSuchFieldException) {
				linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
			}
			// The new error's cause is the original cause, or the exception itself when it has no
			// cause.
			linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException
					: reflectiveOperationException.getCause());
			return linkageError;
		}
		
		/**
		 * Throws the given Throwable as unchecked: at the call sites T is inferred as
		 * RuntimeException, so checked exceptions need no throws clause. The declared return type
		 * only lets callers write throw, which marks the branch as ending; the method never
		 * returns.
		 */
		static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}
	
}
