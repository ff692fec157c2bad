/*
 * Looks up a request list for the acting player and, for each UUID in it, builds a
 * FriendAcceptAction and runs accept then execute on it; when a separate entries list is empty it
 * sends one chat message instead and accepts nothing. Every call that perform needs goes through a
 * small static wrapper that, on first use, runs the class's bootstrap method to get a CallSite,
 * stores that site or its LinkageError in a shared Linkage slot, and then calls the site's target
 * with invokeExact. The bootstrap reads member descriptions from refs, and refs is copied from
 * strings, so ints, strings and refs must be filled in that order before any wrapper runs. The two
 * cipher helpers print their failures and return null rather than throwing.
 */
package net.galrevik.modules.friend.actions.impl;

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
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.friend.actions.FriendAction;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.language.LanguageBuilder;
import net.galrevik.serverapi.language.LanguageKey;
import net.galrevik.serverapi.language.LanguagePerformer;
import net.galrevik.serverapi.language.impl.LanguageChatMessage;
import net.galrevik.serverapi.language.placeholder.PlaceholderCollection;
import net.galrevik.serverapi.language.placeholder.PlaceholderProvider;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class FriendAcceptAllAction extends FriendAction {

    /**
     * Text table filled once by initStrings; strings[ints[3]] is the separator bootstrap splits
     * refs entries on, and strings[0] to strings[2] feed the constructor and the empty-list
     * message.
     */
    private static String[] strings;
    /**
     * One member description per call-site number; bootstrap parses the call-site name as an index
     * here, and each entry splits into owner class name, member name, a descriptor or class index,
     * and a kind field whose length picks the lookup.
     */
    private static String[] refs;
    /**
     * Index table used in place of literal constants; ints[0] to ints[5] equal their own index,
     * while later positions hold other values, so each use has to be traced through initInts.
     */
    private static int[] ints;
    /**
     * Field types for getter and setter sites, indexed by the number held in the third field of a
     * refs entry.
     */
    private static Class[] classes;

    static {
        // Order matters: initStrings and initRefs both index through ints, and initRefs copies
        // from strings, so swapping these calls would read a null array and fail class
        // initialization.
        initInts();
        initStrings();
        initRefs();
    }

    // Base64-decodes the input and XORs it with the key characters
    private static String decodeXor(final String s, final String k) {
        final String decoded = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder decrypted = new StringBuilder();
        final char[] key = k.toCharArray();
        // The key position starts at ints[0], which is 0, and wraps by key length; with a
        // three-character key the fifth decoded character (position 4) is XORed with key[1].
        int idx = FriendAcceptAllAction.ints[0];
        for (final char c : decoded.toCharArray()) {
            decrypted.append((char) (c ^ key[idx % key.length]));
            ++idx;
        }
        return String.valueOf(decrypted);
    }

    private static void initInts() {
        // Sized 26 so positions 0 through 25 exist; initStrings takes its array length from
        // ints[25] and initRefs takes its length from ints[6].
        ints = new int[26];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 2;
        ints[3] = 3;
        ints[4] = 4;
        ints[5] = 5;
        // From here on the values differ from their index, e.g. ints[6] is 21, which becomes the
        // length of refs.
        ints[6] = 21;
        ints[7] = 13;
        ints[8] = 16;
        ints[9] = 6;
        ints[10] = 8;
        ints[11] = 7;
        ints[12] = 11;
        ints[13] = 9;
        ints[14] = 10;
        ints[15] = 18;
        ints[16] = 12;
        ints[17] = 15;
        ints[18] = 14;
        ints[19] = 17;
        ints[20] = 19;
        ints[21] = 20;
        ints[22] = 22;
        ints[23] = 23;
        ints[24] = 24;
        ints[25] = 25;
    }

    private static void initRefs() {
        // refs gets ints[6] = 21 slots and the writes below fill each index 0 through 20 once, in
        // a fixed permutation; e.g. refs[ints[1]] = refs[1] takes strings[ints[4]] = strings[4].
        refs = new String[ints[6]];
        refs[ints[1]] = strings[ints[4]];
        refs[ints[7]] = strings[ints[5]];
        refs[ints[8]] = strings[ints[9]];
        refs[ints[10]] = strings[ints[11]];
        refs[ints[12]] = strings[ints[10]];
        refs[ints[0]] = strings[ints[13]];
        refs[ints[4]] = strings[ints[14]];
        refs[ints[2]] = strings[ints[12]];
        refs[ints[15]] = strings[ints[16]];
        refs[ints[17]] = strings[ints[7]];
        refs[ints[11]] = strings[ints[18]];
        refs[ints[5]] = strings[ints[17]];
        refs[ints[16]] = strings[ints[8]];
        refs[ints[19]] = strings[ints[19]];
        refs[ints[18]] = strings[ints[15]];
        refs[ints[3]] = strings[ints[20]];
        refs[ints[20]] = strings[ints[21]];
        refs[ints[13]] = strings[ints[6]];
        refs[ints[21]] = strings[ints[22]];
        refs[ints[9]] = strings[ints[23]];
        refs[ints[14]] = strings[ints[24]];
        classes = new Class[ints[0]];
    }

    private static void initStrings() {
        // strings gets ints[25] = 25 slots and the assignments below write each index 0 through 24
        // once, in permuted order; a cipher helper that fails leaves null in its slot.
        strings = new String[ints[25]];
        strings[ints[0]] = decryptRaw("", "");
        strings[ints[1]] = decryptDes("", "");
        strings[ints[2]] = decodeXor("", "");
        strings[ints[3]] = decryptRaw("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptRaw("", "");
        strings[ints[9]] = decryptRaw("", "");
        strings[ints[11]] = decodeXor("", "");
        strings[ints[10]] = decryptRaw("", "");
        strings[ints[13]] = decryptRaw("", "");
        strings[ints[14]] = decodeXor("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[16]] = decodeXor("", "");
        strings[ints[7]] = decodeXor("", "");
        strings[ints[18]] = decryptRaw("", "");
        strings[ints[17]] = decryptRaw("", "");
        strings[ints[8]] = decodeXor("", "");
        strings[ints[19]] = decryptDes("", "");
        strings[ints[15]] = decodeXor("", "");
        strings[ints[20]] = decryptRaw("", "");
        strings[ints[21]] = decryptRaw("", "");
        strings[ints[6]] = decryptRaw("", "");
        strings[ints[22]] = decryptRaw("", "");
        strings[ints[23]] = decryptDes("", "");
        strings[ints[24]] = decodeXor("", "");
    }

    // Resolves a call site from the encoded reference table (class, member, descriptor, kind)
    private static CallSite bootstrap(final MethodHandles.Lookup caller, final String name, final MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name must be a decimal index into refs; a non-numeric or out-of-range
            // name throws, is caught below, and makes this method return null.
            final String[] data = FriendAcceptAllAction.refs[Integer.parseInt(name)].split(FriendAcceptAllAction.strings[ints[3]]);
            // Field 0 is the owner class, loaded by Class.forName with this class's loader; field
            // 1 is the member name.
            final Class<?> callerClass = Class.forName(data[ints[0]]);
            final String methodName = data[ints[1]];

            MethodHandle methodHandle = null;

            // The kind is carried by the length of field 3, not by its characters: lengths up to 2
            // mean a method, longer ones mean field access.
            final int invokeType = data[ints[3]].length();
            if (invokeType <= ints[2]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(data[ints[2]], FriendAcceptAllAction.class.getClassLoader());

                if (invokeType == ints[2]) methodHandle = caller.findVirtual(callerClass, methodName, methodType);
                else methodHandle = caller.findStatic(callerClass, methodName, methodType);
            } else {
                // For a field, field 2 is instead a number indexing classes, which gives the
                // field's type.
                final Class<?> targetClass = FriendAcceptAllAction.classes[Integer.parseInt(data[ints[2]])];
                // Length 3 gives an instance getter, 4 a static getter, 5 an instance setter and
                // anything longer a static setter; for example a four-character kind field
                // resolves a static field read.
                if (invokeType == ints[3]) {
                    methodHandle = caller.findGetter(callerClass, methodName, targetClass);
                } else if (invokeType == ints[4]) {
                    methodHandle = caller.findStaticGetter(callerClass, methodName, targetClass);
                } else if (invokeType == ints[5]) {
                    methodHandle = caller.findSetter(callerClass, methodName, targetClass);
                } else methodHandle = caller.findStaticSetter(callerClass, methodName, targetClass);
            }

            // A ConstantCallSite fixes its target, so each linked wrapper keeps calling the same
            // member for as long as this class is loaded.
            return new ConstantCallSite(methodHandle);
        } catch (final Exception e) {
            // A failed lookup is printed and reported as a null site; Linkage.site then rejects
            // that null with a ClassCastException wrapped in BootstrapMethodError, which the
            // calling wrapper stores and rethrows.
            e.printStackTrace();
            return null;
        }
    }


    private static String decryptDes(final String encoded, final String key) {
        try {
            // The key is the digest of the key text cut to ints[10] = 8 bytes, the length a DES
            // key takes; Arrays.copyOf drops the rest of the digest.
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[2], secretKey);
            // Input is Base64 text; the decrypted bytes are read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            // Errors are printed and turned into null, so the strings slot filled from this call
            // holds null instead of stopping class initialization.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves the bootstrap method once and caches it in Linkage slot 1; a reflective failure is
     * turned into a LinkageError by Linkage.failure and stored like any other, so every later call
     * rethrows that same error through Linkage.get.
     */
    private static MethodHandle bootstrapHandle() { Linkage linked = Linkage.cells.get(1); if (linked == null) {
            try { linked = Linkage.keep(1, MethodHandles.lookup().findStatic(FriendAcceptAllAction.class, "", typeBootstrap()), null); }
            catch (ReflectiveOperationException exception) { linked = Linkage.keep(1, null, Linkage.failure(exception)); }
            catch (LinkageError error) { linked = Linkage.keep(1, null, error); } } return (MethodHandle) linked.get(); }

    /**
     * Mirrors bootstrap's signature, (Lookup, String, MethodType) returning CallSite, which
     * findStatic must match exactly.
     */
    private static MethodType typeBootstrap() { Class<?>[] paramTypes = { MethodHandles.Lookup.class, String.class, MethodType.class }; return MethodType.methodType(CallSite.class, paramTypes); }

    /**
     * Instance-call types list the receiver first because a virtual handle takes it as its first
     * invokeExact argument; here a FriendAcceptAction receiver and no result.
     */
    private static MethodType typeExecute() { Class<?>[] paramTypes = { FriendAcceptAction.class }; return MethodType.methodType(Void.TYPE, paramTypes); }

    private static MethodType typeAccept() { Class<?>[] paramTypes = { FriendAcceptAction.class, APIPlayer.class }; return MethodType.methodType(Void.TYPE, paramTypes); }

    private static MethodType typeGetName() { Class<?>[] paramTypes = { APIPlayer.class }; return MethodType.methodType(String.class, paramTypes); }

    /**
     * No parameters at all, so the linked member takes no receiver and the wrapper calls
     * invokeExact with no arguments.
     */
    private static MethodType typeGetCore() { Class<?>[] paramTypes = {  }; return MethodType.methodType(CloudBasedCore.class, paramTypes); }

    private static MethodType typeGetPlayerByUuid() { Class<?>[] paramTypes = { CloudBasedCore.class, UUID.class }; return MethodType.methodType(APIPlayer.class, paramTypes); }

    /**
     * The result is Object, so the next wrapper casts to Object for invokeExact and perform casts
     * to UUID afterwards.
     */
    private static MethodType typeNext() { Class<?>[] paramTypes = { Iterator.class }; return MethodType.methodType(Object.class, paramTypes); }

    /**
     * Primitive int return, which is why the size wrapper must cast the invokeExact result to int.
     */
    private static MethodType typeSize() { Class<?>[] paramTypes = { List.class }; return MethodType.methodType(Integer.TYPE, paramTypes); }

    private static String decryptRaw(final String encoded, final String key) {
        try {
            // Unlike decryptDes, the whole digest becomes the key, so the key length is whatever
            // the digest produces.
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pattern shared by every wrapper below: read its slot, link on first use through Linkage.site
     * with this wrapper's MethodType, store the site or the error, then call the target with
     * invokeExact. The result cast is required: invokeExact matches the call's static type
     * exactly, and dropping or changing the cast throws WrongMethodTypeException.
     */
    private static int size(final List list) { Linkage linked = Linkage.cells.get(0); if (linked == null) { try { linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSize()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(0, null, error); } } try { return (int) ((CallSite) linked.get()).getTarget().invokeExact(list); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    /**
     * Shares typeFriendsToList with getRequests but uses slot 2, so the two link independently and
     * can resolve to different members of their refs entries.
     */
    private static List getEntries(final Friends friends) { Linkage linked = Linkage.cells.get(2); if (linked == null) { try { linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeFriendsToList()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(2, null, error); } } try { return (List) ((CallSite) linked.get()).getTarget().invokeExact(friends); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static MethodType typeFriendsToList() { Class<?>[] paramTypes = { Friends.class }; return MethodType.methodType(List.class, paramTypes); }

    /**
     * Slot 3; getFriendship uses the same type in slot 17 and links separately.
     */
    private static Friends getFriends(final APIPlayer player) { Linkage linked = Linkage.cells.get(3); if (linked == null) { try { linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetFriends()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(3, null, error); } } try { return (Friends) ((CallSite) linked.get()).getTarget().invokeExact(player); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static MethodType typeGetFriends() { Class<?>[] paramTypes = { APIPlayer.class }; return MethodType.methodType(Friends.class, paramTypes); }

    /**
     * getPlayer, getSender, getMessagePlayer, getOwner and getAcceptor all use typeGetPlayer but
     * slots 4, 6, 15, 18 and 24, so each is resolved on its own first call.
     */
    private static APIPlayer getPlayer(final FriendAcceptAllAction action) { Linkage linked = Linkage.cells.get(4); if (linked == null) { try { linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayer()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(4, null, error); } } try { return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static MethodType typeGetPlayer() { Class<?>[] paramTypes = { FriendAcceptAllAction.class }; return MethodType.methodType(APIPlayer.class, paramTypes); }

    /**
     * The linked type returns void, so invokeExact is used as a statement; assigning or casting
     * its result would change the call type and fail.
     */
    private static void sendMessage(final APIPlayer player, final LanguagePerformer languagePerformer) { Linkage linked = Linkage.cells.get(5); if (linked == null) { try { linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(5, null, error); } } try { ((CallSite) linked.get()).getTarget().invokeExact(player, languagePerformer); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static MethodType typeSendMessage() { Class<?>[] paramTypes = { APIPlayer.class, LanguagePerformer.class }; return MethodType.methodType(Void.TYPE, paramTypes); }

    private static APIPlayer getSender(final FriendAcceptAllAction action) { Linkage linked = Linkage.cells.get(6); if (linked == null) { try { linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayer()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(6, null, error); } } try { return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    /**
     * Slot 7; it is called only inside the LanguagePerformer lambda in perform, so its linking
     * happens when that lambda first runs, not when perform starts.
     */
    private static LanguageKey buildKey(final LanguageBuilder languageBuilder) { Linkage linked = Linkage.cells.get(7); if (linked == null) { try { linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBuildKey()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(7, null, error); } } try { return (LanguageKey) ((CallSite) linked.get()).getTarget().invokeExact(languageBuilder); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static MethodType typeBuildKey() { Class<?>[] paramTypes = { LanguageBuilder.class }; return MethodType.methodType(LanguageKey.class, paramTypes); }

    /**
     * Slot 8; takes the placeholder provider plus a player and yields the LanguageBuilder that
     * buildKey finishes.
     */
    private static LanguageBuilder withPlayer(final PlaceholderProvider placeholderProvider, final APIPlayer player) { Linkage linked = Linkage.cells.get(8); if (linked == null) { try { linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWithPlayer()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(8, null, error); } } try { return (LanguageBuilder) ((CallSite) linked.get()).getTarget().invokeExact(placeholderProvider, player); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static MethodType typeWithPlayer() { Class<?>[] paramTypes = { PlaceholderProvider.class, APIPlayer.class }; return MethodType.methodType(LanguageBuilder.class, paramTypes); }

    /**
     * Slot 9; perform passes this action as the PlaceholderCollection argument.
     */
    private static PlaceholderProvider withPlaceholders(final PlaceholderProvider placeholderProvider, final PlaceholderCollection placeholderCollection) { Linkage linked = Linkage.cells.get(9); if (linked == null) { try { linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWithPlaceholders()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(9, null, error); } } try { return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(placeholderProvider, placeholderCollection); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static MethodType typeWithPlaceholders() { Class<?>[] paramTypes = { PlaceholderProvider.class, PlaceholderCollection.class }; return MethodType.methodType(PlaceholderProvider.class, paramTypes); }

    /**
     * Slot 10; turns the chat message builder into the PlaceholderProvider that the later steps
     * extend.
     */
    private static PlaceholderProvider getPlaceholders(final LanguageChatMessage.Builder builder) { Linkage linked = Linkage.cells.get(10); if (linked == null) { try { linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePlaceholders()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(10, null, error); } } try { return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(builder); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static MethodType typePlaceholders() { Class<?>[] paramTypes = { LanguageChatMessage.Builder.class }; return MethodType.methodType(PlaceholderProvider.class, paramTypes); }

    /**
     * Slot 11; pairs the message builder with the PlayerText built by newPlayerText and
     * appendText.
     */
    private static LanguageChatMessage.Builder withPlayerText(final LanguageChatMessage.Builder builder, final PlayerText playerText) { Linkage linked = Linkage.cells.get(11); if (linked == null) { try { linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWithPlayerText()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(11, null, error); } } try { return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(builder, playerText); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static MethodType typeWithPlayerText() { Class<?>[] paramTypes = { LanguageChatMessage.Builder.class, PlayerText.class }; return MethodType.methodType(LanguageChatMessage.Builder.class, paramTypes); }

    /**
     * Slot 12; the message chain in perform starts here with strings[1].
     */
    private static LanguageChatMessage.Builder newMessage(final String s) { Linkage linked = Linkage.cells.get(12); if (linked == null) { try { linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeNewMessage()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(12, null, error); } } try { return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(s); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static MethodType typeNewMessage() { Class<?>[] paramTypes = { String.class }; return MethodType.methodType(LanguageChatMessage.Builder.class, paramTypes); }

    /**
     * Slot 13; perform passes strings[2] as the text to append.
     */
    private static PlayerText appendText(final PlayerText playerText, final String string) { Linkage linked = Linkage.cells.get(13); if (linked == null) { try { linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendText()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(13, null, error); } } try { return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(playerText, string); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static MethodType typeAppendText() { Class<?>[] paramTypes = { PlayerText.class, String.class }; return MethodType.methodType(PlayerText.class, paramTypes); }

    /**
     * Slot 14; receives a fresh PlayerText from perform and returns the PlayerText that appendText
     * works on.
     */
    private static PlayerText newPlayerText(final PlayerText playerText) { Linkage linked = Linkage.cells.get(14); if (linked == null) { try { linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeNewPlayerText()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(14, null, error); } } try { return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(playerText); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static MethodType typeNewPlayerText() { Class<?>[] paramTypes = { PlayerText.class }; return MethodType.methodType(PlayerText.class, paramTypes); }

    private static APIPlayer getMessagePlayer(final FriendAcceptAllAction action) { Linkage linked = Linkage.cells.get(15); if (linked == null) { try { linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayer()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(15, null, error); } } try { return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    /**
     * Slot 16; its list is copied into a new ArrayList by perform before iterating.
     */
    private static List getRequests(final Friends friends) { Linkage linked = Linkage.cells.get(16); if (linked == null) { try { linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeFriendsToList()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(16, null, error); } } try { return (List) ((CallSite) linked.get()).getTarget().invokeExact(friends); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static Friends getFriendship(final APIPlayer player) { Linkage linked = Linkage.cells.get(17); if (linked == null) { try { linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetFriends()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(17, null, error); } } try { return (Friends) ((CallSite) linked.get()).getTarget().invokeExact(player); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static APIPlayer getOwner(final FriendAcceptAllAction action) { Linkage linked = Linkage.cells.get(18); if (linked == null) { try { linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayer()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(18, null, error); } } try { return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    /**
     * The loop in perform walks the list through the iterator, hasNext and next wrappers in slots
     * 19, 20 and 21 rather than a for-each statement.
     */
    private static Iterator iterator(final List list) { Linkage linked = Linkage.cells.get(19); if (linked == null) { try { linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIterator()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(19, null, error); } } try { return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static MethodType typeIterator() { Class<?>[] paramTypes = { List.class }; return MethodType.methodType(Iterator.class, paramTypes); }

    /**
     * The boolean cast is needed so the invokeExact call type matches typeHasNext's primitive
     * boolean return.
     */
    private static boolean hasNext(final Iterator iterator) { Linkage linked = Linkage.cells.get(20); if (linked == null) { try { linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeHasNext()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(20, null, error); } } try { return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static MethodType typeHasNext() { Class<?>[] paramTypes = { Iterator.class }; return MethodType.methodType(Boolean.TYPE, paramTypes); }

    private static Object next(final Iterator iterator) { Linkage linked = Linkage.cells.get(21); if (linked == null) { try { linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeNext()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(21, null, error); } } try { return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    /**
     * Slot 22; perform passes the core from getCore together with each UUID.
     */
    private static APIPlayer getPlayerByUuid(final CloudBasedCore cloudBasedCore, final UUID uUID) { Linkage linked = Linkage.cells.get(22); if (linked == null) { try { linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayerByUuid()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(22, null, error); } } try { return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(cloudBasedCore, uUID); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    /**
     * Slot 23; called once per loop pass in perform, but links only on the first call.
     */
    private static CloudBasedCore getCore() { Linkage linked = Linkage.cells.get(23); if (linked == null) { try { linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetCore()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(23, null, error); } } try { return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact(); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static APIPlayer getAcceptor(final FriendAcceptAllAction action) { Linkage linked = Linkage.cells.get(24); if (linked == null) { try { linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayer()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(24, null, error); } } try { return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static String getName(final APIPlayer player) { Linkage linked = Linkage.cells.get(25); if (linked == null) { try { linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetName()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(25, null, error); } } try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(player); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    /**
     * Slot 26; perform calls this before execute for every request.
     */
    private static void accept(final FriendAcceptAction action, final APIPlayer player) { Linkage linked = Linkage.cells.get(26); if (linked == null) { try { linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAccept()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(26, null, error); } } try { ((CallSite) linked.get()).getTarget().invokeExact(action, player); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    private static void execute(final FriendAcceptAction action) { Linkage linked = Linkage.cells.get(27); if (linked == null) { try { linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeExecute()), (LinkageError) null); } catch (LinkageError error) { linked = Linkage.keep(27, null, error); } } try { ((CallSite) linked.get()).getTarget().invokeExact(action); }
        catch (Throwable throwable) { throw Linkage.pass(throwable); } }

    /**
     * Hands strings[0] and a null third argument to FriendAction; the static initializer has
     * already filled strings before any instance can be created.
     */
    public FriendAcceptAllAction(final APIPlayer player) {
        super(player, FriendAcceptAllAction.strings[ints[0]], null);
    }

    @Override
    public void perform() {
        // Guard on the entries list: when its size is 0 one message is sent and nothing is
        // accepted; with, say, two entries this branch is skipped.
        if (size(getEntries(getFriends(getPlayer(this)))) == 0) {
            // The message is built lazily inside the lambda; read inside out:
            // newMessage(strings[1]), withPlayerText with a PlayerText carrying strings[2],
            // getPlaceholders, withPlaceholders with this action, withPlayer with
            // getMessagePlayer, then buildKey.
            sendMessage(getSender(this), () -> buildKey(withPlayer(withPlaceholders(getPlaceholders(withPlayerText(newMessage(FriendAcceptAllAction.strings[ints[1]]), appendText(newPlayerText(new PlayerText()), FriendAcceptAllAction.strings[ints[2]]))), this), getMessagePlayer(this))));
            return;
        }
        // Copying into a new ArrayList gives the loop its own list, so the walk does not depend on
        // the source list staying unchanged while each acceptance runs; an empty copy simply skips
        // the loop.
        final List<UUID> received = new ArrayList<>(getRequests(getFriendship(getOwner(this))));
        final Iterator iterator = iterator(received);
        while (hasNext(iterator)) {
            final UUID uuid = (UUID) next(iterator);
            // The player found for each UUID supplies the name and also serves as the accept
            // target.
            final APIPlayer apiTarget = getPlayerByUuid(getCore(), uuid);
            final FriendAcceptAction acceptAction = new FriendAcceptAction(getAcceptor(this), getName(apiTarget), apiTarget);
            // accept always runs before execute on the same FriendAcceptAction, once per UUID.
            accept(acceptAction, apiTarget);
            execute(acceptAction);
        }
    }

    /**
     * Per-slot record of one link attempt: a value (a CallSite or a MethodHandle) or the
     * LinkageError hit while linking; once stored, a slot is never replaced.
     */
    private static final class Linkage {
        /**
         * 28 slots, indices 0 to 27, one per wrapper; slot 1 is used only by bootstrapHandle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(28);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }

        static Linkage keep(int at, Object result, LinkageError failure) {
            // compareAndSet from null means only the first thread to fill a slot wins; a later
            // result is dropped and that caller gets the stored entry, so every caller shares one
            // linkage.
            cells.compareAndSet(at, null, new Linkage(result, failure));
            return cells.get(at);
        }
        /**
         * A stored failure is rethrown on every call, so a site that failed to link fails the same
         * way each time instead of retrying.
         */
        Object get() { if (error != null) throw error; return value; }

        static Object site(MethodHandle concrete, Object... args) {
            try {
                // args are (lookup, name, type) as passed by the wrappers, and the bootstrap is
                // invoked with them to produce the site.
                Object candidate = concrete.invokeWithArguments(args);
                if (!(candidate instanceof CallSite)) throw new ClassCastException();
                // args[2] is the wrapper's MethodType; a site whose target has any other type is
                // rejected so the later invokeExact never meets a mismatched handle.
                if (!((CallSite) candidate).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return candidate;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable); } }

        static Object constant(MethodHandle concrete, Object... args) {
            try {
                // Requires at least two parameters with a Lookup first before the handle is
                // invoked.
                if (concrete.type().parameterCount() < 2
                        || concrete.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // The bootstrap result goes through the identity handle for the class in args[2],
                // so invoke converts it to that type and returns it.
                return MethodHandles.identity((Class<?>) args[2]).invoke(
                        concrete.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            } }

        static LinkageError failure(ReflectiveOperationException reflective) {
            // A LinkageError cause is returned as it is; otherwise the error is picked by
            // exception type, falling back to IncompatibleClassChangeError, e.g. a
            // NoSuchMethodException with no cause becomes a NoSuchMethodError caused by that
            // exception.
            if (reflective.getCause() instanceof LinkageError)
                return (LinkageError) reflective.getCause();
            LinkageError error = new IncompatibleClassChangeError(reflective.getMessage());
            if (reflective instanceof IllegalAccessException)
                error = new IllegalAccessError(reflective.getMessage());
            if (reflective instanceof NoSuchMethodException)
                error = new NoSuchMethodError(reflective.getMessage());
            if (reflective instanceof NoSuchFieldException)
                error = new NoSuchFieldError(reflective.getMessage());
            // The cause is the original cause when there is one, otherwise the reflective
            // exception, so the stack trace keeps the lookup failure.
            error.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
            return error; }

        // Rethrows any throwable without wrapping it
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable fault) throws T {
            throw (T) fault; } }
}
