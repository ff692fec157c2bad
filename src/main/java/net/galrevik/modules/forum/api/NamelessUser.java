/*
 * Holds one forum user, identified by id, username, UUID or Discord id, and turns each query or
 * change into requests through a RequestHandler, reading the answers out of BSON Documents. Nearly
 * every field access and library call goes through a private static site$ helper. On first use,
 * that helper asks bootstrap (reached through handle$0) to resolve a numbered descriptors entry
 * into a method or field handle, checks the handle's type, and caches the call site or linkage
 * error in a Linkage slot. The static initializer must build constants, then strings, then
 * descriptors and classes, because each table is indexed through the one before it. Getters fetch
 * the user document lazily through loadUserInfo, while most changing calls post a Document and
 * then run an entry-47 site on the user.
 */
package net.galrevik.modules.forum.api;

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
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.forum.api.exception.AccountAlreadyActivatedException;
import net.galrevik.modules.forum.api.exception.InvalidValidateCodeException;

import org.bson.Document;

public final class NamelessUser {

    // lookup tables for numbers, strings, field types and call site targets
    private static int[] constants;
    /**
     * Text table built by initStrings and sized by constants[102], which works out to 0xEA ^ 0x8F
     * = 101 slots. A slot written by decryptDes or decrypt holds null if that decryption failed,
     * and any later use that calls a method on it fails at that point.
     */
    private static String[] strings;
    /**
     * Field types for the field-access entries that bootstrap resolves, indexed by the decimal
     * number in the third descriptor part. initDescriptors sizes it with constants[8] (0x96 ^ 0x91
     * = 7) and fills indices 0 to 6.
     */
    private static Class<?>[] classes;
    /**
     * Call-site entries indexed by the number string each site helper passes, "0" through "56".
     * Its length constants[45] works out to 150 ^ 175 = 57, so every number a site names falls
     * inside the array.
     */
    private static String[] descriptors;

    static {
        // initConstants fills constants first. Both string routines below index into that table,
        // so nothing that uses them may run before it.
        initConstants();
        initStrings();
        // initDescriptors must come after initStrings because it copies entries out of strings.
        // bootstrap also splits each entry with strings[constants[44]], so no site helper can link
        // until both tables exist.
        initDescriptors();
    }

    /**
     * Base64-decodes obj, reads the bytes as UTF-8 text, and XORs each char with the key char at
     * the same position modulo the key length, so the key repeats. For example, with a three-char
     * key the fourth text char (index 3) uses key char 0 again, and a text char 0x61 against a key
     * char 0x62 gives 0x03. n and i both start at constants[1], which is 0.
     */
    private static String decodeXor(final String obj, final String key) {
        String s = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int n = constants[1];
        final char[] charArray2 = s.toCharArray();
        for (int length = charArray2.length, i = constants[1]; i < length; ++i, ++n) {
            final char c = charArray2[i];
            // The XOR works on 16-bit chars rather than bytes, so a result char can be any value
            // up to 0xFFFF, not only an ASCII one.
            sb.append((char) (c ^ charArray[n % charArray.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * Decrypts Base64 DES text with a key cut from the MD5 of s. MD5 gives 16 bytes and only the
     * first constants[9] are kept; DES accepts exactly 8, so init fails for any other count.
     */
    private static String decryptDes(final String obj, final String s) {
        try {
            // constants[9] is 0x8F ^ 0x87 = 8, so the first eight of the sixteen MD5 bytes form
            // the key, which matches the DES key size.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(s.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // Mode constants[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher decrypts. A
            // mode of 1 would set it up to encrypt the Base64 bytes instead.
            instance.init(constants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any failure, such as bad Base64, a wrong key or bad padding, is printed and becomes
            // null. The strings slot it fills ends up null, and class initialization does not
            // stop.
            ex.printStackTrace();
            return null;
        }
    }

    // resolves a call site from its entry: owner class, member name, descriptor or type index, and kind
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // These locals are declared up front so the single try below covers every step. Any
        // Exception between parsing the number and creating the call site ends in the same null
        // result.
        String[] splits = null;
        Class<?> clazz = null;
        String splits2 = null;
        MethodHandle methodHandle = null;
        Class<?> clazz2 = null;
        MethodType fromMethodDescriptorString = null;
        int length = 0;
        try {
            // s must parse as an index into descriptors. A bad number, an unknown class or a
            // missing member is caught below and yields a null call site.
            splits = descriptors[Integer.parseInt(s)].split(strings[constants[44]]);
            // Part 0 names the owner class, loaded through Class.forName with the defining loader
            // of NamelessUser. Part constants[3] (1) is the member name. A descriptor with fewer
            // than four parts throws ArrayIndexOutOfBoundsException, which the catch also turns
            // into null.
            clazz = Class.forName(splits[constants[1]]);
            splits2 = splits[constants[3]];
            // The member kind comes from the length of this field, not its text: up to
            // constants[2] (which is 2) means a method, and anything longer means a field
            // accessor.
            length = splits[constants[4]].length();
            // Worked example: a marker two characters long selects findVirtual, whose handle takes
            // the receiver object as its first parameter. A marker of one character, or an empty
            // one, selects findStatic, whose handle does not. In both cases part 2 must be a JVM
            // method descriptor.
            if (length <= constants[2]) {
                fromMethodDescriptorString = MethodType.fromMethodDescriptorString(splits[constants[2]], NamelessUser.class.getClassLoader());
                if (length == constants[2]) {
                    methodHandle = lookup.findVirtual(clazz, splits2, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(clazz, splits2, fromMethodDescriptorString);
                }
            } else {
                // For fields the same slot holds a decimal index into classes that gives the
                // field type. Lengths 3, constants[5] and constants[6] pick an instance
                // getter, a static getter and an instance setter; any other length picks a static
                // setter.
                clazz2 = classes[Integer.parseInt(splits[constants[2]])];
                // The handle shapes differ by kind. An instance getter is (Owner)Type, a static
                // getter is ()Type, an instance setter is (Owner, Type)void and a static setter is
                // (Type)void. Worked: a marker of length 4 (constants[5]) gives the static getter,
                // and length 5 (constants[6]) gives the instance setter.
                if (length == constants[4]) {
                    methodHandle = lookup.findGetter(clazz, splits2, clazz2);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findStaticGetter(clazz, splits2, clazz2);
                } else if (length == constants[6]) {
                    methodHandle = lookup.findSetter(clazz, splits2, clazz2);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, splits2, clazz2);
                }
            }
            // The methodType argument plays no part in the lookup. Linkage.site compares it with
            // the target afterwards. ConstantCallSite fixes the target for good, so once a slot
            // caches it the member cannot be resolved again.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Returning null here makes Linkage.site throw a ClassCastException, which it wraps in
            // a BootstrapMethodError. The site helper stores that error in its slot, so every
            // later call through that helper rethrows it.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Set once from the constructor argument. getApi does not read this field; it returns what
     * site$4 yields.
     */
    public final NamelessAPI api;
    /**
     * Taken in the constructor by passing api through site$155 (entry 0). This happens before any
     * identity argument is checked.
     */
    public final RequestHandler requests;
    public int id;
    public String username;
    public Optional<Long> discordId;
    public Optional<UUID> uuid;
    public Document userInfo;

    /**
     * Loads the user document only when site$0 returns null. It then reads the Boolean under
     * strings[constants[19]] with entry 17 and turns it into a primitive with entry 18.
     * loadUserInfo uses the same entry pair for its existence check.
     */
    public boolean isBanned() throws NamelessException {
        if (site$0(this) == null) {
            this.loadUserInfo();
        }
        return site$1(site$2(site$3(this), strings[constants[19]]));
    }

    /**
     * Returns whatever entry 20 yields for this user. No request and no load happen here.
     */
    public NamelessAPI getApi() {
        return site$4(this);
    }

    /**
     * Walks the list from site$6 (entry 32) in order and asks site$9 about each Group. It never
     * calls loadUserInfo itself, so it depends only on what entry 32 yields at the time of the
     * call.
     */
    public boolean isStaff() throws NamelessException {
        Group primary;
        Iterator<Group> iterator = site$5(site$6(this));
        while (site$7(iterator)) {
            // site$8 returns Object, so an element that is not a Group fails here with a
            // ClassCastException.
            primary = (Group) site$8(iterator);
            if (site$9(primary)) {
                // constants[3] is 1, so this returns true at the first group for which site$9
                // holds, and the remaining groups are not checked.
                return constants[3] != 0;
            }
        }
        // constants[1] is 0, so this returns false when no group passes site$9, including when the
        // list is empty.
        return constants[1] != 0;
    }

    /**
     * Same shape as isBanned, but the key is strings[constants[20]] and the links live in slots 11
     * to 14. A failed link here leaves isBanned's own slots untouched, and the reverse holds too.
     */
    public boolean isVerified() throws NamelessException {
        if (site$10(this) == null) {
            this.loadUserInfo();
        }
        return site$11(site$12(site$13(this), strings[constants[20]]));
    }

    /**
     * Posts the code s together with this user's number (entry 41, made an Integer by entry 10),
     * using the action from entry 55. It then passes null through entry 19, the entry loadUserInfo
     * uses to store its response. API error 28 becomes InvalidValidateCodeException, 32 becomes
     * AccountAlreadyActivatedException, and any other code is rethrown unchanged.
     */
    public void verifyMinecraft(final String s) throws InvalidValidateCodeException, AccountAlreadyActivatedException, NamelessException {
        // The result of site$14 is discarded. If it throws, the method ends before any Document is
        // built or sent.
        site$14(s, strings[constants[41]]);
        final Document document = new Document();
        site$15(document, strings[constants[42]], site$16(site$17(this)));
        site$18(document, strings[constants[43]], s);
        try {
            // lets the catch below compile whatever the request call declares
            if (false) {
                throw (ApiError) null;
            }
            // The Document that entry 46 returns is discarded. Only a thrown ApiError changes the
            // outcome, and it arrives here unwrapped because Linkage.pass rethrows targets'
            // exceptions as they are.
            site$19(site$20(this), site$21(), document);
            // Runs only after the request returned normally, so a failed verification leaves the
            // stored document as it was.
            site$22(this, null);
        } catch (ApiError apiError) {
            // The two new exceptions carry no message and no cause, so the code and text held by
            // apiError are lost on those paths.
            switch (site$23(apiError)) {
                case 28: {
                    throw new InvalidValidateCodeException();
                }
                case 32: {
                    throw new AccountAlreadyActivatedException();
                }
                default: {
                    throw apiError;
                }
            }
        }
    }

    /**
     * Builds a two-key body: the user's number under strings[constants[30]], and a Set made by
     * entry 44 from the Integer of n under strings[constants[31]]. It posts the body with the
     * entry-49 action, then runs entry 47 on this user. Nothing here checks n, so a negative or
     * unknown group number is sent as is.
     */
    public void removeGroup(final int n) throws NamelessException {
        final Document document = new Document();
        site$24(document, strings[constants[30]], site$25(site$26(this)));
        site$27(document, strings[constants[31]], site$28(site$29(n)));
        site$30(site$31(this), site$32(), document);
        // Runs only if the post returned without throwing. The response Document itself is
        // ignored.
        site$33(this);
    }

    /**
     * Worked example: when site$36 reports 2 for the list from entry 32, site$38 is asked for
     * index constants[1], which is 0, and its result is wrapped by site$37. When site$36 reports
     * 0, the result of site$39 is returned instead. The load happens only when site$34 yields
     * null.
     */
    public Optional<Group> getPrimaryGroup() throws NamelessException {
        if (site$34(this) == null) {
            this.loadUserInfo();
        }
        final List<Group> groupsOf = site$35(this);
        if (site$36(groupsOf) > 0) {
            return site$37(site$38(groupsOf, constants[1]));
        }
        return site$39();
    }

    public Optional<Long> getDiscordId() throws NamelessException {
        if (site$40(this) == null) {
            this.loadUserInfo();
            // Reached only while site$40 yields null. The value is taken from the entry under
            // strings[constants[14]] when site$41 reports it; otherwise site$48 receives
            // site$49().
            if (site$41(site$42(this), strings[constants[14]])) {
                // The long from entry 29 under strings[constants[15]] is made a Long by entry 4
                // and wrapped by entry 5 before entry 6 stores it. Entry 6 is also the one the
                // constructor stores its discord argument through.
                site$43(this, site$44(site$45(site$46(strings[constants[15]], site$47(this)))));
            } else {
                site$48(this, site$49());
            }
        }
        // Once entry 6 has stored a value that site$40 then reports as non-null, later calls skip
        // both the load and the lookup and go straight here.
        return site$50(this);
    }

    /**
     * Reads a long under strings[constants[18]] and multiplies it by 1000 before building the
     * Date, so the stored number is treated as seconds. Worked: 86400 becomes 86400000
     * milliseconds. The product is a long, so only values above about 9.2e15 seconds would
     * overflow.
     */
    public Date getLastOnline() throws NamelessException {
        if (site$51(this) == null) {
            this.loadUserInfo();
        }
        return new Date(site$52(strings[constants[18]], site$53(this)) * 1000L);
    }

    /**
     * Follows the same flow as removeGroup(int), with three differences: the group number is
     * wrapped by entry 48, which returns a List rather than a Set; the action comes from entry 45;
     * and the keys are strings[constants[26]] and strings[constants[27]].
     */
    public void addGroup(final int n) throws NamelessException {
        final Document document = new Document();
        site$54(document, strings[constants[26]], site$55(site$56(this)));
        site$57(document, strings[constants[27]], site$58(site$59(n)));
        site$60(site$61(this), site$62(), document);
        site$63(this);
    }


    /**
     * Uses the same seconds-to-milliseconds conversion as getLastOnline, but with the key
     * strings[constants[17]] and its own slots 65 to 67.
     */
    public Date getRegisteredDate() throws NamelessException {
        if (site$64(this) == null) {
            loadUserInfo();
        }
        long i = site$65(strings[constants[17]], site$66(this));
        // Despite its name, epochSecond holds milliseconds, the product that Date expects.
        long epochSecond = i * 1000L;
        return new Date(epochSecond);
    }

    /**
     * Fills the call-site name and class tables from the string constants.
     */
    private static void initDescriptors() {
        // Each line maps one entry number, constants[k], to one string, constants[m]. The pairs
        // follow no fixed offset: for instance, entry constants[38] takes strings[constants[52]].
        // An entry left null makes bootstrap's split throw, and that is turned into a null call
        // site for every helper naming it.
        descriptors = new String[constants[45]];
        descriptors[constants[13]] = strings[constants[46]];
        descriptors[constants[19]] = strings[constants[47]];
        descriptors[constants[25]] = strings[constants[48]];
        descriptors[constants[32]] = strings[constants[49]];
        descriptors[constants[41]] = strings[constants[50]];
        descriptors[constants[3]] = strings[constants[51]];
        descriptors[constants[52]] = strings[constants[53]];
        descriptors[constants[9]] = strings[constants[54]];
        descriptors[constants[11]] = strings[constants[55]];
        descriptors[constants[26]] = strings[constants[56]];
        descriptors[constants[33]] = strings[constants[57]];
        descriptors[constants[8]] = strings[constants[58]];
        descriptors[constants[38]] = strings[constants[52]];
        descriptors[constants[40]] = strings[constants[45]];
        descriptors[constants[35]] = strings[constants[59]];
        descriptors[constants[20]] = strings[constants[60]];
        descriptors[constants[58]] = strings[constants[61]];
        descriptors[constants[17]] = strings[constants[62]];
        descriptors[constants[14]] = strings[constants[63]];
        descriptors[constants[53]] = strings[constants[64]];
        descriptors[constants[51]] = strings[constants[65]];
        descriptors[constants[44]] = strings[constants[66]];
        descriptors[constants[10]] = strings[constants[67]];
        descriptors[constants[1]] = strings[constants[68]];
        descriptors[constants[27]] = strings[constants[69]];
        descriptors[constants[48]] = strings[constants[70]];
        descriptors[constants[57]] = strings[constants[71]];
        descriptors[constants[7]] = strings[constants[72]];
        descriptors[constants[28]] = strings[constants[73]];
        descriptors[constants[36]] = strings[constants[74]];
        descriptors[constants[5]] = strings[constants[75]];
        descriptors[constants[55]] = strings[constants[76]];
        descriptors[constants[34]] = strings[constants[77]];
        descriptors[constants[43]] = strings[constants[78]];
        descriptors[constants[16]] = strings[constants[79]];
        descriptors[constants[37]] = strings[constants[80]];
        descriptors[constants[42]] = strings[constants[81]];
        descriptors[constants[18]] = strings[constants[82]];
        descriptors[constants[54]] = strings[constants[83]];
        descriptors[constants[2]] = strings[constants[84]];
        descriptors[constants[56]] = strings[constants[85]];
        descriptors[constants[15]] = strings[constants[86]];
        descriptors[constants[29]] = strings[constants[87]];
        descriptors[constants[31]] = strings[constants[88]];
        descriptors[constants[49]] = strings[constants[89]];
        descriptors[constants[6]] = strings[constants[90]];
        descriptors[constants[30]] = strings[constants[91]];
        descriptors[constants[24]] = strings[constants[92]];
        descriptors[constants[46]] = strings[constants[93]];
        descriptors[constants[50]] = strings[constants[94]];
        descriptors[constants[47]] = strings[constants[95]];
        descriptors[constants[4]] = strings[constants[96]];
        descriptors[constants[22]] = strings[constants[97]];
        descriptors[constants[21]] = strings[constants[98]];
        descriptors[constants[12]] = strings[constants[99]];
        descriptors[constants[39]] = strings[constants[100]];
        descriptors[constants[23]] = strings[constants[101]];
        // Seven slots, since constants[8] is 7. They are filled at indices 5, 0, 3, 6, 2, 1 and 4,
        // so every index 0 to 6 is set. A field descriptor naming a number outside that range
        // makes bootstrap fail for that entry.
        classes = new Class[constants[8]];
        classes[constants[6]] = RequestHandler.Action.class;
        classes[constants[1]] = NamelessAPI.class;
        classes[constants[4]] = String.class;
        classes[constants[7]] = Document.class;
        classes[constants[2]] = int.class;
        classes[constants[3]] = RequestHandler.class;
        classes[constants[5]] = Optional.class;
    }

    /**
     * Always sends a fresh request keyed by strings[constants[36]] and this user's number, with
     * the entry-52 action. It never consults or updates the stored user document. Each element of
     * the list under strings[constants[37]] is turned into a Notification from three strings and
     * handed to entry 51 together with the new list, in list order.
     */
    public List<Notification> getNotifications() throws NamelessException {
        RequestHandler requests = site$67(this);
        RequestHandler.Action action = site$68();
        // The request arguments form a two-slot array: slot constants[1] (0) carries the key and
        // slot constants[3] (1) the value. loadUserInfo and getNotificationCount build the same
        // shape.
        Object[] os = new Object[constants[2]];
        os[constants[1]] = strings[constants[36]];
        os[constants[3]] = site$69(site$70(this));
        Document response = site$71(requests, action, os);
        List<Notification> notifications = new ArrayList<>();
        Iterator iterator = site$72(site$73(strings[constants[37]], response));
        while (site$74(iterator)) {
            // Elements are cast to Document, so any other element type fails here with a
            // ClassCastException.
            Document document = (Document) site$75(iterator);
            String message = site$76(document, strings[constants[38]]);
            String url = site$77(document, strings[constants[39]]);
            // The type string is read under strings[constants[40]] and converted by entry 53. What
            // happens with a name it does not know depends on that target.
            Notification.NotificationType type = site$78(site$79(document, strings[constants[40]]));
            site$80(notifications, new Notification(message, url, type));
        }
        return notifications;
    }

    /**
     * Returns the user's ID on NamelessMC
     *
     * @return The user's NamelessMC ID
     */
    public int getId() throws NamelessException {
        // constants[0] is -1, the value the constructor accepts as no id. loadUserInfo's first
        // branch needs entry 7 to differ from -1, and site$81 reads that same entry here, so this
        // load takes one of the later branches.
        if (site$81(this) == constants[0]) {
            loadUserInfo();
            // The Integer under strings[constants[8]] is turned into an int by entry 23 and stored
            // through entry 1. Entry 1 is also the one the constructor uses for its id argument.
            site$82(this, site$83(site$84(site$85(this), strings[constants[8]])));
        }
        return site$86(this);
    }

    /**
     * Gets the user's language on NamelessMC
     *
     * @return The user's language
     */
    public String getLangage() throws NamelessException {
        // Only the load is skipped once site$87 is non-null. The string under
        // strings[constants[21]] is looked up with entry 24 on every call.
        if (site$87(this) == null) {
            loadUserInfo();
        }
        return site$88(site$89(this), strings[constants[21]]);
    }

    /**
     * Returns true at once when site$90 is non-null, without any request. Only
     * UserNotExistException is mapped to false. Other NamelessExceptions, and the
     * IllegalStateException from loadUserInfo, still reach the caller.
     */
    public boolean exists() throws NamelessException {
        if (site$90(this) == null) {
            try {
                this.loadUserInfo();
            } catch (UserNotExistException e) {
                // constants[1] is 0, so this yields false.
                return constants[1] != 0;
            }
        }
        return constants[3] != 0;
    }

    /**
     * Builds a new list on every call. Entry 37 fetches the list under strings[constants[23]], and
     * entry 38 receives it together with a Consumer that casts its argument to Document and hands
     * a new Group to entry 51 along with groups. Changing the returned ArrayList does not touch
     * the stored document.
     */
    public List<Group> getGroups() throws NamelessException {
        if (site$91(this) == null) {
            this.loadUserInfo();
        }
        List<Group> groups = new ArrayList<>();
        site$92(site$93(strings[constants[23]], site$94(this)), (document) -> site$95(groups, new Group((Document) document)));
        return groups;
    }

    /**
     * Gets the user's username
     *
     * @return The user's username
     */
    public String getUsername() throws NamelessException {
        // The load and the store through entry 2 happen only when entry 15 yields null. The string
        // under strings[constants[9]] is what gets stored, and the result always comes from entry
        // 15 again via site$100.
        if (site$96(this) == null) {
            loadUserInfo();
            String username = site$98(site$99(this), strings[constants[9]]);
            site$97(this, username);
        }
        return site$100(this);
    }

    /**
     * Returns whether the user is verified, together with the verification details
     *
     * @return The user's verification info
     */
    public VerificationInfo getVerificationInfo() throws NamelessException {
        // Takes the flag from entry 30 first, then the sub-document under strings[constants[22]]
        // via entry 31. This method does not call loadUserInfo itself, so the Document from
        // site$103 is passed on as it is at that moment.
        boolean verified = site$101(this);
        String field = strings[constants[22]];
        Document document = site$103(this);
        Document source = site$102(field, document);
        return new VerificationInfo(verified, source);
    }

    /**
     * Uses the same body shape and action (entry 49) as removeGroup(int). The difference is that
     * the group number comes from the Group through entry 43, and a null group reaches entry 43
     * unchecked. The keys are strings[constants[28]] and strings[constants[29]].
     */
    public void removeGroup(Group group) throws NamelessException {
        Document post = new Document();
        String key1 = strings[constants[28]];
        int id = site$106(this);
        Integer boxedId = site$105(id);
        site$104(post, key1, boxedId);
        String key2 = strings[constants[29]];
        int i = site$110(group);
        Integer boxedGroupId = site$109(i);
        Set groupsSet = site$108(boxedGroupId);
        site$107(post, key2, groupsSet);
        RequestHandler requests = site$112(this);
        RequestHandler.Action action = site$113();
        site$111(requests, action, post);
        site$114(this);
    }

    /**
     * Walks the array from index constants[1] (0) up to length minus 1. Each group's number is
     * read by entry 43, made an Integer by entry 10, and passed to entry 51 together with the new
     * list. A null array fails at groups.length, and an empty one returns the new list untouched.
     * No instance state is read.
     */
    public List<Integer> groupsToJsonArray(Group[] groups) {
        List<Integer> array = new ArrayList<>();
        Group[] groups1 = groups;
        int length = groups.length;
        int i = constants[1];
        while (i < length) {
            Group group = groups1[i];
            int groupId = site$117(group);
            Integer boxedGroupId = site$116(groupId);
            site$115(array, boxedGroupId);
            i++;
        }
        return array;
    }

    /**
     * Builds the same request shape as getNotifications, with the key strings[constants[34]] and
     * the entry-52 action. It then returns what entry 39 reports for the list under
     * strings[constants[35]]. No Notification objects are built.
     */
    public int getNotificationCount() throws NamelessException {
        RequestHandler requests = site$118(this);
        RequestHandler.Action action = site$119();
        Object[] os = new Object[constants[2]];
        os[constants[1]] = strings[constants[34]];
        int count = site$121(this);
        Integer boxedCount = site$120(count);
        os[constants[3]] = boxedCount;
        Document post = site$122(requests, action, os);
        return site$123(site$124(strings[constants[35]], post));
    }

    /**
     * Decrypts a Base64 Blowfish string with a key derived from the MD5 digest of {@code key}.
     */
    private static String decrypt(String obj, String key) {
        try {
            // Unlike decryptDes, all sixteen MD5 bytes form the key. Blowfish accepts a 128-bit
            // key because its key length is variable.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher des = Cipher.getInstance("Blowfish");
            // Uses the same decrypt mode value, constants[2], as decryptDes.
            des.init(constants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // As in decryptDes, a failure is printed and yields null rather than an exception.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A one-group variant built like removeGroup(Group). The number from entry 43 is wrapped into
     * a Set by entry 44 under strings[constants[25]], sent with the entry-45 action that addGroup
     * also uses, and then entry 47 runs.
     */
    public void addGroups(Group group) throws NamelessException {
        Document post = new Document();
        site$125(post, strings[constants[24]], site$126(site$127(this)));
        site$128(post, strings[constants[25]], site$129(site$130(site$131(group))));
        site$132(site$133(this), site$134(), post);
        site$135(this);
    }

    /**
     * Makes no request. It only passes null through entry 19, the entry loadUserInfo stores its
     * response through.
     */
    public void invalidateCache() {
        site$136(this, null);
    }

    /**
     * Runs only when entry 12 yields null. If entry 25 reports the key strings[constants[10]], the
     * string under strings[constants[11]] is parsed by entry 28, unless it is null or entry 26
     * matches it with strings[constants[12]] or strings[constants[13]]. Every other case stores
     * the result of entry 27. All three stores go through entry 3, which the constructor also uses
     * for its uuid argument.
     */
    public Optional<UUID> getUniqueId() throws NamelessException {
        if (site$137(this) == null) {
            this.loadUserInfo();
            Document documentForUnique = site$139(this);
            boolean hasUnique = site$138(documentForUnique, strings[constants[10]]);
            if (hasUnique) {
                // The document is fetched again through entry 21 instead of reusing
                // documentForUnique. Both calls name the same entry but link in separate slots.
                Document documentForName = site$141(this);
                String string = site$140(documentForName, strings[constants[11]]);
                // The null test comes first, so entry 26 never receives a null string. The ||
                // chain stops at the first test that holds.
                boolean missing = string == null || site$142(string, strings[constants[12]])
                        || site$143(string, strings[constants[13]]);
                if (missing) {
                    Optional<UUID> uuidOptional = site$148();
                    site$147(this, uuidOptional);
                } else {
                    UUID value = site$146(string);
                    Optional<UUID> uuidOptional = site$145(value);
                    site$144(this, uuidOptional);
                }
            } else {
                Optional<UUID> uuidOptional = site$150();
                site$149(this, uuidOptional);
            }
        }
        return site$151(this);
    }

    /**
     * Gets the user's display name
     *
     * @return The user's display name
     */
    public String getDisplayName() throws NamelessException {
        // Unlike getUsername, nothing is stored. The string under strings[constants[16]] is looked
        // up on every call.
        if (site$152(this) == null) {
            this.loadUserInfo();
        }
        String displayname = site$153(site$154(this), strings[constants[16]]);
        return displayname;
    }

    /**
     * Builds a user object from the API class, user ID, and nullable fields. At least one of them must be given.
     *
     * @param api      Instance of API class
     * @param id       NamelessMC user ID
     * @param username In-game username
     * @param uuid     Nullable UUID
     * @param discord  Discord user ID, or -1 if unknown
     */
    public NamelessUser(NamelessAPI api, int id, String username, Optional<UUID> uuid, long discord) {
        this.api = api;
        // requests is set before the identity check, so entry 0 runs even for arguments that are
        // then rejected.
        this.requests = site$155(api);
        // Worked example: (api, -1, null, null, -1L) throws. (api, -1, null, Optional.empty(),
        // -1L) does not, because only a null Optional counts as missing, and an empty one counts
        // as given.
        boolean idMissing = id == constants[0];
        boolean nameMissing = username == null;
        boolean uuidMissing = uuid == null;
        boolean discordNotProvided = discord == -1L;
        if (idMissing && nameMissing && uuidMissing && discordNotProvided)
            throw new IllegalArgumentException(strings[constants[1]]);
        // The id, username and uuid go through entries 1, 2 and 3 rather than direct assignment,
        // and they are passed even when they are -1 or null.
        site$156(this, id);
        site$157(this, username);
        site$158(this, uuid);
        // A Discord id of -1 is stored as null, not as an empty Optional. Any other value,
        // including 0 or another negative number, becomes a Long through entry 4 and is wrapped by
        // entry 5.
        Optional<Long> discordOptional = (discord == -1L) ? null : site$159(site$160(discord));
        site$161(this, discordOptional);
    }

    /**
     * Posts the user's number under strings[constants[32]] and the new name under
     * strings[constants[33]] with the entry-50 action, then runs entry 47. Entry 2 is not called
     * here, so nothing in this method stores the new name on the object. A null username goes into
     * the body unchecked.
     */
    public void setUsername(String username) throws NamelessException {
        Document post = new Document();
        site$162(post, strings[constants[32]], site$163(site$164(this)));
        site$165(post, strings[constants[33]], username);
        RequestHandler requests = site$167(this);
        RequestHandler.Action action = site$168();
        site$166(requests, action, post);
        site$169(this);
    }

    /**
     * Picks one lookup key by priority: an id other than -1, then an entry-12 Optional that entry
     * 13 accepts, then a non-null string from entry 15, then an entry-16 Optional that entry 13
     * accepts. If none applies, it throws IllegalStateException before any request. Worked
     * example: a user built with id 12 and a username is fetched by id, and the username is never
     * sent.
     */
    public void loadUserInfo() throws NamelessException {
        Document post;
        if (site$170(this) != constants[0]) {
            RequestHandler requests = site$171(this);
            RequestHandler.Action action = site$172();
            Object[] os = new Object[constants[2]];
            os[constants[1]] = strings[constants[3]];
            // First branch: the int from entry 7 is made an Integer by entry 10 before it goes
            // into the Object array under the key strings[constants[3]].
            os[constants[3]] = site$173(site$174(this));
            post = site$175(requests, action, os);
        } else if (site$176(this) != null && site$177(site$178(this))) {
            RequestHandler requests = site$179(this);
            RequestHandler.Action action = site$180();
            Object[] os = new Object[constants[2]];
            os[constants[1]] = strings[constants[2]];
            // The Optional is unwrapped by entry 14 before sending. The username branch below
            // sends its String directly, with no unwrapping step.
            os[constants[3]] = site$181(site$182(this));
            post = site$183(requests, action, os);
        } else if (site$184(this) != null) {
            RequestHandler requests = site$185(this);
            RequestHandler.Action action = site$186();
            Object[] os = new Object[constants[2]];
            os[constants[1]] = strings[constants[4]];
            os[constants[3]] = site$187(this);
            post = site$188(requests, action, os);
        } else {
            // This last source is tested only here. Its failure is the only path that throws
            // IllegalStateException, with the message strings[constants[6]].
            if (site$189(this) == null || !site$190(site$191(this))) {
                throw new IllegalStateException(strings[constants[6]]);
            }
            RequestHandler requests = site$192(this);
            RequestHandler.Action action = site$193();
            Object[] os = new Object[constants[2]];
            os[constants[1]] = strings[constants[5]];
            os[constants[3]] = site$194(site$195(this));
            post = site$196(requests, action, os);
        }
        // A missing user throws before site$199 runs, so an earlier cached response is left
        // in place.
        if (!site$197(site$198(post, strings[constants[7]]))) {
            throw new UserNotExistException();
        }
        // Stores the whole response through entry 19, and only after the existence check has
        // passed.
        site$199(this, post);
    }

    /**
     * Uses slot 0 of Linkage.cells. It is the only helper not at slot N + 1, because handle$0
     * takes slot 1.
     */
    private static Document site$0(NamelessUser user) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // "21" is the text bootstrap parses as the descriptors index.
                // MethodHandles.lookup() here belongs to NamelessUser, so bootstrap's findVirtual,
                // findStatic and field lookups can reach the private members of this class.
                linked = Linkage.keep(0, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the call to match type$1 exactly (one NamelessUser
            // argument, Document result), so the cast and argument types must not change or a
            // WrongMethodTypeException is thrown.
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Every site helper calls this while linking. The bootstrap handle is itself cached in slot 1,
     * so the reflective lookup runs once and a failure is remembered for all sites.
     */
    private static MethodHandle handle$0() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic fails with a ReflectiveOperationException if no static method with
                // this name and type$0 exists; that failure is wrapped and kept in slot 1.
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(NamelessUser.class, "bootstrap", type$0()), null);
            } catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        // If slot 1 holds an error, get() throws it. The calling site's catch sees it as a
        // LinkageError and stores it in its own slot as well.
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's parameters exactly, (Lookup, String, MethodType) returning CallSite.
     * Otherwise findStatic in handle$0 fails and slot 1 keeps a NoSuchMethodError.
     */
    private static MethodType type$0() {
        Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, types);
    }

    /**
     * The type (NamelessUser)Document is used by every entry-21 site. Linkage.site rejects a link
     * whose target type differs, even by a supertype.
     */
    private static MethodType type$1() {
        Class<?>[] types = {NamelessUser.class};
        return MethodType.methodType(Document.class, types);
    }

    /**
     * Slot 2, entry 18. site$11 and site$197 link the same entry into slots 12 and 198.
     */
    private static boolean site$1(Boolean value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$2()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            // The primitive boolean cast is part of the exact invocation type and must match
            // type$2.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The type (Boolean)boolean is shared by the three entry-18 sites. Primitive and boxed return
     * types count as different here.
     */
    private static MethodType type$2() {
        Class<?>[] arr = {Boolean.class};
        MethodType methodType = MethodType.methodType(boolean.class, arr);
        return methodType;
    }

    /**
     * Slot 3, entry 17. The Document comes first and the key second, and site$12 and site$198 pass
     * them in the same order.
     */
    private static Boolean site$2(Document document, Object key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$3()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            // The Boolean cast and the (Document, Object) argument types must match
            // type$3 exactly.
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type$3() {
        Class<?>[] types = {Document.class, Object.class};
        return MethodType.methodType(Boolean.class, types);
    }

    // Each site links its call site lazily on first use and caches the result (or the linkage error) in a Linkage cell.
    private static Document site$3(NamelessUser user) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 5, entry 20. It is the only site for that entry and is used solely by getApi.
     */
    private static NamelessAPI site$4(NamelessUser user) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (NamelessAPI) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$4() {
        Class<?>[] parameters = {NamelessUser.class};
        return MethodType.methodType(NamelessAPI.class, parameters);
    }

    /**
     * Slot 6, entry 33. site$72 shares the entry for getNotifications' loop.
     */
    private static Iterator site$5(List list) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(handle$0(), MethodHandles.lookup(), "33", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$5() {
        Class<?>[] parameters = {List.class};
        return MethodType.methodType(Iterator.class, parameters);
    }

    /**
     * Slot 7, entry 32. getPrimaryGroup's site$35 names the same entry.
     */
    private static List site$6(NamelessUser user) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(handle$0(), MethodHandles.lookup(), "32", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$6() {
        Class<?>[] parameters = {NamelessUser.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Slot 8, entry 34, the loop test in isStaff. The (boolean) cast fixes the primitive return
     * that type$7 declares.
     */
    private static boolean site$7(Iterator iterator) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(handle$0(), MethodHandles.lookup(), "34", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$7() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 9, entry 35. The (Object) cast looks redundant, but invokeExact takes the call's return
     * type from it, so it must stay Object to match type$8.
     */
    private static Object site$8(Iterator iterator) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(handle$0(), MethodHandles.lookup(), "35", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$8() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 10, entry 36. It is the only site for that entry: the per-group test in isStaff.
     */
    private static boolean site$9(Group group) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(handle$0(), MethodHandles.lookup(), "36", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(group);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$9() {
        Class<?>[] parameters = {Group.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slots 11 to 14 serve isVerified. Slots 11 and 14 both name entry 21 but each links on its
     * own first use.
     */
    private static Document site$10(NamelessUser user) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 12, entry 18. It turns the flag read by site$12 into the primitive isVerified returns.
     */
    private static boolean site$11(Boolean value) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 13, entry 17, reading the key strings[constants[20]] for isVerified.
     */
    private static Boolean site$12(Document document, Object key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 14. This is isVerified's read after the optional load, separate from the null test in
     * slot 11.
     */
    private static Document site$13(NamelessUser user) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 15, entry 54. It is the only site for that entry, and verifyMinecraft drops its Object
     * result.
     */
    private static Object site$14(Object target, String name) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(handle$0(), MethodHandles.lookup(), "54", type$10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$10() {
        Class<?>[] parameters = {Object.class, String.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 16, entry 42. Twelve helpers share this (Document, String, Object)Document entry, one
     * for each key put into a request body.
     */
    private static Document site$15(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$11() {
        Class<?>[] parameters = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Slot 17, entry 10, int to Integer. Fourteen helpers name this entry, each in its own slot.
     */
    private static Integer site$16(int value) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$12() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Slot 18, entry 41, yielding the int that request bodies send as the user's number. Eight
     * helpers use this entry.
     */
    private static int site$17(NamelessUser user) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(handle$0(), MethodHandles.lookup(), "41", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$13() {
        Class<?>[] parameters = {NamelessUser.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 19. This is the second entry-42 site in verifyMinecraft, and it puts the code itself
     * into the body.
     */
    private static Document site$18(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 20, entry 46, the Document-body request form that six helpers use. The Object-array
     * form is entry 11.
     */
    private static Document site$19(RequestHandler handler, RequestHandler.Action action, Document body) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(handle$0(), MethodHandles.lookup(), "46", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handler, action, body);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$14() {
        Class<?>[] parameters = {RequestHandler.class, RequestHandler.Action.class, Document.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Slot 21, entry 8. It is one of twelve entry-8 helpers that supply the RequestHandler for a
     * request.
     */
    private static RequestHandler site$20(NamelessUser user) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$15() {
        Class<?>[] parameters = {NamelessUser.class};
        return MethodType.methodType(RequestHandler.class, parameters);
    }

    /**
     * Slot 22, entry 55, taking no arguments. Each action entry (9, 45, 49, 50, 52 and 55) links
     * with the same type$16.
     */
    private static RequestHandler.Action site$21() {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(handle$0(), MethodHandles.lookup(), "55", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (RequestHandler.Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The empty parameter list means the target takes no receiver, so only a static method or a
     * static getter can satisfy it.
     */
    private static MethodType type$16() {
        Class<?>[] parameters = {};
        return MethodType.methodType(RequestHandler.Action.class, parameters);
    }

    /**
     * Slot 23, entry 19, returning void. The invokeExact call has no cast, which matches the void
     * return in type$17.
     */
    private static void site$22(NamelessUser user, Document document) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(handle$0(), MethodHandles.lookup(), "19", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$17() {
        Class<?>[] parameters = {NamelessUser.class, Document.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 24, entry 56. The int it returns is the value verifyMinecraft switches on.
     */
    private static int site$23(ApiError apiError) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(handle$0(), MethodHandles.lookup(), "56", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(apiError);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$18() {
        Class<?>[] parameters = {ApiError.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 25. removeGroup(int) puts the user's number into its body with it.
     */
    private static Document site$24(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 26, entry 10. It converts the user's number before site$24 stores it.
     */
    private static Integer site$25(int value) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 27, entry 41. It supplies the user's number for removeGroup(int).
     */
    private static int site$26(NamelessUser user) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(handle$0(), MethodHandles.lookup(), "41", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 28. It puts the Set from site$28 into the removeGroup(int) body.
     */
    private static Document site$27(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 29, entry 44, Object to Set. Both removeGroup overloads and addGroups wrap their group
     * number through this entry.
     */
    private static Set site$28(Object source) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(handle$0(), MethodHandles.lookup(), "44", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (Set) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$19() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Set.class, parameters);
    }

    /**
     * Slot 30, entry 10. It converts removeGroup(int)'s argument before site$28 wraps it.
     */
    private static Integer site$29(int value) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 31, entry 46, the post for removeGroup(int). Its Document result is dropped by the
     * caller.
     */
    private static Document site$30(RequestHandler handler, RequestHandler.Action action, Document body) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(handle$0(), MethodHandles.lookup(), "46", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handler, action, body);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 32, entry 8. It supplies the handler for the removeGroup(int) post.
     */
    private static RequestHandler site$31(NamelessUser user) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 33, entry 49. removeGroup(Group) links the same action in slot 114.
     */
    private static RequestHandler.Action site$32() {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(handle$0(), MethodHandles.lookup(), "49", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (RequestHandler.Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 34, entry 47. It is the after-request step that five changing methods share.
     */
    private static void site$33(NamelessUser user) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(handle$0(), MethodHandles.lookup(), "47", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$20() {
        Class<?>[] parameters = {NamelessUser.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Each site$ method links its call site on first use and caches the result (or the linkage error) in Linkage.
    private static Document site$34(NamelessUser user) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                // The name string and type$1 are passed with handle$0 to Linkage.site. Sites 42,
                // 47, 51, 53, 64 and 66 pass the same pair, but each of them links into its own
                // slot.
                linked = Linkage.keep(35, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                // Only LinkageError is caught here. It is stored in place of a site, so a failed
                // link is not retried on later calls. Any other throwable from linking reaches the
                // caller and leaves the slot empty. What get() does with a stored error is up to
                // Linkage.
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 36, entry 32. It yields the list that getPrimaryGroup inspects.
     */
    private static List site$35(NamelessUser user) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(handle$0(), MethodHandles.lookup(), "32", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 37, entry 39, (List)int. getNotificationCount returns the value of the same entry.
     */
    private static int site$36(List list) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(handle$0(), MethodHandles.lookup(), "39", type$21()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$21() {
        Class<?>[] parameters = {List.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 38, entry 5, Object to Optional. The same entry also wraps the Discord id, the parsed
     * UUID and the constructor's Discord value.
     */
    private static Optional site$37(Object value) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$22() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Optional.class, parameters);
    }

    /**
     * Slot 39, entry 40. The index is a primitive int, and type$23 must say int rather than
     * Integer for invokeExact to match.
     */
    private static Object site$38(List list, int index) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(handle$0(), MethodHandles.lookup(), "40", type$23()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(list, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$23() {
        Class<?>[] parameters = {List.class, int.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 40, entry 27, taking no arguments. getDiscordId and getUniqueId also use it for their
     * fallback values.
     */
    private static Optional site$39() {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$24() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Optional.class, parameters);
    }

    /**
     * Slot 41, entry 16. loadUserInfo's last branch reads the same entry through sites 189, 191
     * and 195.
     */
    private static Optional site$40(NamelessUser user) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(handle$0(), MethodHandles.lookup(), "16", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$25() {
        Class<?>[] parameters = {NamelessUser.class};
        return MethodType.methodType(Optional.class, parameters);
    }

    /**
     * Slot 42, entry 25, (Document, Object)boolean. getUniqueId's site$138 uses the same entry.
     */
    private static boolean site$41(Document document, Object value) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(handle$0(), MethodHandles.lookup(), "25", type$26()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(document, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$26() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static Document site$42(NamelessUser user) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 44, entry 6, storing an Optional on the user. The constructor's site$161 shares the
     * entry.
     */
    private static void site$43(NamelessUser user, Optional optional) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, optional);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$27() {
        Class<?>[] parameters = {NamelessUser.class, Optional.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 45, entry 5. It wraps the Discord value read by getDiscordId.
     */
    private static Optional site$44(Object value) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 46, entry 4, long to Long. The constructor's site$160 shares the entry.
     */
    private static Long site$45(long value) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$28() {
        Class<?>[] parameters = {long.class};
        return MethodType.methodType(Long.class, parameters);
    }

    /**
     * Slot 47, entry 29, (String, Document)long. The key comes first and the document second, the
     * reverse of the entry-17 and entry-24 order, so callers must not swap them.
     */
    private static long site$46(String key, Document document) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(handle$0(), MethodHandles.lookup(), "29", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$29() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(long.class, parameters);
    }

    private static Document site$47(NamelessUser user) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 49, the same entry 6 as site$43. This one stores the entry-27 result when the key is
     * not reported.
     */
    private static void site$48(NamelessUser user, Optional optional) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, optional);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 50, entry 27. It supplies getDiscordId's fallback value.
     */
    private static Optional site$49() {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 51, entry 16. It yields the value getDiscordId returns.
     */
    private static Optional site$50(NamelessUser user) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(handle$0(), MethodHandles.lookup(), "16", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Document site$51(NamelessUser user) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 53, entry 29. It yields the seconds value that getLastOnline multiplies.
     */
    private static long site$52(String key, Document document) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(handle$0(), MethodHandles.lookup(), "29", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Document site$53(NamelessUser user) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slots 55 to 64 serve addGroup. Here entry 42 puts the user's number into the body.
     */
    private static Document site$54(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 56, entry 10. It converts the user's number for addGroup.
     */
    private static Integer site$55(int value) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 57, entry 41. It yields addGroup's user number.
     */
    private static int site$56(NamelessUser user) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(handle$0(), MethodHandles.lookup(), "41", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 58. It puts the List from site$58 under strings[constants[27]].
     */
    private static Document site$57(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 59, entry 48, the only Object-to-List entry. removeGroup and addGroups use entry 44
     * instead.
     */
    private static List site$58(Object value) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(handle$0(), MethodHandles.lookup(), "48", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$30() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Slot 60, entry 10. It converts addGroup's argument before site$58 wraps it.
     */
    private static Integer site$59(int index) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 61, entry 46. It sends addGroup's body, and the response is dropped.
     */
    private static Document site$60(RequestHandler handler, RequestHandler.Action action, Document document) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(handle$0(), MethodHandles.lookup(), "46", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handler, action, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 62, entry 8. It supplies addGroup's handler.
     */
    private static RequestHandler site$61(NamelessUser user) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 63, entry 45, the action that addGroup and addGroups both use.
     */
    private static RequestHandler.Action site$62() {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(handle$0(), MethodHandles.lookup(), "45", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (RequestHandler.Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 64, entry 47. It runs after addGroup's post has returned.
     */
    private static void site$63(NamelessUser user) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(handle$0(), MethodHandles.lookup(), "47", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 65. It is getRegisteredDate's null test before the optional load.
     */
    private static Document site$64(NamelessUser user) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 66, entry 29, reading the registration value under strings[constants[17]].
     */
    private static long site$65(String key, Document document) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(handle$0(), MethodHandles.lookup(), "29", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 67. It yields the document that site$65 reads from.
     */
    private static Document site$66(NamelessUser user) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Each site$ helper links its call site once, caches the link (or the linkage error) under its
    // own slot in Linkage and then invokes the linked target.

    private static RequestHandler site$67(NamelessUser user) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 69, entry 52. getNotificationCount's site$119 shares the entry.
     */
    private static RequestHandler.Action site$68() {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(handle$0(), MethodHandles.lookup(), "52", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            return (RequestHandler.Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 70, entry 10. It converts the user's number for the request array.
     */
    private static Integer site$69(int value) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 71, entry 41. It yields the number sent with getNotifications.
     */
    private static int site$70(NamelessUser user) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(handle$0(), MethodHandles.lookup(), "41", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 72, entry 11, the Object-array request form. Because type$31 declares Object[],
     * invokeExact passes the array as one argument and does not spread it.
     */
    private static Document site$71(RequestHandler handler, RequestHandler.Action action, Object[] params) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$31()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handler, action, params);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$31() {
        Class<?>[] parameters = {RequestHandler.class, RequestHandler.Action.class, Object[].class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Slot 73, entry 33. It yields the iterator over the notification list.
     */
    private static Iterator site$72(List list) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(handle$0(), MethodHandles.lookup(), "33", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 74, entry 37, (String, Document)List. getGroups and getNotificationCount also use this
     * entry.
     */
    private static List site$73(String key, Document document) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.site(handle$0(), MethodHandles.lookup(), "37", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$32() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Slot 75, entry 34. It is the loop test in getNotifications.
     */
    private static boolean site$74(Iterator iterator) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.site(handle$0(), MethodHandles.lookup(), "34", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 76, entry 35. Its Object result is cast to Document by the caller.
     */
    private static Object site$75(Iterator iterator) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.site(handle$0(), MethodHandles.lookup(), "35", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 77, entry 24, (Document, Object)String. Seven helpers read strings through this entry.
     */
    private static String site$76(Document document, Object key) {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.site(handle$0(), MethodHandles.lookup(), "24", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$33() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 78, entry 24. It reads the second Notification string under strings[constants[39]].
     */
    private static String site$77(Document document, Object key) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.keep(78, Linkage.site(handle$0(), MethodHandles.lookup(), "24", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(78, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 79, entry 53. It is the only site that yields a Notification.NotificationType.
     */
    private static Notification.NotificationType site$78(String name) {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.keep(79, Linkage.site(handle$0(), MethodHandles.lookup(), "53", type$34()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(79, null, error);
            }
        }
        try {
            return (Notification.NotificationType) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$34() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(Notification.NotificationType.class, parameters);
    }

    /**
     * Slot 80, entry 24. It reads the type name under strings[constants[40]] before site$78
     * converts it.
     */
    private static String site$79(Document document, Object key) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.keep(80, Linkage.site(handle$0(), MethodHandles.lookup(), "24", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(80, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 81, entry 51, (List, Object)boolean. Each caller ignores the boolean it returns.
     */
    private static boolean site$80(List list, Object element) {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.keep(81, Linkage.site(handle$0(), MethodHandles.lookup(), "51", type$35()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(81, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, element);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$35() {
        Class<?>[] parameters = {List.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 82, entry 7. getId compares its result with -1.
     */
    private static int site$81(NamelessUser user) {
        Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage.keep(82, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(82, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 83, entry 1, storing an int on the user. The constructor's site$156 links the same
     * entry.
     */
    private static void site$82(NamelessUser user, int value) {
        Linkage linked = Linkage.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage.keep(83, Linkage.site(handle$0(), MethodHandles.lookup(), "1", type$36()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(83, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$36() {
        Class<?>[] parameters = {NamelessUser.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 84, entry 23, Integer to int.
     */
    private static int site$83(Integer value) {
        Linkage linked = Linkage.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage.keep(84, Linkage.site(handle$0(), MethodHandles.lookup(), "23", type$37()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(84, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$37() {
        Class<?>[] parameters = {Integer.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 85, entry 22, the only (Document, Object)Integer entry.
     */
    private static Integer site$84(Document document, Object key) {
        Linkage linked = Linkage.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage.keep(85, Linkage.site(handle$0(), MethodHandles.lookup(), "22", type$38()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(85, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$38() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Slot 86. It yields the document that getId reads the number from.
     */
    private static Document site$85(NamelessUser user) {
        Linkage linked = Linkage.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage.keep(86, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(86, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 87, entry 7. Its result is what getId returns.
     */
    private static int site$86(NamelessUser user) {
        Linkage linked = Linkage.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage.keep(87, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(87, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 88. It is getLangage's null test before the optional load.
     */
    private static Document site$87(NamelessUser user) {
        Linkage linked = Linkage.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage.keep(88, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(88, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 89, entry 24. It reads the language string under strings[constants[21]].
     */
    private static String site$88(Document document, Object key) {
        Linkage linked = Linkage.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage.keep(89, Linkage.site(handle$0(), MethodHandles.lookup(), "24", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(89, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 90. It yields the document that site$88 reads from.
     */
    private static Document site$89(NamelessUser user) {
        Linkage linked = Linkage.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage.keep(90, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(90, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 91. It is the null test in exists that decides whether any request is made.
     */
    private static Document site$90(NamelessUser user) {
        Linkage linked = Linkage.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage.keep(91, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(91, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 92. It is getGroups' null test before the optional load.
     */
    private static Document site$91(NamelessUser user) {
        Linkage linked = Linkage.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage.keep(92, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(92, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 93, entry 38, (List, Consumer)void, the only site for that entry. The lambda from
     * getGroups is passed as the Consumer.
     */
    private static void site$92(List list, Consumer action) {
        Linkage linked = Linkage.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage.keep(93, Linkage.site(handle$0(), MethodHandles.lookup(), "38", type$39()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(93, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(list, action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$39() {
        Class<?>[] parameters = {List.class, Consumer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 94, entry 37. It fetches the list under strings[constants[23]] for getGroups.
     */
    private static List site$93(String key, Document document) {
        Linkage linked = Linkage.cells.get(94);
        if (linked == null) {
            try {
                linked = Linkage.keep(94, Linkage.site(handle$0(), MethodHandles.lookup(), "37", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(94, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 95. It yields the document that getGroups reads its list from.
     */
    private static Document site$94(NamelessUser user) {
        Linkage linked = Linkage.cells.get(95);
        if (linked == null) {
            try {
                linked = Linkage.keep(95, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(95, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 96, entry 51. It is called from inside getGroups' lambda, once for each call the
     * Consumer receives.
     */
    private static boolean site$95(List list, Object element) {
        Linkage linked = Linkage.cells.get(96);
        if (linked == null) {
            try {
                linked = Linkage.keep(96, Linkage.site(handle$0(), MethodHandles.lookup(), "51", type$35()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(96, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, element);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 97, entry 15, (NamelessUser)String. loadUserInfo's username branch tests and sends the
     * same entry.
     */
    private static String site$96(NamelessUser user) {
        Linkage linked = Linkage.cells.get(97);
        if (linked == null) {
            try {
                linked = Linkage.keep(97, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$40()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(97, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$40() {
        Class<?>[] parameters = {NamelessUser.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 98, entry 2. The constructor's site$157 stores through the same entry.
     */
    private static void site$97(NamelessUser user, String value) {
        Linkage linked = Linkage.cells.get(98);
        if (linked == null) {
            try {
                linked = Linkage.keep(98, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$41()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(98, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$41() {
        Class<?>[] parameters = {NamelessUser.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 99, entry 24. It reads the name under strings[constants[9]] for getUsername.
     */
    private static String site$98(Document document, Object key) {
        Linkage linked = Linkage.cells.get(99);
        if (linked == null) {
            try {
                linked = Linkage.keep(99, Linkage.site(handle$0(), MethodHandles.lookup(), "24", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(99, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 100. It yields the document that getUsername reads from after its load.
     */
    private static Document site$99(NamelessUser user) {
        Linkage linked = Linkage.cells.get(100);
        if (linked == null) {
            try {
                linked = Linkage.keep(100, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(100, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 101, entry 15. It yields getUsername's result on every path.
     */
    private static String site$100(NamelessUser user) {
        Linkage linked = Linkage.cells.get(101);
        if (linked == null) {
            try {
                linked = Linkage.keep(101, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$40()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(101, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 102, entry 30, the only (NamelessUser)boolean entry.
     */
    private static boolean site$101(NamelessUser user) {
        Linkage linked = Linkage.cells.get(102);
        if (linked == null) {
            try {
                linked = Linkage.keep(102, Linkage.site(handle$0(), MethodHandles.lookup(), "30", type$42()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(102, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$42() {
        Class<?>[] parameters = {NamelessUser.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 103, entry 31, (String, Document)Document, with the key passed first.
     */
    private static Document site$102(String key, Document document) {
        Linkage linked = Linkage.cells.get(103);
        if (linked == null) {
            try {
                linked = Linkage.keep(103, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$43()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(103, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$43() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Slot 104. It yields the document passed to entry 31 in getVerificationInfo.
     */
    private static Document site$103(NamelessUser user) {
        Linkage linked = Linkage.cells.get(104);
        if (linked == null) {
            try {
                linked = Linkage.keep(104, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(104, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slots 105 to 115 serve removeGroup(Group). Here entry 42 puts the user's number under
     * strings[constants[28]].
     */
    private static Document site$104(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(105);
        if (linked == null) {
            try {
                linked = Linkage.keep(105, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(105, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 106, entry 10. It converts the user's number for removeGroup(Group).
     */
    private static Integer site$105(int value) {
        Linkage linked = Linkage.cells.get(106);
        if (linked == null) {
            try {
                linked = Linkage.keep(106, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(106, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 107, entry 41. It yields removeGroup(Group)'s user number.
     */
    private static int site$106(NamelessUser user) {
        Linkage linked = Linkage.cells.get(107);
        if (linked == null) {
            try {
                linked = Linkage.keep(107, Linkage.site(handle$0(), MethodHandles.lookup(), "41", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(107, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 108. It puts the Set under strings[constants[29]].
     */
    private static Document site$107(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(108);
        if (linked == null) {
            try {
                linked = Linkage.keep(108, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(108, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 109, entry 44. It wraps the group's number into a Set.
     */
    private static Set site$108(Object source) {
        Linkage linked = Linkage.cells.get(109);
        if (linked == null) {
            try {
                linked = Linkage.keep(109, Linkage.site(handle$0(), MethodHandles.lookup(), "44", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(109, null, error);
            }
        }
        try {
            return (Set) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 110, entry 10. It converts the group's number before site$108 wraps it.
     */
    private static Integer site$109(int value) {
        Linkage linked = Linkage.cells.get(110);
        if (linked == null) {
            try {
                linked = Linkage.keep(110, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(110, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 111, entry 43, (Group)int. groupsToJsonArray and addGroups read group numbers through
     * the same entry.
     */
    private static int site$110(Group group) {
        Linkage linked = Linkage.cells.get(111);
        if (linked == null) {
            try {
                linked = Linkage.keep(111, Linkage.site(handle$0(), MethodHandles.lookup(), "43", type$44()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(111, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(group);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$44() {
        Class<?>[] parameters = {Group.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 112, entry 46. It sends removeGroup(Group)'s body.
     */
    private static Document site$111(RequestHandler handler, RequestHandler.Action action, Document body) {
        Linkage linked = Linkage.cells.get(112);
        if (linked == null) {
            try {
                linked = Linkage.keep(112, Linkage.site(handle$0(), MethodHandles.lookup(), "46", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(112, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handler, action, body);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 113, entry 8. It supplies removeGroup(Group)'s handler.
     */
    private static RequestHandler site$112(NamelessUser user) {
        Linkage linked = Linkage.cells.get(113);
        if (linked == null) {
            try {
                linked = Linkage.keep(113, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(113, null, error);
            }
        }
        try {
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 114, entry 49, the same action removeGroup(int) links in slot 33.
     */
    private static RequestHandler.Action site$113() {
        Linkage linked = Linkage.cells.get(114);
        if (linked == null) {
            try {
                linked = Linkage.keep(114, Linkage.site(handle$0(), MethodHandles.lookup(), "49", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(114, null, error);
            }
        }
        try {
            return (RequestHandler.Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 115, entry 47. It runs only after removeGroup(Group)'s post has returned.
     */
    private static void site$114(NamelessUser user) {
        Linkage linked = Linkage.cells.get(115);
        if (linked == null) {
            try {
                linked = Linkage.keep(115, Linkage.site(handle$0(), MethodHandles.lookup(), "47", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(115, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 116, the first of groupsToJsonArray's three sites, which occupy slots 116 to 118.
     */
    private static boolean site$115(List list, Object element) {
        Linkage linked = Linkage.cells.get(116);
        if (linked == null) {
            try {
                linked = Linkage.keep(116, Linkage.site(handle$0(), MethodHandles.lookup(), "51", type$35()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(116, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, element);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 117, entry 10. It converts each group number inside the loop.
     */
    private static Integer site$116(int value) {
        Linkage linked = Linkage.cells.get(117);
        if (linked == null) {
            try {
                linked = Linkage.keep(117, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(117, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 118, entry 43. It reads each group's number, and a null element in the array reaches it
     * unchecked.
     */
    private static int site$117(Group group) {
        Linkage linked = Linkage.cells.get(118);
        if (linked == null) {
            try {
                linked = Linkage.keep(118, Linkage.site(handle$0(), MethodHandles.lookup(), "43", type$44()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(118, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(group);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slots 119 to 125 serve getNotificationCount.
     */
    private static RequestHandler site$118(NamelessUser user) {
        Linkage linked = Linkage.cells.get(119);
        if (linked == null) {
            try {
                linked = Linkage.keep(119, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(119, null, error);
            }
        }
        try {
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 120, entry 52, the same action getNotifications uses.
     */
    private static RequestHandler.Action site$119() {
        Linkage linked = Linkage.cells.get(120);
        if (linked == null) {
            try {
                linked = Linkage.keep(120, Linkage.site(handle$0(), MethodHandles.lookup(), "52", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(120, null, error);
            }
        }
        try {
            return (RequestHandler.Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 121, entry 10. It converts the user's number for the request array.
     */
    private static Integer site$120(int value) {
        Linkage linked = Linkage.cells.get(121);
        if (linked == null) {
            try {
                linked = Linkage.keep(121, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(121, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 122, entry 41. It yields the user's number sent with the count request.
     */
    private static int site$121(NamelessUser user) {
        Linkage linked = Linkage.cells.get(122);
        if (linked == null) {
            try {
                linked = Linkage.keep(122, Linkage.site(handle$0(), MethodHandles.lookup(), "41", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(122, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 123, entry 11. It sends getNotificationCount's two-slot argument array.
     */
    private static Document site$122(RequestHandler handler, RequestHandler.Action action, Object[] params) {
        Linkage linked = Linkage.cells.get(123);
        if (linked == null) {
            try {
                linked = Linkage.keep(123, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$31()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(123, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handler, action, params);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 124, entry 39. Its int becomes the method's return value.
     */
    private static int site$123(List list) {
        Linkage linked = Linkage.cells.get(124);
        if (linked == null) {
            try {
                linked = Linkage.keep(124, Linkage.site(handle$0(), MethodHandles.lookup(), "39", type$21()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(124, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 125, entry 37. It reads the list under strings[constants[35]].
     */
    private static List site$124(String key, Document document) {
        Linkage linked = Linkage.cells.get(125);
        if (linked == null) {
            try {
                linked = Linkage.keep(125, Linkage.site(handle$0(), MethodHandles.lookup(), "37", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(125, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slots 126 to 136 serve addGroups. Here entry 42 puts the user's number under
     * strings[constants[24]].
     */
    private static Document site$125(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(126);
        if (linked == null) {
            try {
                linked = Linkage.keep(126, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(126, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 127, entry 10. It converts the user's number for addGroups.
     */
    private static Integer site$126(int value) {
        Linkage linked = Linkage.cells.get(127);
        if (linked == null) {
            try {
                linked = Linkage.keep(127, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(127, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 128, entry 41. It yields addGroups' user number.
     */
    private static int site$127(NamelessUser user) {
        Linkage linked = Linkage.cells.get(128);
        if (linked == null) {
            try {
                linked = Linkage.keep(128, Linkage.site(handle$0(), MethodHandles.lookup(), "41", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(128, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 129. It puts the Set of the group number under strings[constants[25]].
     */
    private static Document site$128(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(129);
        if (linked == null) {
            try {
                linked = Linkage.keep(129, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(129, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 130, entry 44. It wraps the single group number into a Set.
     */
    private static Set site$129(Object source) {
        Linkage linked = Linkage.cells.get(130);
        if (linked == null) {
            try {
                linked = Linkage.keep(130, Linkage.site(handle$0(), MethodHandles.lookup(), "44", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(130, null, error);
            }
        }
        try {
            return (Set) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 131, entry 10. It converts the group number read by site$131.
     */
    private static Integer site$130(int value) {
        Linkage linked = Linkage.cells.get(131);
        if (linked == null) {
            try {
                linked = Linkage.keep(131, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(131, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 132, entry 43. It reads the number of the Group passed to addGroups.
     */
    private static int site$131(Group group) {
        Linkage linked = Linkage.cells.get(132);
        if (linked == null) {
            try {
                linked = Linkage.keep(132, Linkage.site(handle$0(), MethodHandles.lookup(), "43", type$44()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(132, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(group);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 133, entry 46. It sends addGroups' body, and the response is dropped.
     */
    private static Document site$132(RequestHandler handler, RequestHandler.Action action, Document body) {
        Linkage linked = Linkage.cells.get(133);
        if (linked == null) {
            try {
                linked = Linkage.keep(133, Linkage.site(handle$0(), MethodHandles.lookup(), "46", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(133, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handler, action, body);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 134, entry 8. It supplies addGroups' handler.
     */
    private static RequestHandler site$133(NamelessUser user) {
        Linkage linked = Linkage.cells.get(134);
        if (linked == null) {
            try {
                linked = Linkage.keep(134, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(134, null, error);
            }
        }
        try {
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 135, entry 45, the same action addGroup links in slot 63.
     */
    private static RequestHandler.Action site$134() {
        Linkage linked = Linkage.cells.get(135);
        if (linked == null) {
            try {
                linked = Linkage.keep(135, Linkage.site(handle$0(), MethodHandles.lookup(), "45", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(135, null, error);
            }
        }
        try {
            return (RequestHandler.Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Each site$ method links its call site once, caches it (or the linkage error) in its cell, then invokes the target.
    private static void site$135(NamelessUser user) {
        Linkage linked = Linkage.cells.get(136);
        if (linked == null) {
            try {
                linked = Linkage.keep(136, Linkage.site(handle$0(), MethodHandles.lookup(), "47", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(136, null, error);
            }
        }
        // invokeExact declares Throwable, so this catch must cover everything. Writing "throw" in
        // front of Linkage.pass lets the compiler see that the method ends here, with no return
        // value needed after it.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 137, entry 19, the single site invalidateCache uses. It always receives null.
     */
    private static void site$136(NamelessUser user, Document document) {
        Linkage linked = Linkage.cells.get(137);
        if (linked == null) {
            try {
                linked = Linkage.keep(137, Linkage.site(handle$0(), MethodHandles.lookup(), "19", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(137, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 138, entry 12. getUniqueId's guard and its result (site$151) both name this entry.
     */
    private static Optional site$137(NamelessUser user) {
        Linkage linked = Linkage.cells.get(138);
        if (linked == null) {
            try {
                linked = Linkage.keep(138, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(138, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 139, entry 25. It reports whether the key strings[constants[10]] is usable for
     * getUniqueId.
     */
    private static boolean site$138(Document document, Object value) {
        Linkage linked = Linkage.cells.get(139);
        if (linked == null) {
            try {
                linked = Linkage.keep(139, Linkage.site(handle$0(), MethodHandles.lookup(), "25", type$26()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(139, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(document, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 140. It yields the document tested by site$138.
     */
    private static Document site$139(NamelessUser user) {
        Linkage linked = Linkage.cells.get(140);
        if (linked == null) {
            try {
                linked = Linkage.keep(140, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(140, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 141, entry 24. It reads the UUID text under strings[constants[11]].
     */
    private static String site$140(Document document, Object key) {
        Linkage linked = Linkage.cells.get(141);
        if (linked == null) {
            try {
                linked = Linkage.keep(141, Linkage.site(handle$0(), MethodHandles.lookup(), "24", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(141, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 142. It fetches the document again for the UUID text.
     */
    private static Document site$141(NamelessUser user) {
        Linkage linked = Linkage.cells.get(142);
        if (linked == null) {
            try {
                linked = Linkage.keep(142, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(142, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slots 143 and 144, both entry 26, test the text from the document against two different
     * values. The text goes first and the compared value second.
     */
    private static boolean site$142(String key, Object value) {
        Linkage linked = Linkage.cells.get(143);
        if (linked == null) {
            try {
                linked = Linkage.keep(143, Linkage.site(handle$0(), MethodHandles.lookup(), "26", type$45()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(143, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$45() {
        Class<?>[] parameters = {String.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 144, entry 26. It is the second test, reached only when site$142 returned false.
     */
    private static boolean site$143(String key, Object value) {
        Linkage linked = Linkage.cells.get(144);
        if (linked == null) {
            try {
                linked = Linkage.keep(144, Linkage.site(handle$0(), MethodHandles.lookup(), "26", type$45()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(144, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 145, entry 3. getUniqueId's three stores and the constructor's uuid store all use this
     * entry, each in its own slot.
     */
    private static void site$144(NamelessUser user, Optional value) {
        Linkage linked = Linkage.cells.get(145);
        if (linked == null) {
            try {
                linked = Linkage.keep(145, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(145, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 146, entry 5. It wraps the UUID parsed by site$146.
     */
    private static Optional site$145(Object value) {
        Linkage linked = Linkage.cells.get(146);
        if (linked == null) {
            try {
                linked = Linkage.keep(146, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(146, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 147, entry 28, the only String-to-UUID site. It is reached only after the null test and
     * both entry-26 tests have failed.
     */
    private static UUID site$146(String text) {
        Linkage linked = Linkage.cells.get(147);
        if (linked == null) {
            try {
                linked = Linkage.keep(147, Linkage.site(handle$0(), MethodHandles.lookup(), "28", type$46()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(147, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$46() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Slot 148, entry 3. It stores the fallback when the text is null or matched.
     */
    private static void site$147(NamelessUser user, Optional value) {
        Linkage linked = Linkage.cells.get(148);
        if (linked == null) {
            try {
                linked = Linkage.keep(148, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(148, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 149, entry 27. It yields that fallback value.
     */
    private static Optional site$148() {
        Linkage linked = Linkage.cells.get(149);
        if (linked == null) {
            try {
                linked = Linkage.keep(149, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(149, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 150, entry 3. It stores the fallback when site$138 reported false.
     */
    private static void site$149(NamelessUser user, Optional value) {
        Linkage linked = Linkage.cells.get(150);
        if (linked == null) {
            try {
                linked = Linkage.keep(150, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(150, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 151, entry 27. It yields the fallback for that path.
     */
    private static Optional site$150() {
        Linkage linked = Linkage.cells.get(151);
        if (linked == null) {
            try {
                linked = Linkage.keep(151, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(151, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 152, entry 12. It yields getUniqueId's result on every path.
     */
    private static Optional site$151(NamelessUser user) {
        Linkage linked = Linkage.cells.get(152);
        if (linked == null) {
            try {
                linked = Linkage.keep(152, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(152, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slots 153 to 155 serve getDisplayName.
     */
    private static Document site$152(NamelessUser user) {
        Linkage linked = Linkage.cells.get(153);
        if (linked == null) {
            try {
                linked = Linkage.keep(153, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(153, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 154, entry 24. It reads the display name under strings[constants[16]].
     */
    private static String site$153(Document document, Object key) {
        Linkage linked = Linkage.cells.get(154);
        if (linked == null) {
            try {
                linked = Linkage.keep(154, Linkage.site(handle$0(), MethodHandles.lookup(), "24", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(154, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 155. It yields the document that site$153 reads from.
     */
    private static Document site$154(NamelessUser user) {
        Linkage linked = Linkage.cells.get(155);
        if (linked == null) {
            try {
                linked = Linkage.keep(155, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(155, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 156, entry 0, the only site taking a NamelessAPI. It runs inside the constructor, so
     * the first construction also links it.
     */
    private static RequestHandler site$155(NamelessAPI api) {
        Linkage linked = Linkage.cells.get(156);
        if (linked == null) {
            try {
                linked = Linkage.keep(156, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$47()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(156, null, error);
            }
        }
        try {
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(api);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$47() {
        Class<?>[] parameters = {NamelessAPI.class};
        return MethodType.methodType(RequestHandler.class, parameters);
    }

    /**
     * Slot 157, entry 1. Despite its name, the parameter level receives the constructor's id
     * argument.
     */
    private static void site$156(NamelessUser user, int level) {
        Linkage linked = Linkage.cells.get(157);
        if (linked == null) {
            try {
                linked = Linkage.keep(157, Linkage.site(handle$0(), MethodHandles.lookup(), "1", type$36()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(157, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, level);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 158, entry 2. It receives the constructor's username, which may be null.
     */
    private static void site$157(NamelessUser user, String name) {
        Linkage linked = Linkage.cells.get(158);
        if (linked == null) {
            try {
                linked = Linkage.keep(158, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$41()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(158, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 159, entry 3. It receives the constructor's uuid Optional, which may be null.
     */
    private static void site$158(NamelessUser user, Optional value) {
        Linkage linked = Linkage.cells.get(159);
        if (linked == null) {
            try {
                linked = Linkage.keep(159, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(159, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 160, entry 5. It wraps the Discord Long only when discord is not -1.
     */
    private static Optional site$159(Object value) {
        Linkage linked = Linkage.cells.get(160);
        if (linked == null) {
            try {
                linked = Linkage.keep(160, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(160, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 161, entry 4. It turns the constructor's long Discord id into a Long.
     */
    private static Long site$160(long value) {
        Linkage linked = Linkage.cells.get(161);
        if (linked == null) {
            try {
                linked = Linkage.keep(161, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(161, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 162, entry 6. It receives null when the constructor got -1 for discord.
     */
    private static void site$161(NamelessUser user, Optional value) {
        Linkage linked = Linkage.cells.get(162);
        if (linked == null) {
            try {
                linked = Linkage.keep(162, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(162, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slots 163 to 170 serve setUsername. Here entry 42 puts the user's number into the body.
     */
    private static Document site$162(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(163);
        if (linked == null) {
            try {
                linked = Linkage.keep(163, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(163, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 164, entry 10. It converts the user's number for setUsername.
     */
    private static Integer site$163(int value) {
        Linkage linked = Linkage.cells.get(164);
        if (linked == null) {
            try {
                linked = Linkage.keep(164, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(164, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 165, entry 41. It yields setUsername's user number.
     */
    private static int site$164(NamelessUser user) {
        Linkage linked = Linkage.cells.get(165);
        if (linked == null) {
            try {
                linked = Linkage.keep(165, Linkage.site(handle$0(), MethodHandles.lookup(), "41", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(165, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 166, entry 42. It puts the new name under strings[constants[33]].
     */
    private static Document site$165(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(166);
        if (linked == null) {
            try {
                linked = Linkage.keep(166, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(166, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 167, entry 46. It sends setUsername's body.
     */
    private static Document site$166(RequestHandler handler, RequestHandler.Action action, Document document) {
        Linkage linked = Linkage.cells.get(167);
        if (linked == null) {
            try {
                linked = Linkage.keep(167, Linkage.site(handle$0(), MethodHandles.lookup(), "46", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(167, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handler, action, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 168, entry 8. It supplies setUsername's handler.
     */
    private static RequestHandler site$167(NamelessUser user) {
        Linkage linked = Linkage.cells.get(168);
        if (linked == null) {
            try {
                linked = Linkage.keep(168, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(168, null, error);
            }
        }
        try {
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 169, entry 50, the only site for setUsername's action.
     */
    private static RequestHandler.Action site$168() {
        Linkage linked = Linkage.cells.get(169);
        if (linked == null) {
            try {
                linked = Linkage.keep(169, Linkage.site(handle$0(), MethodHandles.lookup(), "50", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(169, null, error);
            }
        }
        try {
            return (RequestHandler.Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 170, entry 47. It runs only after setUsername's post has returned.
     */
    private static void site$169(NamelessUser user) {
        Linkage linked = Linkage.cells.get(170);
        if (linked == null) {
            try {
                linked = Linkage.keep(170, Linkage.site(handle$0(), MethodHandles.lookup(), "47", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(170, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slots 171 to 200 serve loadUserInfo: one group of sites per branch, plus the existence check
     * and the store. This site is the id test of the first branch.
     */
    private static int site$170(NamelessUser user) {
        Linkage linked = Linkage.cells.get(171);
        if (linked == null) {
            try {
                linked = Linkage.keep(171, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(171, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 172, entry 8. It supplies the first branch's handler.
     */
    private static RequestHandler site$171(NamelessUser user) {
        Linkage linked = Linkage.cells.get(172);
        if (linked == null) {
            try {
                linked = Linkage.keep(172, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(172, null, error);
            }
        }
        try {
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 173, entry 9. All four branches of loadUserInfo take their action from entry 9, each in
     * its own slot.
     */
    private static RequestHandler.Action site$172() {
        Linkage linked = Linkage.cells.get(173);
        if (linked == null) {
            try {
                linked = Linkage.keep(173, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(173, null, error);
            }
        }
        try {
            return (RequestHandler.Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 174, entry 10. It converts the id before it goes into the array.
     */
    private static Integer site$173(int value) {
        Linkage linked = Linkage.cells.get(174);
        if (linked == null) {
            try {
                linked = Linkage.keep(174, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(174, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 175, entry 7. It yields the id sent by the first branch.
     */
    private static int site$174(NamelessUser user) {
        Linkage linked = Linkage.cells.get(175);
        if (linked == null) {
            try {
                linked = Linkage.keep(175, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(175, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 176, entry 11. It sends the first branch's argument array.
     */
    private static Document site$175(RequestHandler handler, RequestHandler.Action action, Object[] params) {
        Linkage linked = Linkage.cells.get(176);
        if (linked == null) {
            try {
                linked = Linkage.keep(176, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$31()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(176, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handler, action, params);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 177, entry 12. It is the null test of the second branch.
     */
    private static Optional site$176(NamelessUser user) {
        Linkage linked = Linkage.cells.get(177);
        if (linked == null) {
            try {
                linked = Linkage.keep(177, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(177, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 178, entry 13, (Optional)boolean. The fourth branch uses the same entry through
     * site$190.
     */
    private static boolean site$177(Optional optional) {
        Linkage linked = Linkage.cells.get(178);
        if (linked == null) {
            try {
                linked = Linkage.keep(178, Linkage.site(handle$0(), MethodHandles.lookup(), "13", type$48()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(178, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(optional);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$48() {
        Class<?>[] parameters = {Optional.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 179, entry 12. It yields the Optional that site$177 tests.
     */
    private static Optional site$178(NamelessUser user) {
        Linkage linked = Linkage.cells.get(179);
        if (linked == null) {
            try {
                linked = Linkage.keep(179, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(179, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 180, entry 8. It supplies the second branch's handler.
     */
    private static RequestHandler site$179(NamelessUser user) {
        Linkage linked = Linkage.cells.get(180);
        if (linked == null) {
            try {
                linked = Linkage.keep(180, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(180, null, error);
            }
        }
        try {
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 181, entry 9. It is the second branch's action.
     */
    private static RequestHandler.Action site$180() {
        Linkage linked = Linkage.cells.get(181);
        if (linked == null) {
            try {
                linked = Linkage.keep(181, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(181, null, error);
            }
        }
        try {
            return (RequestHandler.Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 182, entry 14, Optional to Object. Its result is the value that goes into the request
     * array.
     */
    private static Object site$181(Optional optional) {
        Linkage linked = Linkage.cells.get(182);
        if (linked == null) {
            try {
                linked = Linkage.keep(182, Linkage.site(handle$0(), MethodHandles.lookup(), "14", type$49()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(182, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(optional);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$49() {
        Class<?>[] parameters = {Optional.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 183, entry 12. It yields the Optional that site$181 unwraps.
     */
    private static Optional site$182(NamelessUser user) {
        Linkage linked = Linkage.cells.get(183);
        if (linked == null) {
            try {
                linked = Linkage.keep(183, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(183, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 184, entry 11. It sends the second branch's argument array.
     */
    private static Document site$183(RequestHandler handler, RequestHandler.Action action, Object[] params) {
        Linkage linked = Linkage.cells.get(184);
        if (linked == null) {
            try {
                linked = Linkage.keep(184, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$31()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(184, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handler, action, params);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 185, entry 15. It is the third branch's null test.
     */
    private static String site$184(NamelessUser user) {
        Linkage linked = Linkage.cells.get(185);
        if (linked == null) {
            try {
                linked = Linkage.keep(185, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$40()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(185, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 186, entry 8. It supplies the third branch's handler.
     */
    private static RequestHandler site$185(NamelessUser user) {
        Linkage linked = Linkage.cells.get(186);
        if (linked == null) {
            try {
                linked = Linkage.keep(186, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(186, null, error);
            }
        }
        try {
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 187, entry 9. It is the third branch's action.
     */
    private static RequestHandler.Action site$186() {
        Linkage linked = Linkage.cells.get(187);
        if (linked == null) {
            try {
                linked = Linkage.keep(187, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(187, null, error);
            }
        }
        try {
            return (RequestHandler.Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 188, entry 15. Its String is sent as is, with no unwrapping step.
     */
    private static String site$187(NamelessUser user) {
        Linkage linked = Linkage.cells.get(188);
        if (linked == null) {
            try {
                linked = Linkage.keep(188, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$40()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(188, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 189, entry 11. It sends the third branch's argument array.
     */
    private static Document site$188(RequestHandler handler, RequestHandler.Action action, Object[] params) {
        Linkage linked = Linkage.cells.get(189);
        if (linked == null) {
            try {
                linked = Linkage.keep(189, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$31()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(189, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handler, action, params);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 190, entry 16. It is the fourth branch's null test, checked before site$190 so a null
     * never reaches entry 13.
     */
    private static Optional site$189(NamelessUser user) {
        Linkage linked = Linkage.cells.get(190);
        if (linked == null) {
            try {
                linked = Linkage.keep(190, Linkage.site(handle$0(), MethodHandles.lookup(), "16", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(190, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 191, entry 13. If it reports false, loadUserInfo throws IllegalStateException.
     */
    private static boolean site$190(Optional optional) {
        Linkage linked = Linkage.cells.get(191);
        if (linked == null) {
            try {
                linked = Linkage.keep(191, Linkage.site(handle$0(), MethodHandles.lookup(), "13", type$48()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(191, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(optional);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 192, entry 16. It yields the Optional that site$190 tests.
     */
    private static Optional site$191(NamelessUser user) {
        Linkage linked = Linkage.cells.get(192);
        if (linked == null) {
            try {
                linked = Linkage.keep(192, Linkage.site(handle$0(), MethodHandles.lookup(), "16", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(192, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 193, entry 8. It supplies the fourth branch's handler.
     */
    private static RequestHandler site$192(NamelessUser user) {
        Linkage linked = Linkage.cells.get(193);
        if (linked == null) {
            try {
                linked = Linkage.keep(193, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(193, null, error);
            }
        }
        try {
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 194, entry 9. It is the fourth branch's action.
     */
    private static RequestHandler.Action site$193() {
        Linkage linked = Linkage.cells.get(194);
        if (linked == null) {
            try {
                linked = Linkage.keep(194, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(194, null, error);
            }
        }
        try {
            return (RequestHandler.Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 195, entry 14. It unwraps the fourth branch's Optional.
     */
    private static Object site$194(Optional optional) {
        Linkage linked = Linkage.cells.get(195);
        if (linked == null) {
            try {
                linked = Linkage.keep(195, Linkage.site(handle$0(), MethodHandles.lookup(), "14", type$49()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(195, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(optional);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 196, entry 16. It yields the Optional that site$194 unwraps.
     */
    private static Optional site$195(NamelessUser user) {
        Linkage linked = Linkage.cells.get(196);
        if (linked == null) {
            try {
                linked = Linkage.keep(196, Linkage.site(handle$0(), MethodHandles.lookup(), "16", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(196, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 197, the last of the four entry-11 request sites in loadUserInfo.
     */
    private static Document site$196(RequestHandler handler, RequestHandler.Action action, Object[] params) {
        Linkage linked = Linkage.cells.get(197);
        if (linked == null) {
            try {
                linked = Linkage.keep(197, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$31()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(197, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handler, action, params);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 198, entry 18. It turns the existence flag into a primitive, and if it yields false,
     * loadUserInfo throws UserNotExistException.
     */
    private static boolean site$197(Boolean value) {
        Linkage linked = Linkage.cells.get(198);
        if (linked == null) {
            try {
                linked = Linkage.keep(198, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(198, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 199, entry 17. It reads the flag under strings[constants[7]] from the fresh response.
     */
    private static Boolean site$198(Document document, Object key) {
        Linkage linked = Linkage.cells.get(199);
        if (linked == null) {
            try {
                linked = Linkage.keep(199, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(199, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 200, the last slot of Linkage.cells, whose 201 slots cover site$0, handle$0 and site$1
     * to site$199.
     */
    private static void site$199(NamelessUser user, Document document) {
        Linkage linked = Linkage.cells.get(200);
        if (linked == null) {
            try {
                linked = Linkage.keep(200, Linkage.site(handle$0(), MethodHandles.lookup(), "19", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(200, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Fills strings with the three decoders in a fixed rotation of decodeXor, decryptDes and
     * decrypt. The target index mostly rises by one, but the entries at constants[52] and
     * constants[45] are written late, after constants[58]. initDescriptors later copies these
     * slots by index, so a slot moved or dropped here leaves its descriptor entry null.
     */
    private static void initStrings() {
        strings = new String[constants[102]];
        strings[constants[1]] = decodeXor("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[2]] = decrypt("", "");
        strings[constants[4]] = decodeXor("", "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[6]] = decrypt("", "");
        strings[constants[7]] = decodeXor("", "");
        strings[constants[8]] = decryptDes("", "");
        strings[constants[9]] = decrypt("", "");
        strings[constants[10]] = decodeXor("", "");
        strings[constants[11]] = decryptDes("", "");
        strings[constants[12]] = decrypt("", "");
        strings[constants[13]] = decodeXor("", "");
        strings[constants[14]] = decryptDes("", "");
        strings[constants[15]] = decrypt("", "");
        strings[constants[16]] = decodeXor("", "");
        strings[constants[17]] = decryptDes("", "");
        strings[constants[18]] = decrypt("", "");
        strings[constants[19]] = decodeXor("", "");
        strings[constants[20]] = decryptDes("", "");
        strings[constants[21]] = decrypt("", "");
        strings[constants[22]] = decodeXor("", "");
        strings[constants[23]] = decryptDes("", "");
        strings[constants[24]] = decrypt("", "");
        strings[constants[25]] = decodeXor("", "");
        strings[constants[26]] = decryptDes("", "");
        strings[constants[27]] = decrypt("", "");
        strings[constants[28]] = decodeXor("", "");
        strings[constants[29]] = decryptDes("", "");
        strings[constants[30]] = decrypt("", "");
        strings[constants[31]] = decodeXor("", "");
        strings[constants[32]] = decryptDes("", "");
        strings[constants[33]] = decrypt("", "");
        strings[constants[34]] = decodeXor("", "");
        strings[constants[35]] = decryptDes("", "");
        strings[constants[36]] = decrypt("", "");
        strings[constants[37]] = decodeXor("", "");
        strings[constants[38]] = decryptDes("", "");
        strings[constants[39]] = decrypt("", "");
        strings[constants[40]] = decodeXor("", "");
        strings[constants[41]] = decryptDes("", "");
        strings[constants[42]] = decrypt("", "");
        strings[constants[43]] = decodeXor("", "");
        strings[constants[44]] = decryptDes("", "");
        strings[constants[46]] = decrypt("", "");
        strings[constants[47]] = decodeXor("", "");
        strings[constants[48]] = decryptDes("", "");
        strings[constants[49]] = decrypt("", "");
        strings[constants[50]] = decodeXor("", "");
        strings[constants[51]] = decryptDes("", "");
        strings[constants[53]] = decrypt("", "");
        strings[constants[54]] = decodeXor("", "");
        strings[constants[55]] = decryptDes("", "");
        strings[constants[56]] = decrypt("", "");
        strings[constants[57]] = decodeXor("", "");
        strings[constants[58]] = decryptDes("", "");
        strings[constants[52]] = decrypt("", "");
        strings[constants[45]] = decodeXor("", "");
        strings[constants[59]] = decryptDes("", "");
        strings[constants[60]] = decrypt("", "");
        strings[constants[61]] = decodeXor("", "");
        strings[constants[62]] = decryptDes("", "");
        strings[constants[63]] = decrypt("", "");
        strings[constants[64]] = decodeXor("", "");
        strings[constants[65]] = decryptDes("", "");
        strings[constants[66]] = decrypt("", "");
        strings[constants[67]] = decodeXor("", "");
        strings[constants[68]] = decryptDes("", "");
        strings[constants[69]] = decrypt("", "");
        strings[constants[70]] = decodeXor("", "");
        strings[constants[71]] = decryptDes("", "");
        strings[constants[72]] = decrypt("", "");
        strings[constants[73]] = decodeXor("", "");
        strings[constants[74]] = decryptDes("", "");
        strings[constants[75]] = decrypt("", "");
        strings[constants[76]] = decodeXor("", "");
        strings[constants[77]] = decryptDes("", "");
        strings[constants[78]] = decrypt("", "");
        strings[constants[79]] = decodeXor("", "");
        strings[constants[80]] = decryptDes("", "");
        strings[constants[81]] = decrypt("", "");
        strings[constants[82]] = decodeXor("", "");
        strings[constants[83]] = decryptDes("", "");
        strings[constants[84]] = decrypt("", "");
        strings[constants[85]] = decodeXor("", "");
        strings[constants[86]] = decryptDes("", "");
        strings[constants[87]] = decrypt("", "");
        strings[constants[88]] = decodeXor("", "");
        strings[constants[89]] = decryptDes("", "");
        strings[constants[90]] = decrypt("", "");
        strings[constants[91]] = decodeXor("", "");
        strings[constants[92]] = decryptDes("", "");
        strings[constants[93]] = decrypt("", "");
        strings[constants[94]] = decodeXor("", "");
        strings[constants[95]] = decryptDes("", "");
        strings[constants[96]] = decrypt("", "");
        strings[constants[97]] = decodeXor("", "");
        strings[constants[98]] = decryptDes("", "");
        strings[constants[99]] = decrypt("", "");
        strings[constants[100]] = decodeXor("", "");
        strings[constants[101]] = decryptDes("", "");
    }

    /**
     * Builds all 103 entries from string lengths and small XOR and add expressions. It must run
     * first, because every other table is sized and indexed through it. Worked: constants[0] is -"
     * ".length(), which is -1, the no-id value; constants[5] is 0x93 ^ 0x97, which is 4;
     * constants[9] is 0x8F ^ 0x87, which is 8.
     */
    private static void initConstants() {
        (constants = new int[103])[0] = -" ".length();
        // Worked: 206 + 118 - 210 + 107 is 221, 128 + 85 - 155 + 97 is 155, and 221 ^ 155 is 70.
        // The right side is 0x25 ^ 0x60 ^ 3 ^ -1, which is ~70. Since 70 & ~70 is 0, constants[1]
        // is 0, and every loop or array slot indexed by it starts at the first element.
        NamelessUser.constants[1] = ((206 + 118 - 210 + 107 ^ 128 + 85 - 155 + 97) & (0x25 ^ 0x60 ^ "   ".length() ^ -" ".length()));
        constants[2] = "  ".length();
        NamelessUser.constants[3] = " ".length();
        NamelessUser.constants[4] = "   ".length();
        NamelessUser.constants[5] = 0x93 ^ 0x97;
        NamelessUser.constants[6] = 0x1E ^ 0x1B;
        NamelessUser.constants[7] = 0x65 ^ 0x63;
        NamelessUser.constants[8] = 0x96 ^ 0x91;
        NamelessUser.constants[9] = 0x8F ^ 0x87;
        NamelessUser.constants[10] = 0x76 ^ 0x21 ^ (0x24 ^ 0x7A);
        NamelessUser.constants[11] = (0xE2 ^ 0x9E ^ (0x5F ^ 0x29));
        NamelessUser.constants[12] = 0x88 ^ 0x83;
        NamelessUser.constants[13] = 0x2D ^ 0x21;
        NamelessUser.constants[14] = (56 + 52 - 93 + 117 ^ 85 + 110 - 135 + 77);
        NamelessUser.constants[15] = (0x5F ^ 0x7B ^ (0x38 ^ 0x12));
        NamelessUser.constants[16] = 0x7A ^ 0x75;
        NamelessUser.constants[17] = 0x88 ^ 0x98;
        NamelessUser.constants[18] = 0x3A ^ 0x2B;
        NamelessUser.constants[19] = 5 ^ 0x17;
        NamelessUser.constants[20] = 0xA7 ^ 0xB4;
        NamelessUser.constants[21] = (124 + 101 - 202 + 133 ^ 111 + 7 - 16 + 34);
        NamelessUser.constants[22] = 0x18 ^ 0xD;
        NamelessUser.constants[23] = 0x69 ^ 0x7F;
        NamelessUser.constants[24] = 0x5F ^ 0x48;
        NamelessUser.constants[25] = (0x69 ^ 0xD ^ (0xE9 ^ 0x95));
        NamelessUser.constants[26] = 0x96 ^ 0x8F;
        NamelessUser.constants[27] = 0xBC ^ 0xA6;
        NamelessUser.constants[28] = 0xAB ^ 0x9B ^ (0x15 ^ 0x3E);
        NamelessUser.constants[29] = (0x68 ^ 0x11 ^ (0x4D ^ 0x28));
        NamelessUser.constants[30] = 0x75 ^ 0x68;
        NamelessUser.constants[31] = (0xF0 ^ 0x86 ^ (0x57 ^ 0x3F));
        NamelessUser.constants[32] = 0x86 ^ 0x99;
        NamelessUser.constants[33] = (0xCB ^ 0xBC ^ (0x29 ^ 0x7E));
        NamelessUser.constants[34] = (71 + 12 - -8 + 59 ^ 136 + 155 - 201 + 93);
        NamelessUser.constants[35] = 0x8C ^ 0xAE;
        NamelessUser.constants[36] = 4 ^ 0x27;
        NamelessUser.constants[37] = 0x25 ^ 1;
        NamelessUser.constants[38] = (0xD7 ^ 0x88 ^ (0xF ^ 0x75));
        NamelessUser.constants[39] = (0x26 ^ 0x10 ^ (0x4C ^ 0x5C));
        NamelessUser.constants[40] = 0x48 ^ 0x6F;
        NamelessUser.constants[41] = (0x78 ^ 0x66 ^ (0x94 ^ 0xA2));
        NamelessUser.constants[42] = 0xAE ^ 0x87;
        NamelessUser.constants[43] = (0xE1 ^ 0xA5 ^ (0x41 ^ 0x2F));
        // 0x4A ^ 0x61 is 43, so bootstrap splits entries with strings[43], which initStrings fills
        // with decryptDes.
        NamelessUser.constants[44] = 0x4A ^ 0x61;
        // 105 + 6 + 21 + 18 is 150 and 149 + 167 - 291 + 150 is 175, so this is 150 ^ 175, which
        // is 57, the length of descriptors. strings[constants[45]] is also copied into one
        // descriptors entry.
        NamelessUser.constants[45] = (105 + 6 - -21 + 18 ^ 149 + 167 - 291 + 150);
        NamelessUser.constants[46] = 0x77 ^ 0x5B;
        NamelessUser.constants[47] = 0x92 ^ 0xBF;
        NamelessUser.constants[48] = 0xBB ^ 0x95;
        NamelessUser.constants[49] = (59 + 19 - -5 + 58 ^ 62 + 29 - 42 + 113);
        NamelessUser.constants[50] = (0x71 ^ 0x1E ^ (0xEA ^ 0xB5));
        NamelessUser.constants[51] = (0x48 ^ 0x30 ^ (0xC8 ^ 0x81));
        NamelessUser.constants[52] = 0x71 ^ 0x49;
        NamelessUser.constants[53] = (69 + 132 - 71 + 29 ^ 52 + 85 - 84 + 120);
        NamelessUser.constants[54] = (137 + 16 - 104 + 92 ^ 86 + 148 - 78 + 34);
        NamelessUser.constants[55] = (0x15 ^ 0x13 ^ (0xA ^ 0x38));
        NamelessUser.constants[56] = (0x53 ^ 0x30 ^ (0x54 ^ 0x2));
        NamelessUser.constants[57] = 0x2B ^ 0x1D;
        NamelessUser.constants[58] = 0x53 ^ 0x64;
        NamelessUser.constants[59] = (21 + 90 - 70 + 103 ^ 34 + 148 - 116 + 104);
        NamelessUser.constants[60] = 0x86 ^ 0xBD;
        NamelessUser.constants[61] = 0x9C ^ 0xA0;
        NamelessUser.constants[62] = 0x48 ^ 0x75;
        NamelessUser.constants[63] = (15 + 16 - -36 + 77 ^ 50 + 101 - 39 + 62);
        NamelessUser.constants[64] = (0x51 ^ 0x44 ^ (0x1C ^ 0x36));
        NamelessUser.constants[65] = 0x58 ^ 0x18;
        NamelessUser.constants[66] = (13 + 5 - -141 + 46 ^ 61 + 138 - 193 + 134);
        NamelessUser.constants[67] = 0xC5 ^ 0x87;
        NamelessUser.constants[68] = (214 + 205 - 352 + 155 ^ 79 + 154 - 157 + 81);
        NamelessUser.constants[69] = (77 + 10 - -44 + 1 ^ 140 + 87 - 79 + 44);
        NamelessUser.constants[70] = (0x3F ^ 0x61 ^ (0x26 ^ 0x3D));
        NamelessUser.constants[71] = 0x2B ^ 0x6D;
        NamelessUser.constants[72] = (0x78 ^ 0x3A ^ (0x84 ^ 0x81));
        NamelessUser.constants[73] = (234 + 163 - 204 + 47 ^ 123 + 13 - 111 + 159);
        NamelessUser.constants[74] = (31 + 108 - -94 + 2 ^ 135 + 51 - 167 + 143);
        NamelessUser.constants[75] = 0x4C ^ 6;
        NamelessUser.constants[76] = (0xB3 ^ 0xA6 ^ (0x12 ^ 0x4C));
        NamelessUser.constants[77] = (0x59 ^ 0x43 ^ (0x73 ^ 0x25));
        NamelessUser.constants[78] = (30 + 28 - 40 + 118 ^ 56 + 173 - 156 + 124);
        NamelessUser.constants[79] = 0x5D ^ 0x13;
        NamelessUser.constants[80] = (0xCE ^ 0xA7 ^ (0x7B ^ 0x5D));
        NamelessUser.constants[81] = (139 + 108 - 171 + 73 ^ 167 + 139 - 179 + 70);
        NamelessUser.constants[82] = 0xF ^ 0x5E;
        NamelessUser.constants[83] = (0x32 ^ 0x66 ^ (0x7A ^ 0x7C));
        NamelessUser.constants[84] = (0x3F ^ 0xC ^ (0xB ^ 0x6B));
        NamelessUser.constants[85] = (4 ^ 0x14 ^ (0x79 ^ 0x3D));
        NamelessUser.constants[86] = 0x21 ^ 0x74;
        NamelessUser.constants[87] = (0x3C ^ 0x2B ^ (0xC5 ^ 0x84));
        NamelessUser.constants[88] = (161 + 134 - 171 + 78 ^ 23 + 132 - 145 + 147);
        NamelessUser.constants[89] = 0x4B ^ 0x13;
        NamelessUser.constants[90] = (155 + 89 - 64 + 51 ^ 37 + 52 - 3 + 104);
        NamelessUser.constants[91] = 0x1E ^ 0x44;
        NamelessUser.constants[92] = 0x61 ^ 0x3A;
        NamelessUser.constants[93] = (0x2E ^ 0xD ^ 86 + 12 - -18 + 11);
        NamelessUser.constants[94] = 0xD5 ^ 0x88;
        NamelessUser.constants[95] = (54 + 100 - 88 + 141 ^ 97 + 65 - 156 + 139);
        NamelessUser.constants[96] = (0x46 ^ 0x65 ^ (0x67 ^ 0x1B));
        NamelessUser.constants[97] = (0x66 ^ 0x0 ^ (0x62 ^ 0x64));
        NamelessUser.constants[98] = 0xC0 ^ 0xA1;
        NamelessUser.constants[99] = 0xC3 ^ 0xA1;
        NamelessUser.constants[100] = (0xE2 ^ 0xBE ^ (0xAF ^ 0x90));
        NamelessUser.constants[101] = 0x34 ^ 0x50;
        // 0xEA ^ 0x8F is 101. It sizes strings and is not used as an index anywhere.
        NamelessUser.constants[102] = 0xEA ^ 0x8F;
    }

    /**
     * Holds one linked call site, or the bootstrap handle, per numbered slot, together with any
     * LinkageError met while linking it. A slot, once set, is never replaced.
     */
    private static final class Linkage {
        /**
         * 201 slots: 0 for site$0, 1 for handle$0, and N + 1 for site$N from 1 to 199. A new site
         * helper needs a slot beyond these, so the array would have to grow.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(201);

        /**
         * In every keep call in this file, exactly one of value and error is non-null.
         */
        final Object value;

        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            value = object;
            error = linkageError;
        }

        /**
         * compareAndSet lets only the first result for a slot stick. When two threads link at
         * once, both get back the winning entry, so bootstrap may run twice but every caller ends
         * up with the same call site or the same error.
         */
        static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        /**
         * Rethrows the stored LinkageError on every call, so a slot that failed once keeps failing
         * and never retries the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
         * target type equals the MethodType at parameters[2]. Errors pass through unchanged, so a
         * LinkageError is cached by the calling site while other Errors are not. Any other
         * Throwable, including a null result or a type mismatch, becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrapMethod, Object... parameters) {
            try {
                Object request = bootstrapMethod.invokeWithArguments(parameters);
                if (!(request instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Worked example: a handle found with findVirtual for a no-argument boolean method
                // on Group has type (Group)boolean. That equals type$9 but not type$7, so only a
                // site expecting (Group)boolean accepts it.
                if (!((CallSite) request).getTarget().type().equals(parameters[2])) {
                    throw new WrongMethodTypeException();
                }
                return request;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError, reusing the cause when it
         * already is one. The later instanceof tests replace the IncompatibleClassChangeError
         * default, and only one of them can match, because the three exception types are
         * unrelated.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError converted = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                converted = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                converted = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                converted = new NoSuchFieldError(exception.getMessage());
            }
            // The converted error is always built fresh above, so this is its first initCause
            // call. The cause is the original exception when it has no cause of its own.
            converted.initCause(exception.getCause() == null ? exception : exception.getCause());
            return converted;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
