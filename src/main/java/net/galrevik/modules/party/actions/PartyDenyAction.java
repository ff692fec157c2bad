/*
 * Handles one player's denial of a pending party request, and gives value-based equals, hashCode
 * and toString over the player and the party id. A static initializer fills four tables in a fixed
 * order: a number table, a string table decoded by three helpers, call site specs copied from
 * those strings, and field types. Each step reads the one before it. Nearly every call in the
 * class goes through a private static helper. The helper links a CallSite on first use, keeps it
 * (or its linkage error) in a Linkage cell, and then invokes its target with invokeExact. perform
 * scans the request list, removes matching requests, asks the party module, and sends the player
 * one of four messages.
 */
package net.galrevik.modules.party.actions;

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
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.ModuleAction;
import net.galrevik.modules.party.PartyModule;
import net.galrevik.modules.party.models.PartyRequest;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Pairs a player with a party id for ModuleAction to run through perform. Both instance fields are
 * public and final and are set only by the constructor, so an instance's values never change after
 * construction.
 */
public class PartyDenyAction extends ModuleAction {
    /**
     * Decoded text table with 33 slots, filled once by initStrings. Slots 0 to 3 are the texts
     * perform appends after a name, 4 to 6 are the pieces toString joins, 7 is the separator
     * bootstrap splits specs on, and 8 to 32 are copied into siteSpecs. A slot filled by
     * decryptDigest or decryptDes is null when that helper caught an exception.
     */
    private static String[] strings;
    /**
     * Compared with each request's party id in perform, used in the removal predicate, and
     * compared as an int in equals and folded into hashCode.
     */
    public final int partyId;
    /**
     * Holds 25 call site specs, indexed by the integer that bootstrap parses from its name
     * argument. Bootstrap splits each spec into an owner class name, a member name, a descriptor
     * or field type index, and a kind part whose length selects the kind of lookup.
     */
    private static String[] siteSpecs;
    /**
     * This player receives every message in perform, supplies the name shown in it, and supplies
     * the UUID matched against requests. equals and hashCode both cope with a null value here.
     */
    public final APIPlayer apiPlayer;
    /**
     * Constant table read in place of literal numbers. Most slots hold an index used by
     * initStrings, initSiteSpecs or bootstrap, and slots 4 and 5 hold 59 and 43 for hashCode. It
     * must be filled before any other static table, because every other initializer indexes
     * through it.
     */
    private static int[] numbers;
    /**
     * Types for getter and setter specs, chosen by the index in a field spec: index 0 is APIPlayer
     * and index 1 is the primitive int.
     */
    private static Class[] fieldTypes;
    
    /**
     * Allocates numbers[35] = 33 slots and assigns each slot exactly once. Every index goes
     * through numbers, so slot order differs from statement order: the assignment through
     * numbers[11] fills slot 12, and the one through numbers[10] fills slot 25. It runs second in
     * the static initializer because it reads numbers.
     */
    private static void initStrings() {
        PartyDenyAction.strings = new String[PartyDenyAction.numbers[35]];
        // Slots 0 to 3 are the texts perform appends after the player name for its four outcomes:
        // first, missing, failure and deny.
        PartyDenyAction.strings[PartyDenyAction.numbers[0]] = decryptDigest("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[1]] = decryptDes("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[2]] = decryptDes("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[3]] = decryptDigest("", "");
        // Slots 4, 5 and 6 are the prefix, middle and suffix that toString places around the
        // player and the party id. decodeXor catches nothing, so an exception from it propagates
        // out of the static initializer.
        PartyDenyAction.strings[PartyDenyAction.numbers[6]] = decodeXor("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[7]] = decryptDigest("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[8]] = decryptDes("", "");
        // Slot 7 is the separator that bootstrap passes to String.split for every spec, so it is
        // read as a regular expression.
        PartyDenyAction.strings[PartyDenyAction.numbers[9]] = decodeXor("", "");
        // From slot 8 onward every string is a call site spec, copied by initSiteSpecs into
        // siteSpecs slots 0 to 24.
        PartyDenyAction.strings[PartyDenyAction.numbers[12]] = decryptDes("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[13]] = decryptDigest("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[15]] = decodeXor("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[16]] = decryptDigest("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[11]] = decryptDigest("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[18]] = decryptDes("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[20]] = decryptDes("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[19]] = decryptDes("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[21]] = decodeXor("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[23]] = decryptDigest("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[24]] = decryptDigest("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[22]] = decodeXor("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[17]] = decryptDigest("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[25]] = decryptDes("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[14]] = decryptDes("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[26]] = decodeXor("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[27]] = decryptDes("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[10]] = decodeXor("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[28]] = decryptDigest("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[29]] = decodeXor("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[30]] = decryptDigest("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[31]] = decodeXor("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[32]] = decodeXor("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[33]] = decodeXor("", "");
        PartyDenyAction.strings[PartyDenyAction.numbers[34]] = decryptDigest("", "");
    }
    
    /**
     * Accepts any PartyDenyAction, subclasses included. equals calls this through otherCanEqual
     * with the other action as receiver, so a subclass that overrides it can make a plain
     * PartyDenyAction report that the two are not equal.
     */
    public boolean canEqual(final Object other) {
        return other instanceof PartyDenyAction;
    }
    
    @Override
    public String toString() {
        // Builds the text from the inside out. A new StringBuilder gets the slot 4 prefix, then
        // the player object, the slot 5 text, the party id and the slot 6 suffix, and
        // toStringBuild turns the result into a String. Each step is its own call site, so the
        // first toString links cells 0 to 8, counting bootstrapHandle's cell 1.
        return toStringBuild(toStringAppendSuffix(toStringAppendPartyId(toStringAppendMiddle(toStringAppendApiPlayer(
                toStringAppendPrefix(new StringBuilder(), PartyDenyAction.strings[PartyDenyAction.numbers[6]]),
                toStringApiPlayer(this)), PartyDenyAction.strings[PartyDenyAction.numbers[7]]), toStringPartyId(this)),
                PartyDenyAction.strings[PartyDenyAction.numbers[8]]));
    }
    
    // Resolves a call site from its encoded owner, member name, descriptor and access kind.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument is parsed as a decimal index into siteSpecs, so it must lie
            // between 0 and 24. A non-numeric name or an index outside that range lands in the
            // catch below. The chosen spec is split on the slot 7 separator.
            final String[] parts = PartyDenyAction.siteSpecs[Integer.parseInt(name)].split(PartyDenyAction.strings[PartyDenyAction.numbers[9]]);
            // parts[0] is a binary class name loaded with Class.forName. If that class's static
            // initializer has not yet run, it runs at this point.
            final Class<?> classIn = Class.forName(parts[PartyDenyAction.numbers[0]]);
            final String memberName = parts[PartyDenyAction.numbers[1]];
            MethodHandle methodHandle = null;
            // Only the length of parts[3] is used, not its characters. A length of 0 or 1 selects
            // a static method, 2 a virtual method, 3 an instance getter, 4 a static getter, 5 an
            // instance setter, and anything longer a static setter.
            final int length = parts[PartyDenyAction.numbers[3]].length();
            if (length <= PartyDenyAction.numbers[2]) {
                // For methods, parts[2] is a JVM method descriptor such as (Ljava/lang/String;)V,
                // resolved with this class's loader. A virtual handle takes the receiver as an
                // extra first parameter.
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(parts[PartyDenyAction.numbers[2]], PartyDenyAction.class.getClassLoader());
                if (length == PartyDenyAction.numbers[2]) {
                    methodHandle = lookup.findVirtual(classIn, memberName, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, memberName, methodDesc);
                }
            } else {
                // For fields, parts[2] is instead a decimal index into fieldTypes. For example, a
                // spec with parts[2] of 1 and a parts[3] three characters long calls findGetter
                // with int.class. An index of 2 or more fails and reaches the catch.
                final Class cls = PartyDenyAction.fieldTypes[Integer.parseInt(parts[PartyDenyAction.numbers[2]])];
                if (length == PartyDenyAction.numbers[3]) {
                    methodHandle = lookup.findGetter(classIn, memberName, cls);
                } else if (length == PartyDenyAction.numbers[6]) {
                    methodHandle = lookup.findStaticGetter(classIn, memberName, cls);
                } else if (length == PartyDenyAction.numbers[7]) {
                    methodHandle = lookup.findSetter(classIn, memberName, cls);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, memberName, cls);
                }
            }
            // ConstantCallSite fixes the target permanently. Linkage.site then checks that the
            // target type equals the type the helper requested, so a spec and its helper's
            // MethodType must agree exactly, including the receiver as first parameter for virtual
            // methods and getters.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Any failure, from a bad index to a missing class or member, prints a trace and
            // returns null. Linkage.site rejects null with ClassCastException and wraps it in
            // BootstrapMethodError, and the helper keeps that as its cell's permanent failure.
            ex.printStackTrace();
            return null;
        }
    }
    
    @Override
    public void perform() {
        // First outcome: when playerCondition on this action's player returns true, the player
        // gets the text from firstMessageName followed by slot 0 text, and perform returns before
        // any request is read or removed.
        if (playerCondition(conditionPlayer(this))) {
            sendFirstMessage(firstMessageReceiver(this),
                    firstMessageText(firstMessageAppendText(firstMessageAppendName(new StringBuilder(), firstMessageName(firstMessageNamePlayer(this))),
                    PartyDenyAction.strings[PartyDenyAction.numbers[0]])));
            return;
        }
        PartyRequest request = null;
        // Scans every request from requestList without stopping at a hit. If several requests
        // match both the player's UUID and this party id, the last one in iteration order is kept.
        final Iterator iterator = requestIterator(requestList());
        while (iteratorHasNext(iterator)) {
            // The cast is checked at run time, so an element of another type throws
            // ClassCastException out of perform.
            final PartyRequest partyRequestValue = (PartyRequest) iteratorNext(iterator);
            // A request matches only when the UUID test and the party id test both hold; party ids
            // are compared as ints with ==.
            if (requesterMatches(requestPlayerId(partyRequestValue), playerId(loopApiPlayer(this))) && requestPartyId(partyRequestValue) == loopPartyId(this)) {
                request = partyRequestValue;
            }
        }
        // Second outcome: no request matched, so the player gets slot 1 text, and neither list has
        // been changed.
        if (request == null) {
            sendMissingMessage(missingMessageReceiver(this),
                    missingMessageText(missingMessageAppendText(missingMessageAppendName(new StringBuilder(), missingMessageName(missingMessageNamePlayer(this))),
                    PartyDenyAction.strings[PartyDenyAction.numbers[1]])));
            return;
        }
        // Removes every request in removalList that has this party id and this player's UUID, not
        // just the kept one. The && checks the party id first, so the UUID helpers run only for
        // requests in the same party. The predicate spells true as numbers[1] != 0 and false as
        // numbers[0] != 0. removalList is fetched through its own call site, separate from
        // requestList. The removal happens before the module check, so it stands even when the
        // failure message is sent.
        removeMatching(removalList(), (Predicate<PartyRequest>) partyRequest -> (filterRequestPartyId(partyRequest) == filterPartyId(this) && filterIdMatches(filterRequestPlayerId(partyRequest), filterPlayerId(filterApiPlayer(this)))) ? (PartyDenyAction.numbers[1] != 0) : (PartyDenyAction.numbers[0] != 0));
        // Third outcome: the int that moduleRequestValue takes from the kept request is passed to
        // the module. A false answer sends slot 2 text and ends perform.
        if (!moduleAccepts(partyModule(), moduleRequestValue(request))) {
            sendFailureMessage(failureMessageReceiver(this),
                    failureMessageText(failureMessageAppendText(failureMessageAppendName(new StringBuilder(), failureMessageName(failureMessageNamePlayer(this))),
                    PartyDenyAction.strings[PartyDenyAction.numbers[2]])));
            return;
        }
        // Fourth outcome: the module accepted, and the player gets slot 3 text. Each path through
        // perform sends exactly one message, always built as the player's name followed by that
        // outcome's text.
        sendDenyMessage(denyMessageReceiver(this),
                denyMessageText(denyMessageAppendText(denyMessageAppendName(new StringBuilder(), denyMessageName(denyMessageNamePlayer(this))),
                PartyDenyAction.strings[PartyDenyAction.numbers[3]])));
    }
    
    /**
     * Fills all 36 slots with fixed values. It runs first in the static initializer because every
     * other initializer, and most methods, index through this array. Slots 0 to 3 hold their own
     * index. Slots 4 and 5 hold hashCode constants, and the rest hold indexes that initStrings and
     * initSiteSpecs use.
     */
    private static void initNumbers() {
        (PartyDenyAction.numbers = new int[36])[0] = 0;
        PartyDenyAction.numbers[1] = 1;
        PartyDenyAction.numbers[2] = 2;
        PartyDenyAction.numbers[3] = 3;
        // 59 is the hashCode multiplier, and 43 is what a null player contributes.
        PartyDenyAction.numbers[4] = 59;
        PartyDenyAction.numbers[5] = 43;
        PartyDenyAction.numbers[6] = 4;
        PartyDenyAction.numbers[7] = 5;
        PartyDenyAction.numbers[8] = 6;
        PartyDenyAction.numbers[9] = 7;
        PartyDenyAction.numbers[10] = 25;
        PartyDenyAction.numbers[11] = 12;
        PartyDenyAction.numbers[12] = 8;
        PartyDenyAction.numbers[13] = 9;
        PartyDenyAction.numbers[14] = 22;
        PartyDenyAction.numbers[15] = 10;
        PartyDenyAction.numbers[16] = 11;
        PartyDenyAction.numbers[17] = 20;
        PartyDenyAction.numbers[18] = 13;
        PartyDenyAction.numbers[19] = 15;
        PartyDenyAction.numbers[20] = 14;
        PartyDenyAction.numbers[21] = 16;
        PartyDenyAction.numbers[22] = 19;
        PartyDenyAction.numbers[23] = 17;
        PartyDenyAction.numbers[24] = 18;
        PartyDenyAction.numbers[25] = 21;
        PartyDenyAction.numbers[26] = 23;
        PartyDenyAction.numbers[27] = 24;
        PartyDenyAction.numbers[28] = 26;
        PartyDenyAction.numbers[29] = 27;
        PartyDenyAction.numbers[30] = 28;
        PartyDenyAction.numbers[31] = 29;
        PartyDenyAction.numbers[32] = 30;
        PartyDenyAction.numbers[33] = 31;
        PartyDenyAction.numbers[34] = 32;
        PartyDenyAction.numbers[35] = 33;
    }
    
    @Override
    public int hashCode() {
        // Starts at 1, multiplies by 59 and adds the party id, then multiplies by 59 again and
        // adds the player's hash, or 43 when the player is null. For example, party id 7 with a
        // null player gives 1*59+7 = 66, then 66*59+43 = 3937. Large ids overflow and wrap, as int
        // arithmetic does.
        int i = PartyDenyAction.numbers[1];
        i = i * PartyDenyAction.numbers[4] + hashPartyId(this);
        final Object o = hashApiPlayer(this);
        i = i * PartyDenyAction.numbers[4] + ((o == null) ? PartyDenyAction.numbers[5] : hashOf(o));
        return i;
    }
    
    /**
     * Reads the value through the cell 63 call site, not the field itself. The first call links
     * that cell, and a failed link makes every later call throw the same error.
     */
    public int getPartyId() {
        return partyIdField(this);
    }
    
    /**
     * Base64-decodes value and reads the bytes as UTF-8 text. Each char is then XORed with the key
     * char at the same position modulo the key length, so the key repeats. For example, with key
     * ab, decoded chars one, two and three are XORed with a, b and a. Unlike the two decrypt
     * helpers it catches nothing, so malformed Base64 throws IllegalArgumentException out of the
     * static initializer.
     */
    private static String decodeXor(String value, final String s) {
        value = new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s.toCharArray();
        int n = PartyDenyAction.numbers[0];
        final char[] charArray2 = value.toCharArray();
        final int length = charArray2.length;
        int i = PartyDenyAction.numbers[0];
        while (i < length) {
            final char c = charArray2[i];
            // n and i always advance together, so n % charArray.length is the key position for
            // decoded char i, wrapping back to key char 0 after the last one.
            sb.append((char)(c ^ charArray[n % charArray.length]));
            " ".length();
            ++n;
            ++i;
            " ".length();
        }
        // The result is a new String of exactly as many chars as the decoded text, since XOR maps
        // each char to one char.
        return String.valueOf(sb);
    }
    
    /**
     * Reads through the cell 64 call site with the same lazy linking and failure caching as every
     * other helper.
     */
    public APIPlayer getApiPlayer() {
        return apiPlayerField(this);
    }
    
    /**
     * Stores both values as given, with no checks. equals and hashCode accept a null player, but
     * perform passes the player straight into its call sites.
     */
    public PartyDenyAction(final APIPlayer apiPlayer, final int partyId) {
        this.apiPlayer = apiPlayer;
        this.partyId = partyId;
    }
    
    /**
     * Hashes the key string s as UTF-8 with MessageDigest and uses the whole digest as the secret
     * key. It then decrypts the Base64-decoded value in mode numbers[2], which is 2, the value of
     * Cipher.DECRYPT_MODE. Any failure prints a stack trace and returns null, so the string slot
     * stays null and the error only shows when that slot is later used.
     */
    private static String decryptDigest(final String value, final String s) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(PartyDenyAction.numbers[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Works like decryptDigest, except that Arrays.copyOf cuts or zero-pads the digest to
     * numbers[12] = 8 bytes, the key length DES takes. The cipher is DES with the provider's
     * default mode and padding. Failure also yields null after a printed trace.
     */
    private static String decryptDes(final String value, final String s) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), PartyDenyAction.numbers[12]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(PartyDenyAction.numbers[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Allocates numbers[10] = 25 slots and copies string slots 8 to 32 into them in a shuffled
     * order, with each spec slot assigned exactly once. For example, the first assignment puts
     * string slot 8 into spec slot 12, and the last puts string slot 32 into spec slot 18. It must
     * run after initStrings. A null string slot becomes a null spec, which fails only when
     * bootstrap tries to split it.
     */
    private static void initSiteSpecs() {
        (PartyDenyAction.siteSpecs = new String[PartyDenyAction.numbers[10]])[PartyDenyAction.numbers[11]] = PartyDenyAction.strings[PartyDenyAction.numbers[12]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[8]] = PartyDenyAction.strings[PartyDenyAction.numbers[13]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[14]] = PartyDenyAction.strings[PartyDenyAction.numbers[15]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[12]] = PartyDenyAction.strings[PartyDenyAction.numbers[16]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[17]] = PartyDenyAction.strings[PartyDenyAction.numbers[11]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[9]] = PartyDenyAction.strings[PartyDenyAction.numbers[18]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[19]] = PartyDenyAction.strings[PartyDenyAction.numbers[20]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[21]] = PartyDenyAction.strings[PartyDenyAction.numbers[19]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[6]] = PartyDenyAction.strings[PartyDenyAction.numbers[21]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[22]] = PartyDenyAction.strings[PartyDenyAction.numbers[23]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[15]] = PartyDenyAction.strings[PartyDenyAction.numbers[24]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[16]] = PartyDenyAction.strings[PartyDenyAction.numbers[22]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[2]] = PartyDenyAction.strings[PartyDenyAction.numbers[17]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[20]] = PartyDenyAction.strings[PartyDenyAction.numbers[25]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[23]] = PartyDenyAction.strings[PartyDenyAction.numbers[14]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[13]] = PartyDenyAction.strings[PartyDenyAction.numbers[26]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[7]] = PartyDenyAction.strings[PartyDenyAction.numbers[27]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[3]] = PartyDenyAction.strings[PartyDenyAction.numbers[10]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[27]] = PartyDenyAction.strings[PartyDenyAction.numbers[28]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[25]] = PartyDenyAction.strings[PartyDenyAction.numbers[29]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[18]] = PartyDenyAction.strings[PartyDenyAction.numbers[30]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[26]] = PartyDenyAction.strings[PartyDenyAction.numbers[31]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[0]] = PartyDenyAction.strings[PartyDenyAction.numbers[32]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[1]] = PartyDenyAction.strings[PartyDenyAction.numbers[33]];
        PartyDenyAction.siteSpecs[PartyDenyAction.numbers[24]] = PartyDenyAction.strings[PartyDenyAction.numbers[34]];
    }
    
    /**
     * Two entries only, so a field spec's type index must be 0 or 1. Any other index makes
     * bootstrap throw internally and return null.
     */
    private static void initFieldTypes() {
        (PartyDenyAction.fieldTypes = new Class[PartyDenyAction.numbers[2]])[PartyDenyAction.numbers[1]] = Integer.TYPE;
        PartyDenyAction.fieldTypes[PartyDenyAction.numbers[0]] = APIPlayer.class;
    }
    
    static {
        // Order matters: numbers comes before everything, and strings before siteSpecs. fieldTypes
        // and siteSpecs are read only when a call site is first linked, which cannot happen before
        // this initializer finishes.
        initNumbers();
        initStrings();
        initSiteSpecs();
        initFieldTypes();
    }
    
    @Override
    public boolean equals(final Object o) {
        // Identity shortcut. Throughout equals, true is spelled numbers[1] != 0 and false is
        // spelled numbers[0] != 0.
        if (o == this) {
            return PartyDenyAction.numbers[1] != 0;
        }
        if (!(o instanceof PartyDenyAction)) {
            return PartyDenyAction.numbers[0] != 0;
        }
        final PartyDenyAction partyDenyAction = (PartyDenyAction)o;
        // Passes the other action as receiver and this as argument, so the other side's canEqual
        // decides whether it accepts this one.
        if (!otherCanEqual(partyDenyAction, this)) {
            return PartyDenyAction.numbers[0] != 0;
        }
        // Party ids are ints compared with !=, each side read through its own call site.
        if (equalsOwnPartyId(this) != equalsOtherPartyId(partyDenyAction)) {
            return PartyDenyAction.numbers[0] != 0;
        }
        final Object o2 = equalsOwnApiPlayer(this);
        final Object o3 = equalsOtherApiPlayer(partyDenyAction);
        // Null-aware comparison: two null players count as equal and a single null does not.
        // Otherwise objectsEqual decides, with this side's player as receiver.
        if (o2 == null) {
            if (o3 != null) {
                return PartyDenyAction.numbers[0] != 0;
            }
        }
        else if (!objectsEqual(o2, o3)) {
            return PartyDenyAction.numbers[0] != 0;
        }
        // Reached only when the class check, the canEqual check, the party ids and the players all
        // agree.
        return PartyDenyAction.numbers[1] != 0;
    }
    
    /**
     * Cell 0 helper, and the pattern every helper below repeats. It reads the cell, and if the
     * cell is empty it links a call site through bootstrapHandle with the exact MethodType used in
     * the invocation below, then keeps it. A LinkageError during linking is kept instead, so every
     * later call rethrows that same error without retrying.
     */
    private static String toStringBuild(final StringBuilder receiver) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call's static type to match the target exactly, which is
            // why the result is cast to String and the argument keeps its declared StringBuilder
            // type. Any throwable from the target, checked or not, is rethrown unchanged by
            // Linkage.pass.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 1 keeps the handle of a static method on this class, found by findStatic with
     * bootstrapType. Every helper calls this when its own cell is empty, so a failed lookup here
     * makes every later link in the class fail. Reflective exceptions are first mapped to a
     * LinkageError by Linkage.failure, so they can be kept like any other linkage failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(PartyDenyAction.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the kept LinkageError if the lookup failed, including on every call after the
        // first failure.
        return (MethodHandle) linked.get();
    }
    
    /**
     * Shape required of the bootstrap: a lookup, a name and an expected type go in, and a CallSite
     * comes out.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    /**
     * Type for cells 0, 13, 30, 48 and 55, each of which turns a StringBuilder into its String.
     */
    private static MethodType builderToStringType() {
        final Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }
    
    /**
     * Cell 2 appends the slot 6 suffix as the last piece before toStringBuild.
     */
    private static StringBuilder toStringAppendSuffix(final StringBuilder receiver, final String argument) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Shared by every cell that appends a String to a StringBuilder and returns a StringBuilder:
     * 2, 4, 6, 14, 15, 31, 32, 49, 50, 56 and 57. Each cell still has its own spec, so sharing a
     * type does not mean sharing a target.
     */
    private static MethodType appendStringType() {
        final Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }
    
    /**
     * Cell 3 takes the party id as a primitive int, so its type uses int.class and no boxing
     * happens on the way in.
     */
    private static StringBuilder toStringAppendPartyId(final StringBuilder receiver, final int argument) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Differs from appendStringType only in the second parameter; an Integer target would not pass
     * the exact type check.
     */
    private static MethodType appendIntType() {
        final Class<?>[] parameters = {StringBuilder.class, int.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }
    
    /**
     * Cell 4 appends the slot 5 text between the player and the party id.
     */
    private static StringBuilder toStringAppendMiddle(final StringBuilder receiver, final String argument) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 5 passes the player as Object, so the linked target must take Object and not APIPlayer,
     * or the type check in Linkage.site fails.
     */
    private static StringBuilder toStringAppendApiPlayer(final StringBuilder receiver, final Object argument) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType appendObjectType() {
        final Class<?>[] parameters = {StringBuilder.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }
    
    /**
     * Cell 6 makes the first append on the fresh builder, with the slot 4 prefix.
     */
    private static StringBuilder toStringAppendPrefix(final StringBuilder receiver, final String argument) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 7 supplies the player for toString.
     */
    private static APIPlayer toStringApiPlayer(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Type (PartyDenyAction)APIPlayer, shared by cells 7, 10, 12, 17, 25, 29, 34, 42, 47, 52, 54,
     * 59, 61, 64, 68 and 69.
     */
    private static MethodType apiPlayerAccessType() {
        final Class<?>[] parameters = {PartyDenyAction.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }
    
    /**
     * Cell 8 supplies the party id for toString.
     */
    private static int toStringPartyId(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", partyIdAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Type (PartyDenyAction)int, shared by cells 8, 27, 38, 60, 63, 66 and 67.
     */
    private static MethodType partyIdAccessType() {
        final Class<?>[] parameters = {PartyDenyAction.class};
        return MethodType.methodType(int.class, parameters);
    }
    
    /**
     * Cell 9's boolean result decides perform's first outcome before any request is read.
     */
    private static boolean playerCondition(final APIPlayer receiver) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerConditionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType playerConditionType() {
        final Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(boolean.class, parameters);
    }
    
    /**
     * Cell 10 gives the player that playerCondition is asked about.
     */
    private static APIPlayer conditionPlayer(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 11 is the first-outcome sender. Its target returns void, so the invocation is a plain
     * statement with no cast, matching void.class in its type.
     */
    private static void sendFirstMessage(final APIPlayer receiver, final String argument) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Shared by all four message senders: cells 11, 28, 46 and 53.
     */
    private static MethodType playerMessageType() {
        final Class<?>[] parameters = {APIPlayer.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }
    
    /**
     * Cell 12 gives the player who receives the first-outcome message.
     */
    private static APIPlayer firstMessageReceiver(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 13 turns the first-outcome builder into the message text.
     */
    private static String firstMessageText(final StringBuilder receiver) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 14 appends the slot 0 text after the name.
     */
    private static StringBuilder firstMessageAppendText(final StringBuilder receiver, final String argument) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 15 appends the name to the empty builder, so the name always comes before the outcome
     * text.
     */
    private static StringBuilder firstMessageAppendName(final StringBuilder receiver, final String argument) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 16 gets the name from the player that cell 17 supplies.
     */
    private static String firstMessageName(final APIPlayer receiver) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Type (APIPlayer)String, used by the four name helpers: cells 16, 33, 51 and 58.
     */
    private static MethodType playerNameType() {
        final Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }
    
    /**
     * Cell 17 gives the player whose name starts the first-outcome message.
     */
    private static APIPlayer firstMessageNamePlayer(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 18 uses raw Iterator and List types, matching the raw types in its MethodType; perform
     * casts each element itself.
     */
    private static Iterator requestIterator(final List receiver) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listIteratorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType listIteratorType() {
        final Class<?>[] parameters = {List.class};
        return MethodType.methodType(Iterator.class, parameters);
    }
    
    /**
     * Cell 19 takes no arguments, so its spec can only be a no-argument static method or a static
     * getter, the only kinds whose handles take no leading receiver.
     */
    private static List requestList() {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Type for cells 19 and 36.
     */
    private static MethodType listSupplierType() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(List.class, parameters);
    }
    
    /**
     * Cell 20 controls the scan loop in perform; the loop ends once it returns false.
     */
    private static boolean iteratorHasNext(final Iterator receiver) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorHasNextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType iteratorHasNextType() {
        final Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(boolean.class, parameters);
    }
    
    /**
     * Cell 21 returns Object, which is why perform casts each element to PartyRequest.
     */
    private static Object iteratorNext(final Iterator receiver) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorNextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType iteratorNextType() {
        final Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(Object.class, parameters);
    }
    
    /**
     * Cell 22 types its second parameter as Object, so a target declared with a UUID second
     * parameter would fail the exact type check.
     */
    private static boolean requesterMatches(final UUID receiver, final Object argument) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidEqualsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Type for cells 22 and 39.
     */
    private static MethodType uuidEqualsType() {
        final Class<?>[] parameters = {UUID.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }
    
    /**
     * Cell 23 gives the UUID taken from each request during the scan.
     */
    private static UUID requestPlayerId(final PartyRequest receiver) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", requestUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Type for cells 23 and 40.
     */
    private static MethodType requestUuidType() {
        final Class<?>[] parameters = {PartyRequest.class};
        return MethodType.methodType(UUID.class, parameters);
    }
    
    /**
     * Cell 24 gives the UUID of this action's player during the scan. It is called once per
     * request because the loop condition recomputes it.
     */
    private static UUID playerId(final APIPlayer receiver) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Type for cells 24 and 41.
     */
    private static MethodType playerUuidType() {
        final Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(UUID.class, parameters);
    }
    
    /**
     * Cell 25 gives the player whose UUID the scan compares against.
     */
    private static APIPlayer loopApiPlayer(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 26 gives each request's party id during the scan.
     */
    private static int requestPartyId(final PartyRequest receiver) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", requestIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Type (PartyRequest)int, shared by cells 26, 37 and 45. Cell 45 is linked from its own spec,
     * so it need not read the same member as cell 26.
     */
    private static MethodType requestIntType() {
        final Class<?>[] parameters = {PartyRequest.class};
        return MethodType.methodType(int.class, parameters);
    }
    
    /**
     * Cell 27 gives this action's party id for the scan, recomputed for every request whose UUID
     * matched.
     */
    private static int loopPartyId(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", partyIdAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 28 sends the second-outcome message, when no request matched.
     */
    private static void sendMissingMessage(final APIPlayer receiver, final String argument) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 29 gives the player who receives the second-outcome message.
     */
    private static APIPlayer missingMessageReceiver(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 30 turns the second-outcome builder into the message text.
     */
    private static String missingMessageText(final StringBuilder receiver) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 31 appends the slot 1 text after the name.
     */
    private static StringBuilder missingMessageAppendText(final StringBuilder receiver, final String argument) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 32 appends the name to the empty builder for the second outcome.
     */
    private static StringBuilder missingMessageAppendName(final StringBuilder receiver, final String argument) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 33 gets the name from the player that cell 34 supplies.
     */
    private static String missingMessageName(final APIPlayer receiver) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 34 gives the player whose name starts the second-outcome message.
     */
    private static APIPlayer missingMessageNamePlayer(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 35 returns whether anything was removed, a result that perform ignores.
     */
    private static boolean removeMatching(final List receiver, final Predicate argument) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listRemovalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * A raw Predicate matches the lambda, whose PartyRequest parameter type is erased at this
     * call.
     */
    private static MethodType listRemovalType() {
        final Class<?>[] parameters = {List.class, Predicate.class};
        return MethodType.methodType(boolean.class, parameters);
    }
    
    /**
     * Cell 36 fetches the list to remove from, through a call site separate from cell 19's.
     */
    private static List removalList() {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 37 and the four helpers after it run inside the removal predicate, so the first removal
     * links them. Each is called once per element the predicate tests.
     */
    private static int filterRequestPartyId(final PartyRequest receiver) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", requestIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 38 gives this action's party id, compared with == against each request's party id in
     * the predicate.
     */
    private static int filterPartyId(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", partyIdAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 39 does the predicate's UUID test. It runs only for requests whose party id already
     * matched.
     */
    private static boolean filterIdMatches(final UUID receiver, final Object argument) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidEqualsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 40 gives the request's UUID inside the predicate.
     */
    private static UUID filterRequestPlayerId(final PartyRequest receiver) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", requestUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 41 gives the player's UUID inside the predicate.
     */
    private static UUID filterPlayerId(final APIPlayer receiver) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 42 gives the player whose UUID the predicate compares against.
     */
    private static APIPlayer filterApiPlayer(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 43's answer separates perform's third outcome (false) from its fourth (true).
     */
    private static boolean moduleAccepts(final PartyModule receiver, final int argument) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleRequestType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType moduleRequestType() {
        final Class<?>[] parameters = {PartyModule.class, int.class};
        return MethodType.methodType(boolean.class, parameters);
    }
    
    /**
     * Cell 44 takes no arguments, so, as with requestList, its spec must be a static method or a
     * static getter.
     */
    private static PartyModule partyModule() {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (PartyModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Type for cell 44 only.
     */
    private static MethodType moduleSupplierType() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(PartyModule.class, parameters);
    }
    
    /**
     * Cell 45 gives the int from the kept request that is passed to the module.
     */
    private static int moduleRequestValue(final PartyRequest receiver) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", requestIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 46 sends the third-outcome message, when the module refused.
     */
    private static void sendFailureMessage(final APIPlayer receiver, final String argument) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 47 gives the player who receives the third-outcome message.
     */
    private static APIPlayer failureMessageReceiver(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 48 turns the third-outcome builder into the message text.
     */
    private static String failureMessageText(final StringBuilder receiver) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 49 appends the slot 2 text after the name.
     */
    private static StringBuilder failureMessageAppendText(final StringBuilder receiver, final String argument) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 50 appends the name to the empty builder for the third outcome.
     */
    private static StringBuilder failureMessageAppendName(final StringBuilder receiver, final String argument) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 51 gets the name from the player that cell 52 supplies.
     */
    private static String failureMessageName(final APIPlayer receiver) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 52 gives the player whose name starts the third-outcome message.
     */
    private static APIPlayer failureMessageNamePlayer(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 53 sends the fourth-outcome message, after the module accepted.
     */
    private static void sendDenyMessage(final APIPlayer receiver, final String argument) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 54 gives the player who receives the fourth-outcome message.
     */
    private static APIPlayer denyMessageReceiver(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 55 turns the fourth-outcome builder into the message text.
     */
    private static String denyMessageText(final StringBuilder receiver) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 56 appends the slot 3 text after the name.
     */
    private static StringBuilder denyMessageAppendText(final StringBuilder receiver, final String argument) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 57 appends the name to the empty builder for the fourth outcome.
     */
    private static StringBuilder denyMessageAppendName(final StringBuilder receiver, final String argument) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 58 gets the name from the player that cell 59 supplies.
     */
    private static String denyMessageName(final APIPlayer receiver) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 59 gives the player whose name starts the fourth-outcome message.
     */
    private static APIPlayer denyMessageNamePlayer(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 60 gives the int that hashCode adds after the first multiplication by 59.
     */
    private static int hashPartyId(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", partyIdAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 61 gives the player that hashCode checks for null.
     */
    private static APIPlayer hashApiPlayer(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 62 is called only with a non-null player, because hashCode substitutes 43 for null
     * before reaching it.
     */
    private static int hashOf(final Object receiver) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectHashType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * The receiver is typed Object, so the target must take Object exactly, not APIPlayer.
     */
    private static MethodType objectHashType() {
        final Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }
    
    /**
     * Cell 63 backs getPartyId.
     */
    private static int partyIdField(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", partyIdAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 64 backs getApiPlayer.
     */
    private static APIPlayer apiPlayerField(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 65 asks the other action whether it accepts this one as an equal.
     */
    private static boolean otherCanEqual(final PartyDenyAction receiver, final Object argument) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", canEqualType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * The receiver is PartyDenyAction and the argument is Object, matching the signature of
     * canEqual.
     */
    private static MethodType canEqualType() {
        final Class<?>[] parameters = {PartyDenyAction.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }
    
    /**
     * Cell 66 gives this side's party id in equals.
     */
    private static int equalsOwnPartyId(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", partyIdAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 67 gives the other side's party id in equals.
     */
    private static int equalsOtherPartyId(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", partyIdAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 68 gives this side's player in equals.
     */
    private static APIPlayer equalsOwnApiPlayer(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 69 gives the other side's player in equals.
     */
    private static APIPlayer equalsOtherApiPlayer(final PartyDenyAction receiver) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 70 is the last cell, the highest index the 71-slot array holds. It is reached only when
     * this side's player is non-null.
     */
    private static boolean objectsEqual(final Object receiver, final Object argument) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectEqualsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Both parameters are Object, so the first one acts as the receiver of an equals-style call.
     */
    private static MethodType objectEqualsType() {
        final Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }
    
    // Holds the linked call site (or the linkage failure) for each call site index.
    private static final class Linkage
    {
        /**
         * One slot per helper, indexes 0 to 70. Each slot goes from null to a Linkage once and
         * never changes after that.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * The linked CallSite, or for cell 1 the bootstrap MethodHandle; null when linking failed.
         */
        final Object value;
        /**
         * The kept failure; when set, get throws it on every call.
         */
        final LinkageError error;
        
        Linkage(final Object o, final LinkageError linkageError) {
            this.value = o;
            this.error = linkageError;
        }
        
        /**
         * compareAndSet stores only into an empty slot, and the slot is then read back. When two
         * threads link the same cell at once, both return the first stored Linkage, and the other
         * thread's call site or error is dropped. A kept failure is never replaced.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        /**
         * Rethrows the same LinkageError instance each time, so a link that failed once fails on
         * every later use of that helper.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs the bootstrap handle with the lookup, the name and the expected type as its three
         * arguments. It then insists on a CallSite whose target type equals array[2], the expected
         * type.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments;
                // Covers both a null result, such as bootstrap's return on failure, and a result
                // of any other type.
                if (!((invokeWithArguments = methodHandle.invokeWithArguments(array)) instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors, LinkageErrors included, pass through unchanged so that the helper's
                // catch clause can keep them.
                throw error;
            }
            catch (Throwable t) {
                // Anything else, including the two exceptions thrown above, is wrapped in
                // BootstrapMethodError. That is itself a LinkageError, so the helpers' catch
                // clauses see every linking failure.
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < "  ".length() || methodHandle.type().parameterType(PartyDenyAction.numbers[0]) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Prefers a LinkageError already carried as the cause. Otherwise it picks the Error
         * matching the reflective exception, falling back to IncompatibleClassChangeError, and
         * sets the cause to the original cause or, if there is none, the exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * Rethrows any throwable without wrapping. The unchecked cast to T is erased at run time,
         * so checked exceptions escape methods that do not declare them. It never returns; the
         * RuntimeException return type only lets callers write throw before the call so the
         * compiler sees the path end.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
        
        static {
            // Sized 71 to match helper indexes 0 to 70. A helper with index 71 or more would throw
            // IndexOutOfBoundsException on its first cell read.
            cells = new AtomicReferenceArray<Linkage>(71);
        }
    }
}
