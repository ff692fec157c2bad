/*
 * Represents a spawn point that is read from a BSON Document. Its public methods read and write
 * the point's command, display name, name and location. It shows a hologram above the point to one
 * player, and it handles a player's interaction by building two texts, turning each into a
 * DelayedActionTask, and checking a final text against the player. Almost every step, including
 * the public getters and setters, runs through a private static wrapper that links a call site
 * once through bootstrap and caches it in one of seventy CallSiteLinkage cells. bootstrap resolves
 * each site from bootstrapSpecs, which is copied out of strings, which initStrings fills at
 * indices taken from constants. The static initializer must therefore run initConstants,
 * initStrings and initBootstrapSpecs in that order before any wrapper is linked.
 */
package net.galrevik.games.mentopia.utils;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.angeschossen.lands.api.integration.LandsIntegration;
import me.angeschossen.lands.api.land.Land;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.gameapi.armorstand.Hologram;
import net.galrevik.gameapi.locations.utils.LocationCollection;
import net.galrevik.games.mentopia.LandPlayer;
import net.galrevik.games.mentopia.Mentopia;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;

import org.bson.Document;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Extends DocumentCommon over org.bson Document. createDocument supplies an empty Document, and
 * the two read methods fill this instance from one.
 */
public class SpawnArmorStand extends DocumentCommon<Document> {

    /**
     * Public instance state. The accessors below reach their values only through linked call sites
     * and never name these fields in Java code.
     */
    public String command, displayName, name;
    /**
     * Static collection of stands. getArmorStands returns whatever the cell 67 site yields and
     * does not read this field in Java code.
     */
    public static Collection<SpawnArmorStand> armorStands;
    /**
     * Location of the stand, exposed publicly alongside getLocation and setLocation, which use
     * cells 48 and 47.
     */
    public Location location;

    /**
     * Returns a new, empty Document on each call; nothing from this instance is written into it
     * here.
     */
    @Override
    public Document createDocument() {
        return new Document();
    }

    /**
     * Handles a player's interaction in four stages. First it guards on the player. Then it
     * creates a task from one text, creates and schedules a second task with a delay argument of
     * 20, and finally checks a text that depends on whether the player's Lands land is null.
     */
    public void interact(LandPlayer landPlayer) {
        // toApiPlayer (cell 5) converts the player, and isInvalidPlayer (cell 4) judges the
        // result. When it answers true, the method returns before any task is created.
        if(isInvalidPlayer(toApiPlayer(landPlayer))) return;
        // The text is built from the inside out. appendPrefixA adds strings[constants[5]] to a new
        // StringBuilder, appendValueA adds the getStandName value, appendSuffixA adds
        // strings[constants[6]], and buildA turns the builder into the String that
        // createMessageTask receives with the player.
        DelayedActionTask commandTask = createMessageTask(landPlayer, buildA(appendSuffixA(appendValueA(appendPrefixA(new StringBuilder(), strings[constants[5]]), getStandName(this)), strings[constants[6]])));
        // A true answer from isTaskInvalid ends the interaction, so the second task is only
        // created after the first one has passed this check.
        if(isTaskInvalid(commandTask)) return;
        // Uses the same inside-out chain as the first text, but through the B helpers (cells 15 to
        // 18), strings[constants[7]], strings[constants[8]] and the getStandLabel value (cell 19).
        DelayedActionTask delayedCommandTask = createDelayedMessageTask(landPlayer, buildB(appendSuffixB(appendValueB(appendPrefixB(new StringBuilder(), strings[constants[7]]), getStandLabel(this)), strings[constants[8]])));
        // Only this second task is handed to scheduleTask in this method. The first task is used
        // here only for the isTaskInvalid check.
        scheduleTask(delayedCommandTask, 20L);
        // getSpawnText (cell 20) supplies the text that is later passed to checkPlayerText. The
        // text is replaced only when it contains strings[constants[9]].
        String spawnText = getSpawnText(this);
        // containsText takes a CharSequence second argument, so the String from the table is
        // passed through that wider static type.
        if (containsText(spawnText, strings[constants[9]])) {
            // The Lands chain runs from the Mentopia value to the LandsIntegration, then to the
            // Lands player for this player's UUID, then to that player's Land. A null Land selects
            // the first branch.
            if (getLandOfPlayer(getLandsPlayerOf(getLandsIntegration(getMentopiaInstance()), getPlayerUuid(landPlayer))) == null) {
                // Without a land, element 0 of the split on strings[constants[10]] is kept, so the
                // split must return at least one element.
                spawnText = splitText(spawnText, strings[constants[10]])[0];
            } else {
                // With a land, element 1 of the split is kept, and the separator is
                // strings[constants[11]] rather than the one in the other branch. The split must
                // therefore yield at least two parts, or this line throws
                // ArrayIndexOutOfBoundsException.
                spawnText = splitLine(spawnText, strings[constants[11]])[1];
            }
        }
        // The boolean from checkPlayerText is discarded. The Bukkit Player comes from
        // getBukkitPlayer (cell 30), not from the toApiPlayer route used in the guard.
        checkPlayerText(getBukkitPlayer(landPlayer), spawnText);
    }

    /**
     * Overrides the base reader and delegates to readDocument (cell 31) with this instance and the
     * document.
     */
    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        // The value returned is the one the cell 31 site produces, typed as SpawnArmorStand by
        // that site's declared type.
        return readDocument(this, document);
    }

    /**
     * Fills this instance from a Document in a fixed order: three String values first, then the
     * location. It returns this so calls can be chained.
     */
    public SpawnArmorStand readFromDocument(Document document) {
        // Each read uses its own wrapper and cell (33, 35, 37) with a key taken from strings. Each
        // value is stored through its own store wrapper (cells 32, 34, 36).
        storeCommand(this, readStringFromDocument(document, strings[constants[12]]));
        storeDisplayName(this, readStringFromDocument2(document, strings[constants[13]]));
        storeName(this, readStringFromDocument3(document, strings[constants[14]]));
        // The location is looked up by a name built from strings[constants[15]] followed by the
        // getStandId value (cells 44, 43, 42). It is resolved against the LocationCollection that
        // the cell 40 site returns for the Mentopia value from cell 41.
        storeLocation(this, getLocationByName(getLocationCollection(getMentopiaForLocations()), buildC(appendValueC(appendPrefixC(new StringBuilder(), strings[constants[15]]), getStandId(this)))));
        return this;
    }

    /**
     * Shows one hologram above this stand to one player, with text adjusted by whether that
     * player's Lands land is null, and registers a Runnable on the hologram.
     */
    public void spawnHologram(LandPlayer landPlayer) {
        // readHologramText (cell 50) gives the starting text. If it lacks the marker checked
        // below, it is shown unchanged.
        String hologramText = readHologramText(this);
        // Replacement happens only when the text contains strings[constants[0]]. Cell 51 makes
        // this check, which is separate from the containsText cell used in interact.
        if (containsPlaceholder(hologramText, strings[constants[0]])) {
            // Uses the same Lands chain as interact, but through separate cells 52 to 56, so the
            // two methods link and cache their sites independently.
            if (getLandOfSpawnPlayer(getLandsPlayerOfCopy(getLandsIntegrationCopy(getMentopiaForLands()), getUuidOfPlayer(landPlayer))) == null) {
                // Without a land, strings[constants[1]] is replaced by strings[constants[2]]
                // through the cell 57 site.
                hologramText = replaceText(hologramText, strings[constants[1]], strings[constants[2]]);
            } else {
                // With a land, the pair strings[constants[3]] and strings[constants[4]] is used
                // through cell 58.
                hologramText = replaceTextAlt(hologramText, strings[constants[3]], strings[constants[4]]);
            }
        }
        // The stand location from cell 61 goes through cloneLocation (cell 60) and then
        // offsetLocation with x = 0, y = 2.15 and z = 0. The Hologram receives a one-element array
        // holding the adjusted text.
        Hologram h = new Hologram(offsetLocation(cloneLocation(getStandLocation(this)), 0, 2.15, 0), new String[]{hologramText});
        // The Player for showHologram comes from toApiPlayerCopy (cell 64) followed by
        // getPlayerOfApi (cell 63), unlike interact, which uses getBukkitPlayer.
        showHologram(h, getPlayerOfApi(toApiPlayerCopy(landPlayer)));
        // The lambda captures this stand and the player. onHologramClick (cell 66) runs only when
        // the Hologram invokes the Runnable, not during this call.
        setHologramAction(h, () -> onHologramClick(this, landPlayer));
    }

    /**
     * Delegates to readDisplayName, the cell 2 site.
     */
    public String getDisplayName() {
        return readDisplayName(this);
    }

    /**
     * Delegates to writeCommand, the cell 3 site of type (SpawnArmorStand, String) to void.
     */
    public void setCommand(String command) {
        writeCommand(this, command);
    }

    /**
     * Delegates to writeDisplayName, cell 46.
     */
    public void setDisplayName(String displayName) {
        writeDisplayName(this, displayName);
    }

    /**
     * Delegates to writeLocation, cell 47.
     */
    public void setLocation(Location location) {
        writeLocation(this, location);
    }

    /**
     * Delegates to readLocation, cell 48.
     */
    public Location getLocation() {
        return readLocation(this);
    }

    /**
     * Delegates to readCommand, cell 49.
     */
    public String getCommand() {
        return readCommand(this);
    }

    /**
     * Static. It returns the raw Collection from the cell 67 site as Collection<SpawnArmorStand>,
     * so the element type is not checked at this point.
     */
    public static Collection<SpawnArmorStand> getArmorStands() {
        return getAllArmorStands();
    }

    /**
     * Delegates to readName, cell 68.
     */
    public String getName() {
        return readName(this);
    }

    /**
     * Delegates to writeName, cell 69.
     */
    public void setName(String name) {
        writeName(this, name);
    }

    /**
     * Decrypts Base64 text with DES. The key string is UTF-8 encoded and hashed, the digest is cut
     * to its first 8 bytes, and the cipher runs in decrypt mode. Any exception, from the digest
     * lookup to bad padding, is printed and turned into a null result, so callers get null rather
     * than a throw.
     */
    private static String decryptDes(String text, String key) {
        try {
            // Arrays.copyOf truncates the digest to the 8 bytes a DES key uses. A digest shorter
            // than 8 bytes would be zero-padded, not rejected.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8),"DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE,secretKey);
            // Base64 decoding comes before decryption, and the plaintext bytes are read back as
            // UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same flow as decryptDes, except that the whole digest is the key and the
     * algorithm names come from the arguments given to getInstance and SecretKeySpec. Failures are
     * also printed and yield null.
     */
    private static String decryptCipher(String text, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the text to a UTF-8 string, then XORs each char with the key char at the same
     * position modulo the key length. For a 3-char key, text char 4 uses key char 1 (4 % 3).
     * Nothing is caught here, so malformed Base64, or an empty key with non-empty text (modulo by
     * zero), propagates to the caller.
     */
    private static String decryptXor(String text, String key) {
        // The decoded bytes become chars first, so the XOR below works on 16-bit chars, not raw
        // bytes.
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = 0;
        for (char c : text.toCharArray()) {
            // Each XOR result is cast back to char before it is appended, which keeps one output
            // char per input char.
            result.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
        }
        return String.valueOf(result);
    }

    // Each call site is linked once through the bootstrap method and cached in its own cell.
    private static void initArmorStands(Collection armorStands) {
        // Cell 0 holds the (Collection) to void site, which the static initializer runs once with
        // a new ArrayList. On a miss, the site is linked and stored through keep.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        // A null cell means the site is not linked yet. Two threads may both link it, but keep's
        // compareAndSet stores only the first result and returns it to both.
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", collectionVoidType()), null);
            } catch (LinkageError error) {
                // A LinkageError from linking is stored rather than thrown, so get() below
                // rethrows the same error on this and every later call without linking again.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        // invokeExact needs the call's static types to match the site type exactly. pass rethrows
        // whatever the target throws, without wrapping it.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(armorStands);
        } catch (Throwable throwable) {
            // pass never returns normally. The throw keyword only lets the compiler see that this
            // path ends.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 1 caches the MethodHandle of a static method in this class, found through this class's
     * own lookup using the (Lookup, String, MethodType) to CallSite type. Every other wrapper
     * calls this method before linking.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic matches on the exact type from bootstrapType, so that type has to
                // agree with the parameters and return type of bootstrap.
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(SpawnArmorStand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // A reflective failure is turned into a matching LinkageError by failure() and
                // cached, so every wrapper that later asks for the handle rethrows it.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        // get() throws the cached error if the lookup failed. Otherwise the stored value is cast
        // back to MethodHandle.
        return (MethodHandle) linked.get();
    }

    /**
     * The three parameter types are the ones linkSite passes in order: the lookup, the site name
     * and the expected MethodType.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * Type of the cell 0 site. linkSite rejects a site whose target type differs from this one.
     */
    private static MethodType collectionVoidType() {
        return MethodType.methodType(void.class, Collection.class);
    }

    /**
     * Cell 2 is a (SpawnArmorStand) to String site, used only by getDisplayName.
     */
    private static String readDisplayName(SpawnArmorStand armorStand) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            // The (String) cast in front of invokeExact is part of the call's signature: it sets
            // the expected return type to String, matching armorStandToStringType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(armorStand);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared by the one-argument stand-to-String wrappers in cells 2, 12, 19, 20, 45, 49, 50 and
     * 68.
     */
    private static MethodType armorStandToStringType() {
        return MethodType.methodType(String.class, SpawnArmorStand.class);
    }

    /**
     * Cell 3, the setCommand route. It has the same type as the store wrappers but its own cell,
     * so it links separately.
     */
    private static void writeCommand(SpawnArmorStand armorStand, String value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandStringVoidType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(armorStand, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared by cells 3, 32, 34, 36, 46 and 69.
     */
    private static MethodType armorStandStringVoidType() {
        return MethodType.methodType(void.class, SpawnArmorStand.class, String.class);
    }

    /**
     * Cell 4, the first guard in interact. The (boolean) cast fixes a primitive return, so a site
     * whose target returned Boolean would fail linkSite's type check.
     */
    private static boolean isInvalidPlayer(BukkitAPIPlayer player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerBooleanType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Type of the cell 4 site: one BukkitAPIPlayer parameter and a primitive boolean result.
     */
    private static MethodType bukkitPlayerBooleanType() {
        return MethodType.methodType(boolean.class, BukkitAPIPlayer.class);
    }

    /**
     * Cell 5 converts the game's LandPlayer into a BukkitAPIPlayer for the guard in interact.
     */
    private static BukkitAPIPlayer toApiPlayer(LandPlayer player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", landPlayerToBukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Also used by cell 64, the route spawnHologram uses to reach a Player.
     */
    private static MethodType landPlayerToBukkitPlayerType() {
        return MethodType.methodType(BukkitAPIPlayer.class, LandPlayer.class);
    }

    /**
     * Cell 6. Its boolean answer decides whether interact goes on to build the second task.
     */
    private static boolean isTaskInvalid(DelayedActionTask task) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", taskBooleanType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Type of the cell 6 site: one DelayedActionTask parameter and a boolean result.
     */
    private static MethodType taskBooleanType() {
        return MethodType.methodType(boolean.class, DelayedActionTask.class);
    }

    /**
     * Cell 7 creates the first task in interact from the player and the text built by buildA.
     */
    private static DelayedActionTask createMessageTask(LandPlayer player, String message) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", landPlayerStringToTaskType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (DelayedActionTask) ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared with cell 14, so both task-creating wrappers link against the same shape.
     */
    private static MethodType landPlayerStringToTaskType() {
        return MethodType.methodType(DelayedActionTask.class, LandPlayer.class, String.class);
    }

    /**
     * Cell 8, the last step of interact's first text chain. It turns the builder into a String.
     */
    private static String buildA(StringBuilder builder) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Used by cells 8, 15 and 42, the three builder-to-String steps.
     */
    private static MethodType builderToStringType() {
        return MethodType.methodType(String.class, StringBuilder.class);
    }

    /**
     * Cell 9, the third step of the first chain. It receives strings[constants[6]].
     */
    private static StringBuilder appendSuffixA(StringBuilder builder, String value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            // The wrapper returns whatever builder the site returns, and interact feeds it
            // straight into the next step.
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared by the eight builder-append wrappers in cells 9 to 11, 16 to 18, 43 and 44.
     */
    private static MethodType builderStringToBuilderType() {
        return MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class);
    }

    /**
     * Cell 10, the middle step of the first chain. It receives the getStandName value.
     */
    private static StringBuilder appendValueA(StringBuilder builder, String value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 11, the first step of the first chain. It receives the new StringBuilder and
     * strings[constants[5]].
     */
    private static StringBuilder appendPrefixA(StringBuilder builder, String value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 12 supplies the value placed in the middle of interact's first text.
     */
    private static String getStandName(SpawnArmorStand armorStand) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(armorStand);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 13, a (DelayedActionTask, long) to void site. interact passes 20L, and the long must
     * stay primitive for invokeExact to match taskLongVoidType.
     */
    private static void scheduleTask(DelayedActionTask task, long delay) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", taskLongVoidType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(task, delay);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Type of the cell 13 site: a task and a primitive long, with no result.
     */
    private static MethodType taskLongVoidType() {
        return MethodType.methodType(void.class, DelayedActionTask.class, long.class);
    }

    /**
     * Cell 14 creates the second, scheduled task in interact.
     */
    private static DelayedActionTask createDelayedMessageTask(LandPlayer player, String message) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", landPlayerStringToTaskType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (DelayedActionTask) ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 15, the last step of interact's second text chain.
     */
    private static String buildB(StringBuilder builder) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 16, the third step of the second chain. It receives strings[constants[8]].
     */
    private static StringBuilder appendSuffixB(StringBuilder builder, String value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 17, the middle step of the second chain. It receives the getStandLabel value.
     */
    private static StringBuilder appendValueB(StringBuilder builder, String value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 18, the first step of the second chain. It receives the new builder and
     * strings[constants[7]].
     */
    private static StringBuilder appendPrefixB(StringBuilder builder, String value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 19 supplies the middle value of interact's second text.
     */
    private static String getStandLabel(SpawnArmorStand armorStand) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(armorStand);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 20 supplies the text that interact may split and then passes to checkPlayerText.
     */
    private static String getSpawnText(SpawnArmorStand armorStand) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(armorStand);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 21. The second parameter is typed CharSequence, so the site type has to say
     * CharSequence as well.
     */
    private static boolean containsText(String text, CharSequence value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringCharSequenceBooleanType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared with cell 51, the matching check in spawnHologram.
     */
    private static MethodType stringCharSequenceBooleanType() {
        return MethodType.methodType(boolean.class, String.class, CharSequence.class);
    }

    /**
     * Cell 22. The parameter uses the fully qualified Lands LandPlayer type, because the simple
     * name LandPlayer in this file refers to the game's own class.
     */
    private static Land getLandOfPlayer(me.angeschossen.lands.api.player.LandPlayer landPlayer) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", landsPlayerToLandType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (Land) ((CallSite) linked.get()).getTarget().invokeExact(landPlayer);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Type of the cells 22 and 52 sites: a Lands player in, a Land out.
     */
    private static MethodType landsPlayerToLandType() {
        return MethodType.methodType(Land.class, me.angeschossen.lands.api.player.LandPlayer.class);
    }

    /**
     * Cell 23 takes an integration and a UUID and returns a Lands player, which interact passes on
     * to cell 22.
     */
    private static me.angeschossen.lands.api.player.LandPlayer getLandsPlayerOf(LandsIntegration integration, UUID uuid) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", landsUuidToLandPlayerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (me.angeschossen.lands.api.player.LandPlayer) ((CallSite) linked.get()).getTarget().invokeExact(integration, uuid);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared with cell 53.
     */
    private static MethodType landsUuidToLandPlayerType() {
        return MethodType.methodType(me.angeschossen.lands.api.player.LandPlayer.class, LandsIntegration.class, UUID.class);
    }

    /**
     * Cell 24 obtains the LandsIntegration from a Mentopia value.
     */
    private static LandsIntegration getLandsIntegration(Mentopia mentopia) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", mentopiaToLandsType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (LandsIntegration) ((CallSite) linked.get()).getTarget().invokeExact(mentopia);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared with cell 54.
     */
    private static MethodType mentopiaToLandsType() {
        return MethodType.methodType(LandsIntegration.class, Mentopia.class);
    }

    /**
     * Cell 25, a no-argument site invoked with invokeExact(). Its result is where interact's Lands
     * chain starts.
     */
    private static Mentopia getMentopiaInstance() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgMentopiaType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (Mentopia) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Used by cells 25, 41 and 55, the three no-argument Mentopia sites.
     */
    private static MethodType noArgMentopiaType() {
        return MethodType.methodType(Mentopia.class);
    }

    /**
     * Cell 26 supplies the UUID that interact hands to cell 23.
     */
    private static UUID getPlayerUuid(LandPlayer player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", landPlayerToUuidType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared with cell 56.
     */
    private static MethodType landPlayerToUuidType() {
        return MethodType.methodType(UUID.class, LandPlayer.class);
    }

    /**
     * Cell 27, the split used when the Land is null. interact keeps element 0 of its result.
     */
    private static String[] splitText(String text, String value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", twoStringsToStringArrayType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (String[]) ((CallSite) linked.get()).getTarget().invokeExact(text, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared with cell 28.
     */
    private static MethodType twoStringsToStringArrayType() {
        return MethodType.methodType(String[].class, String.class, String.class);
    }

    /**
     * Cell 28, the split used when a Land exists. interact keeps element 1 of its result.
     */
    private static String[] splitLine(String text, String value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", twoStringsToStringArrayType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (String[]) ((CallSite) linked.get()).getTarget().invokeExact(text, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 29, the final step of interact, which ignores its boolean result.
     */
    private static boolean checkPlayerText(Player player, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(29, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", playerStringBooleanType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player, text);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Type of the cell 29 site: a Player and a String in, a boolean out.
     */
    private static MethodType playerStringBooleanType() {
        return MethodType.methodType(boolean.class, Player.class, String.class);
    }

    /**
     * Cell 30 obtains the Player that interact passes to checkPlayerText.
     */
    private static Player getBukkitPlayer(LandPlayer player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(30, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", landPlayerToPlayerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(30, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Type of the cell 30 site: the game's LandPlayer in, a Player out.
     */
    private static MethodType landPlayerToPlayerType() {
        return MethodType.methodType(Player.class, LandPlayer.class);
    }

    /**
     * Cell 31, the target of readFromDocument_2.
     */
    private static SpawnArmorStand readDocument(SpawnArmorStand armorStand, Document document) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(31, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandDocumentToArmorStandType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(31, null, error);
            }
        }
        try {
            return (SpawnArmorStand) ((CallSite) linked.get()).getTarget().invokeExact(armorStand, document);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Type of the cell 31 site, which takes the stand and the document and returns a stand.
     */
    private static MethodType armorStandDocumentToArmorStandType() {
        return MethodType.methodType(SpawnArmorStand.class, SpawnArmorStand.class, Document.class);
    }

    /**
     * Cell 32 stores the first value that readFromDocument reads.
     */
    private static void storeCommand(SpawnArmorStand armorStand, String value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(32, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandStringVoidType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(32, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(armorStand, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 33. The key is typed Object, and the invokeExact call uses that static type, which
     * matches documentObjectToStringType even though a String is passed in.
     */
    private static String readStringFromDocument(Document document, Object key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(33, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", documentObjectToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared by cells 33, 35 and 37.
     */
    private static MethodType documentObjectToStringType() {
        return MethodType.methodType(String.class, Document.class, Object.class);
    }

    /**
     * Cell 34 stores the second value that readFromDocument reads.
     */
    private static void storeDisplayName(SpawnArmorStand armorStand, String value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(34, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandStringVoidType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(34, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(armorStand, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 35 reads the value stored through cell 34.
     */
    private static String readStringFromDocument2(Document document, Object key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(35, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", documentObjectToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 36 stores the third value that readFromDocument reads.
     */
    private static void storeName(SpawnArmorStand armorStand, String value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(36, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandStringVoidType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(36, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(armorStand, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 37 reads the value stored through cell 36.
     */
    private static String readStringFromDocument3(Document document, Object key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(37, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", documentObjectToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 38 stores the Location looked up at the end of readFromDocument.
     */
    private static void storeLocation(SpawnArmorStand armorStand, Location location) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(38, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandLocationVoidType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(armorStand, location);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared with cell 47, the setLocation route.
     */
    private static MethodType armorStandLocationVoidType() {
        return MethodType.methodType(void.class, SpawnArmorStand.class, Location.class);
    }

    /**
     * Cell 39 looks up a Location in a LocationCollection by the name buildC produced.
     */
    private static Location getLocationByName(LocationCollection collection, String name) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(39, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", locationCollectionStringToLocationType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(39, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(collection, name);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Type of the cell 39 site: a LocationCollection and a String in, a Location out.
     */
    private static MethodType locationCollectionStringToLocationType() {
        return MethodType.methodType(Location.class, LocationCollection.class, String.class);
    }

    /**
     * Cell 40 obtains the LocationCollection from a Mentopia value.
     */
    private static LocationCollection getLocationCollection(Mentopia mentopia) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(40, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", mentopiaToLocationCollectionType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(40, null, error);
            }
        }
        try {
            return (LocationCollection) ((CallSite) linked.get()).getTarget().invokeExact(mentopia);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Type of the cell 40 site: a Mentopia value in, a LocationCollection out.
     */
    private static MethodType mentopiaToLocationCollectionType() {
        return MethodType.methodType(LocationCollection.class, Mentopia.class);
    }

    /**
     * Cell 41 supplies the Mentopia value that readFromDocument's location lookup starts from.
     */
    private static Mentopia getMentopiaForLocations() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(41, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgMentopiaType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(41, null, error);
            }
        }
        try {
            return (Mentopia) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 42 turns the location-name builder into a String.
     */
    private static String buildC(StringBuilder builder) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(42, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 43 appends the getStandId value to the location name.
     */
    private static StringBuilder appendValueC(StringBuilder builder, String value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(43, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(43, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 44, the first step of the location-name chain in readFromDocument. It receives
     * strings[constants[15]].
     */
    private static StringBuilder appendPrefixC(StringBuilder builder, String value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(44, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(44, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 45 supplies the value appended to the location name.
     */
    private static String getStandId(SpawnArmorStand armorStand) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(45, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(armorStand);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 46, the setDisplayName route, separate from the store wrapper in cell 34.
     */
    private static void writeDisplayName(SpawnArmorStand armorStand, String value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(46, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandStringVoidType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(46, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(armorStand, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 47, the setLocation route, separate from storeLocation in cell 38.
     */
    private static void writeLocation(SpawnArmorStand armorStand, Location location) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(47, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandLocationVoidType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(47, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(armorStand, location);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 48, used only by getLocation.
     */
    private static Location readLocation(SpawnArmorStand armorStand) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(48, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandToLocationType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(48, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(armorStand);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared with cell 61, which spawnHologram uses to place the hologram.
     */
    private static MethodType armorStandToLocationType() {
        return MethodType.methodType(Location.class, SpawnArmorStand.class);
    }

    /**
     * Cell 49, used only by getCommand.
     */
    private static String readCommand(SpawnArmorStand armorStand) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(49, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(armorStand);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 50 supplies the starting hologram text in spawnHologram.
     */
    private static String readHologramText(SpawnArmorStand armorStand) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(50, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(armorStand);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 51 decides whether spawnHologram replaces anything in the text.
     */
    private static boolean containsPlaceholder(String text, CharSequence value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(51, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringCharSequenceBooleanType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(51, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 52, the end of spawnHologram's Lands chain. A null result selects the cell 57
     * replacement.
     */
    private static Land getLandOfSpawnPlayer(me.angeschossen.lands.api.player.LandPlayer landPlayer) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(52, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", landsPlayerToLandType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(52, null, error);
            }
        }
        try {
            return (Land) ((CallSite) linked.get()).getTarget().invokeExact(landPlayer);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 53 looks up the Lands player for spawnHologram.
     */
    private static me.angeschossen.lands.api.player.LandPlayer getLandsPlayerOfCopy(LandsIntegration integration, UUID uuid) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(53, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", landsUuidToLandPlayerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(53, null, error);
            }
        }
        try {
            return (me.angeschossen.lands.api.player.LandPlayer) ((CallSite) linked.get()).getTarget().invokeExact(integration, uuid);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 54 obtains the integration for spawnHologram's Lands chain.
     */
    private static LandsIntegration getLandsIntegrationCopy(Mentopia mentopia) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(54, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", mentopiaToLandsType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(54, null, error);
            }
        }
        try {
            return (LandsIntegration) ((CallSite) linked.get()).getTarget().invokeExact(mentopia);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 55 supplies the Mentopia value that spawnHologram's Lands chain starts from.
     */
    private static Mentopia getMentopiaForLands() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(55, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgMentopiaType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(55, null, error);
            }
        }
        try {
            return (Mentopia) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 56 supplies the UUID handed to cell 53.
     */
    private static UUID getUuidOfPlayer(LandPlayer player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(56);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(56, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", landPlayerToUuidType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(56, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 57 replaces text when the player's Land is null.
     */
    private static String replaceText(String text, String find, String replace) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(57);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(57, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", threeStringsToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, find, replace);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared with cell 58.
     */
    private static MethodType threeStringsToStringType() {
        return MethodType.methodType(String.class, String.class, String.class, String.class);
    }

    /**
     * Cell 58 replaces text when the player's Land is present.
     */
    private static String replaceTextAlt(String text, String find, String replace) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(58);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(58, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", threeStringsToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, find, replace);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 59 takes three primitive doubles. spawnHologram passes the int literal 0, which Java
     * widens to double at this wrapper's parameters, so invokeExact sees the exact double type.
     */
    private static Location offsetLocation(Location location, double x, double y, double z) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(59);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(59, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", locationDoublesToLocationType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(59, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location, x, y, z);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Type of the cell 59 site: a Location and three doubles in, a Location out.
     */
    private static MethodType locationDoublesToLocationType() {
        return MethodType.methodType(Location.class, Location.class, double.class, double.class, double.class);
    }

    /**
     * Cell 60 takes the stand location before the offset is applied in spawnHologram.
     */
    private static Location cloneLocation(Location location) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(60);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(60, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", locationToLocationType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(60, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Type of the cell 60 site: a Location in, a Location out.
     */
    private static MethodType locationToLocationType() {
        return MethodType.methodType(Location.class, Location.class);
    }

    /**
     * Cell 61 supplies the stand location used to place the hologram.
     */
    private static Location getStandLocation(SpawnArmorStand armorStand) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(61);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(61, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandToLocationType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(61, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(armorStand);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 62 shows the new Hologram to the Player from cell 63.
     */
    private static void showHologram(Hologram hologram, Player player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(62);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(62, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", hologramPlayerVoidType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(62, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(hologram, player);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Type of the cell 62 site: a Hologram and a Player, with no result.
     */
    private static MethodType hologramPlayerVoidType() {
        return MethodType.methodType(void.class, Hologram.class, Player.class);
    }

    /**
     * Cell 63 turns the API player from cell 64 into a Player.
     */
    private static Player getPlayerOfApi(BukkitAPIPlayer player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(63);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(63, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerToPlayerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(63, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Type of the cell 63 site: a BukkitAPIPlayer in, a Player out.
     */
    private static MethodType bukkitPlayerToPlayerType() {
        return MethodType.methodType(Player.class, BukkitAPIPlayer.class);
    }

    /**
     * Cell 64 has the same type as cell 5 but is cached separately for spawnHologram.
     */
    private static BukkitAPIPlayer toApiPlayerCopy(LandPlayer player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(64);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(64, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", landPlayerToBukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(64, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 65 registers the Runnable on the hologram.
     */
    private static void setHologramAction(Hologram hologram, Runnable runnable) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(65);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(65, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", hologramRunnableVoidType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(65, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(hologram, runnable);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Type of the cell 65 site: a Hologram and a Runnable, with no result.
     */
    private static MethodType hologramRunnableVoidType() {
        return MethodType.methodType(void.class, Hologram.class, Runnable.class);
    }

    /**
     * Cell 66 is called from the Runnable registered in spawnHologram, not from spawnHologram
     * itself.
     */
    private static void onHologramClick(SpawnArmorStand armorStand, LandPlayer landPlayer) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(66);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(66, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandLandPlayerVoidType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(66, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(armorStand, landPlayer);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Type of the cell 66 site: the stand and the game's LandPlayer, with no result.
     */
    private static MethodType armorStandLandPlayerVoidType() {
        return MethodType.methodType(void.class, SpawnArmorStand.class, LandPlayer.class);
    }

    /**
     * Cell 67 is a no-argument site returning a raw Collection for getArmorStands.
     */
    private static Collection getAllArmorStands() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(67);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(67, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgCollectionType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(67, null, error);
            }
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Type of the cell 67 site: no parameters and a Collection result.
     */
    private static MethodType noArgCollectionType() {
        return MethodType.methodType(Collection.class);
    }

    /**
     * Cell 68, used only by getName.
     */
    private static String readName(SpawnArmorStand armorStand) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(68);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(68, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(68, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(armorStand);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 69 is the highest cell index. cells holds 70 entries, so a further wrapper would need
     * the array enlarged.
     */
    private static void writeName(SpawnArmorStand armorStand, String value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(69);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(69, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", armorStandStringVoidType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(69, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(armorStand, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Spec strings indexed by the number that bootstrap parses from a site name.
     * initBootstrapSpecs fills them from strings, and there are constants[17] = 37 of them.
     */
    private static String[] bootstrapSpecs;

    /**
     * Field types for getter and setter specs, indexed by the number in spec[2]. constants[3] is
     * 3, so the array holds three entries.
     */
    private static Class[] specTypes;

    /**
     * Text table with constants[54] slots. constants[54] = (0x62 ^ 0x51) ^ (0x10 ^ 0x15) = 0x33 ^
     * 0x05 = 54.
     */
    private static String[] strings;

    /**
     * Index table computed by initConstants. Every array size and index used during static setup
     * reads from it.
     */
    private static int[] constants;

    static {
        // The order is required. initStrings sizes and indexes its array with constants,
        // initBootstrapSpecs copies from strings, and the cell 0 link in initArmorStands calls
        // bootstrap, which reads bootstrapSpecs, strings and specTypes.
        initConstants();
        initStrings();
        initBootstrapSpecs();
        // Runs the first linked site while the class is still initializing. Any error thrown here,
        // including a cached LinkageError, aborts initialization of this class.
        initArmorStands(new ArrayList<>());
    }

    /**
     * Each entry is integer arithmetic on literals. For example, constants[0] = (0xB8 ^ 0xBF) &
     * ~(0x50 ^ 0x57) = 7 & ~7 = 0, and constants[4] = 0x28 ^ 0x2C = 4. Addition binds tighter than
     * ^, so constants[10] = (192 + 16 - 11 + 8) ^ (77 + 63 - 53 + 112) = 205 ^ 199 = 10.
     */
    private static void initConstants() {
        // Holds 55 entries, indices 0 to 54, and each of them is assigned below.
        constants = new int[55];
        constants[0] = (0xB8 ^ 0xBF) & ~(0x50 ^ 0x57);
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 0x28 ^ 0x2C;
        constants[5] = 0xDF ^ 0x9E ^ (0x79 ^ 0x3D);
        constants[6] = 0x5A ^ 0x5C;
        constants[7] = 0x29 ^ 0x1D ^ (0x3D ^ 0xE);
        constants[8] = 0x63 ^ 0x6B;
        constants[9] = 0x23 ^ 0x2A;
        constants[10] = 192 + 16 - 11 + 8 ^ 77 + 63 - 53 + 112;
        constants[11] = 0x8A ^ 0x81;
        constants[12] = 9 ^ 0x3C ^ (0x1C ^ 0x25);
        constants[13] = 0x8F ^ 0x82;
        constants[14] = 3 ^ 0xD;
        constants[15] = 0x1A ^ 0x15;
        constants[16] = 73 + 57 - 98 + 121 ^ 109 + 94 - 80 + 14;
        // Evaluates to (15 + 26 + 54 + 63) ^ (100 + 140 - 67 + 14) = 158 ^ 187 = 37, which becomes
        // the length of bootstrapSpecs.
        constants[17] = 15 + 26 - -54 + 63 ^ 100 + 140 - 67 + 14;
        constants[18] = 0x5C ^ 0x46;
        constants[19] = 0xFA ^ 0xAD ^ (0xE9 ^ 0xAF);
        constants[20] = 38 + 122 - -11 + 1 ^ 82 + 14 - -19 + 75;
        constants[21] = 0x36 ^ 0x54 ^ (0xDC ^ 0xA5);
        constants[22] = 0x4E ^ 0x5D;
        constants[23] = 128 + 65 - 79 + 42 ^ 70 + 74 - 59 + 51;
        constants[24] = 0x26 ^ 0x33;
        constants[25] = 0x1E ^ 0x78 ^ 65 + 45 - 24 + 41;
        constants[26] = 103 + 95 - 60 + 20 ^ 19 + 34 - -54 + 29;
        constants[27] = "   ".length() ^ (0xAA ^ 0xBE);
        constants[28] = 0x8E ^ 0x96 ^ (0x56 ^ 0x45) & ~(0x93 ^ 0x80);
        constants[29] = 92 + 57 - 118 + 160 ^ 158 + 109 - 224 + 120;
        constants[30] = 0x63 ^ 0x40;
        constants[31] = 0x70 ^ 0x61 ^ (0xA1 ^ 0xAD);
        constants[32] = 0x51 ^ 0x71;
        constants[33] = 0xF7 ^ 0x87 ^ (0xA9 ^ 0xC7);
        constants[34] = 0xBB ^ 0xA4;
        constants[35] = 0x75 ^ 0x54;
        constants[36] = 0x63 ^ 0x5B ^ (0xBB ^ 0xA1);
        constants[37] = 0x46 ^ 0x6E ^ (0x2C ^ 0x20);
        constants[38] = 0x49 ^ 0xC ^ (0x72 ^ 0x11);
        constants[39] = 48 + 125 - 60 + 19 ^ 151 + 153 - 282 + 141;
        constants[40] = 0x7B ^ 0x53;
        constants[41] = 0xD6 ^ 0x8B ^ (0x42 ^ 0x36);
        constants[42] = 0x4D ^ 0x67;
        constants[43] = 0x39 ^ 0x14 ^ (0x6C ^ 0x6A);
        constants[44] = 0xEA ^ 0xC6;
        constants[45] = 0x79 ^ 0x54;
        constants[46] = 28 + 36 - -65 + 25 ^ 48 + 128 - 54 + 58;
        constants[47] = 0x7E ^ 0x51;
        constants[48] = 0xA5 ^ 0x95;
        constants[49] = 0x8D ^ 0xBC;
        constants[50] = 0x4C ^ 0x7E;
        constants[51] = 9 ^ 0x3A;
        constants[52] = 123 + 142 - 45 + 21 ^ 31 + 140 - 88 + 114;
        constants[53] = 0x56 ^ 0x63;
        constants[54] = 0x62 ^ 0x51 ^ (0x10 ^ 0x15);
    }

    /**
     * Each slot is filled by one of the three decrypt helpers. decryptDes and decryptCipher store
     * null on any failure, so a slot can end up null.
     */
    private static void initStrings() {
        // Sized by constants[54], giving 54 slots.
        strings = new String[constants[54]];
        strings[constants[0]] = decryptXor("", "");
        strings[constants[1]] = decryptDes("", "");
        strings[constants[2]] = decryptCipher("", "");
        strings[constants[3]] = decryptXor("", "");
        strings[constants[4]] = decryptDes("", "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[6]] = decryptCipher("", "");
        strings[constants[7]] = decryptXor("", "");
        strings[constants[8]] = decryptCipher("", "");
        strings[constants[9]] = decryptXor("", "");
        strings[constants[10]] = decryptDes("", "");
        strings[constants[11]] = decryptXor("", "");
        strings[constants[12]] = decryptDes("", "");
        strings[constants[13]] = decryptCipher("", "");
        strings[constants[14]] = decryptXor("", "");
        strings[constants[15]] = decryptCipher("", "");
        strings[constants[16]] = decryptXor("", "");
        strings[constants[19]] = decryptDes("", "");
        strings[constants[20]] = decryptXor("", "");
        strings[constants[22]] = decryptCipher("", "");
        strings[constants[23]] = decryptCipher("", "");
        strings[constants[24]] = decryptDes("", "");
        strings[constants[26]] = decryptXor("", "");
        strings[constants[27]] = decryptDes("", "");
        strings[constants[28]] = decryptCipher("", "");
        strings[constants[25]] = decryptDes("", "");
        strings[constants[18]] = decryptDes("", "");
        strings[constants[21]] = decryptXor("", "");
        strings[constants[29]] = decryptXor("", "");
        strings[constants[31]] = decryptXor("", "");
        strings[constants[33]] = decryptCipher("", "");
        strings[constants[34]] = decryptDes("", "");
        strings[constants[32]] = decryptXor("", "");
        strings[constants[35]] = decryptCipher("", "");
        strings[constants[36]] = decryptDes("", "");
        strings[constants[30]] = decryptCipher("", "");
        strings[constants[37]] = decryptXor("", "");
        strings[constants[17]] = decryptDes("", "");
        strings[constants[38]] = decryptCipher("", "");
        strings[constants[39]] = decryptDes("", "");
        strings[constants[40]] = decryptCipher("", "");
        strings[constants[41]] = decryptCipher("", "");
        strings[constants[42]] = decryptCipher("", "");
        strings[constants[43]] = decryptDes("", "");
        strings[constants[44]] = decryptCipher("", "");
        strings[constants[45]] = decryptXor("", "");
        strings[constants[46]] = decryptCipher("", "");
        strings[constants[47]] = decryptDes("", "");
        strings[constants[48]] = decryptCipher("", "");
        strings[constants[49]] = decryptXor("", "");
        strings[constants[50]] = decryptXor("", "");
        strings[constants[51]] = decryptDes("", "");
        strings[constants[52]] = decryptCipher("", "");
        strings[constants[53]] = decryptDes("", "");
    }

    /**
     * Copies selected strings into bootstrapSpecs under shuffled indices, then sets the three
     * specTypes entries. Both arrays must be complete before the first call to bootstrap.
     */
    private static void initBootstrapSpecs() {
        // constants[17] is 37, matching the 37 assignments that follow.
        bootstrapSpecs = new String[constants[17]];
        bootstrapSpecs[constants[18]] = strings[constants[19]];
        bootstrapSpecs[constants[14]] = strings[constants[20]];
        bootstrapSpecs[constants[21]] = strings[constants[22]];
        bootstrapSpecs[constants[5]] = strings[constants[23]];
        bootstrapSpecs[constants[8]] = strings[constants[24]];
        bootstrapSpecs[constants[25]] = strings[constants[26]];
        bootstrapSpecs[constants[19]] = strings[constants[27]];
        bootstrapSpecs[constants[20]] = strings[constants[28]];
        bootstrapSpecs[constants[15]] = strings[constants[25]];
        bootstrapSpecs[constants[7]] = strings[constants[18]];
        bootstrapSpecs[constants[3]] = strings[constants[21]];
        bootstrapSpecs[constants[4]] = strings[constants[29]];
        bootstrapSpecs[constants[30]] = strings[constants[31]];
        bootstrapSpecs[constants[32]] = strings[constants[33]];
        bootstrapSpecs[constants[2]] = strings[constants[34]];
        bootstrapSpecs[constants[9]] = strings[constants[32]];
        bootstrapSpecs[constants[35]] = strings[constants[35]];
        bootstrapSpecs[constants[6]] = strings[constants[36]];
        bootstrapSpecs[constants[11]] = strings[constants[30]];
        bootstrapSpecs[constants[26]] = strings[constants[37]];
        bootstrapSpecs[constants[34]] = strings[constants[17]];
        bootstrapSpecs[constants[29]] = strings[constants[38]];
        bootstrapSpecs[constants[23]] = strings[constants[39]];
        bootstrapSpecs[constants[24]] = strings[constants[40]];
        bootstrapSpecs[constants[0]] = strings[constants[41]];
        bootstrapSpecs[constants[33]] = strings[constants[42]];
        bootstrapSpecs[constants[22]] = strings[constants[43]];
        bootstrapSpecs[constants[16]] = strings[constants[44]];
        bootstrapSpecs[constants[27]] = strings[constants[45]];
        bootstrapSpecs[constants[1]] = strings[constants[46]];
        bootstrapSpecs[constants[10]] = strings[constants[47]];
        bootstrapSpecs[constants[36]] = strings[constants[48]];
        bootstrapSpecs[constants[12]] = strings[constants[49]];
        bootstrapSpecs[constants[28]] = strings[constants[50]];
        bootstrapSpecs[constants[37]] = strings[constants[51]];
        bootstrapSpecs[constants[13]] = strings[constants[52]];
        bootstrapSpecs[constants[31]] = strings[constants[53]];
        // constants[3] is 3, and constants[0], [1] and [2] are 0, 1 and 2. So specTypes ends as
        // String, Location, Collection in index order.
        specTypes = new Class[constants[3]];
        specTypes[constants[2]] = Collection.class;
        specTypes[constants[0]] = String.class;
        specTypes[constants[1]] = Location.class;
    }

    /**
     * Cache cell holding either a linked value or the LinkageError from linking it. Instances
     * never change after construction and are shared through the static cells array.
     */
    private static final class CallSiteLinkage {
        /**
         * Seventy slots, indices 0 to 69. AtomicReferenceArray gives each slot its own atomic
         * compare-and-set.
         */
        private static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(70);
        private final Object value;
        private final LinkageError error;

        private CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first writer wins. compareAndSet installs the new cell only if the slot is still
         * null, and the returned value is whatever the slot holds afterwards, which may be another
         * thread's result.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on every call, so a failed link stays failed. Otherwise it
         * returns the stored value, which callers cast to CallSite or MethodHandle.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with the lookup, name and type. Before returning, it checks
         * that the result is a CallSite and that its target type equals args[2], the type the
         * wrapper will use with invokeExact.
         */
        static Object linkSite(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                // bootstrap returns null when it catches an exception, and null fails this
                // instanceof test. The resulting ClassCastException is wrapped below in a
                // BootstrapMethodError, which the wrapper caches as a LinkageError.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite callSite = (CallSite) result;
                // This check turns a type mismatch into a link-time failure, instead of a
                // WrongMethodTypeException raised later on each invokeExact.
                if (!callSite.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Calls a bootstrap handle and passes its result through an identity handle for the class
         * in args[2], which converts the value to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Rejects a bootstrap with fewer than two parameters, or with a first parameter
                // that is not a Lookup, before calling it.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. An existing LinkageError cause is
         * returned as it is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            // The cause attached is the original exception's cause when it has one, otherwise the
            // exception itself.
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        /**
         * Throws t unchanged even when it is a checked exception, because the cast to T is erased.
         * The RuntimeException return type lets callers write throw pass(t) so the compiler sees
         * the path end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    // Resolves a call site from its spec: owner class, member name, descriptor or field type index,
    // and a marker whose length selects virtual/static method or getter/setter lookup.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String siteName, MethodType siteType) throws NoSuchMethodException, IllegalAccessException {
        // siteName is parsed as a decimal index into bootstrapSpecs, and the spec is split on
        // strings[constants[16]], where constants[16] = 153 ^ 137 = 16. A non-numeric name or an
        // index outside 0 to 36 throws here and is caught below.
        try {
            String[] spec = bootstrapSpecs[Integer.parseInt(siteName)].split(strings[constants[16]]);
            // spec[0] names the owner class, loaded with Class.forName. Loading it may run that
            // class's static initializer.
            Class<?> target = Class.forName(spec[0]);
            String name = spec[1];
            MethodHandle pointer = null;
            // Only the length of spec[3] is used. Length 0 or 1 selects findStatic, 2 selects
            // findVirtual, 3 findGetter, 4 findStaticGetter, 5 findSetter, and any longer marker
            // findStaticSetter.
            int type = spec[3].length();
            if (type <= 2) {
                // For methods, spec[2] is a JVM descriptor resolved with this class's loader, so
                // every type it names must be visible to that loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(spec[2], SpawnArmorStand.class.getClassLoader());
                if (type != 2) {
                    pointer = caller.findStatic(target, name, methodType);
                } else {
                    pointer = caller.findVirtual(target, name, methodType);
                }
            } else {
                // For fields, spec[2] is a decimal index into specTypes: 0 for String, 1 for
                // Location, 2 for Collection.
                Class lookup = specTypes[Integer.parseInt(spec[2])];
                if (type == 3) {
                    pointer = caller.findGetter(target, name, lookup);
                } else if (type == 4) {
                    pointer = caller.findStaticGetter(target, name, lookup);
                } else if (type == 5) {
                    pointer = caller.findSetter(target, name, lookup);
                } else {
                    pointer = caller.findStaticSetter(target, name, lookup);
                }
            }
            // A ConstantCallSite fixes the target, so once a cell holds it the site is never
            // linked again.
            return new ConstantCallSite(pointer);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
