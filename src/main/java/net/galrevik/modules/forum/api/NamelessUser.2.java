package net.galrevik.modules.forum.api;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bson.Document;

public final class NamelessUser {

    // decrypted string constants
    private static String[] strings;
    public final NamelessAPI api;
    public final RequestHandler requests;
    public Optional<UUID> uuid;
    // parameter classes for the linked call sites
    private static Class[] bootstrapClasses;
    // call-site names for the linked call sites
    private static String[] bootstrapNames;
    // shared int constants
    private static int[] ints;

    public Date getRegisteredDate() throws NamelessException {
        if (registeredInfo(this) == null) {
            loadUserInfo();
        }
        // The value read here counts seconds and Date takes milliseconds, so it is scaled by 1000
        // as a long; 1,600,000,000 seconds becomes 1,600,000,000,000 ms without int overflow.
        long i = readSeconds(strings[ints[17]], registeredSource(this));
        long epochSecond = i * 1000L;
        return new Date(epochSecond);
    }

    /**
     * Fills the call-site name and class tables from the string constants.
     */
    private static void initBootstrapTables() {
        // Array lengths and every slot index come from the ints table, so each index must stay
        // below the length set just before it.
        bootstrapNames = new String[ints[45]];
        bootstrapNames[ints[13]] = strings[ints[46]];
        bootstrapNames[ints[19]] = strings[ints[47]];
        bootstrapNames[ints[25]] = strings[ints[48]];
        bootstrapNames[ints[32]] = strings[ints[49]];
        bootstrapNames[ints[41]] = strings[ints[50]];
        bootstrapNames[ints[3]] = strings[ints[51]];
        bootstrapNames[ints[52]] = strings[ints[53]];
        bootstrapNames[ints[9]] = strings[ints[54]];
        bootstrapNames[ints[11]] = strings[ints[55]];
        bootstrapNames[ints[26]] = strings[ints[56]];
        bootstrapNames[ints[33]] = strings[ints[57]];
        bootstrapNames[ints[8]] = strings[ints[58]];
        bootstrapNames[ints[38]] = strings[ints[52]];
        bootstrapNames[ints[40]] = strings[ints[45]];
        bootstrapNames[ints[35]] = strings[ints[59]];
        bootstrapNames[ints[20]] = strings[ints[60]];
        bootstrapNames[ints[58]] = strings[ints[61]];
        bootstrapNames[ints[17]] = strings[ints[62]];
        bootstrapNames[ints[14]] = strings[ints[63]];
        bootstrapNames[ints[53]] = strings[ints[64]];
        bootstrapNames[ints[51]] = strings[ints[65]];
        bootstrapNames[ints[44]] = strings[ints[66]];
        bootstrapNames[ints[10]] = strings[ints[67]];
        bootstrapNames[ints[1]] = strings[ints[68]];
        bootstrapNames[ints[27]] = strings[ints[69]];
        bootstrapNames[ints[48]] = strings[ints[70]];
        bootstrapNames[ints[57]] = strings[ints[71]];
        bootstrapNames[ints[7]] = strings[ints[72]];
        bootstrapNames[ints[28]] = strings[ints[73]];
        bootstrapNames[ints[36]] = strings[ints[74]];
        bootstrapNames[ints[5]] = strings[ints[75]];
        bootstrapNames[ints[55]] = strings[ints[76]];
        bootstrapNames[ints[34]] = strings[ints[77]];
        bootstrapNames[ints[43]] = strings[ints[78]];
        bootstrapNames[ints[16]] = strings[ints[79]];
        bootstrapNames[ints[37]] = strings[ints[80]];
        bootstrapNames[ints[42]] = strings[ints[81]];
        bootstrapNames[ints[18]] = strings[ints[82]];
        bootstrapNames[ints[54]] = strings[ints[83]];
        bootstrapNames[ints[2]] = strings[ints[84]];
        bootstrapNames[ints[56]] = strings[ints[85]];
        bootstrapNames[ints[15]] = strings[ints[86]];
        bootstrapNames[ints[29]] = strings[ints[87]];
        bootstrapNames[ints[31]] = strings[ints[88]];
        bootstrapNames[ints[49]] = strings[ints[89]];
        bootstrapNames[ints[6]] = strings[ints[90]];
        bootstrapNames[ints[30]] = strings[ints[91]];
        bootstrapNames[ints[24]] = strings[ints[92]];
        bootstrapNames[ints[46]] = strings[ints[93]];
        bootstrapNames[ints[50]] = strings[ints[94]];
        bootstrapNames[ints[47]] = strings[ints[95]];
        bootstrapNames[ints[4]] = strings[ints[96]];
        bootstrapNames[ints[22]] = strings[ints[97]];
        bootstrapNames[ints[21]] = strings[ints[98]];
        bootstrapNames[ints[12]] = strings[ints[99]];
        bootstrapNames[ints[39]] = strings[ints[100]];
        bootstrapNames[ints[23]] = strings[ints[101]];
        bootstrapClasses = new Class[ints[8]];
        bootstrapClasses[ints[6]] = RequestHandler.Action.class;
        bootstrapClasses[ints[1]] = NamelessAPI.class;
        bootstrapClasses[ints[4]] = String.class;
        bootstrapClasses[ints[7]] = Document.class;
        bootstrapClasses[ints[2]] = int.class;
        bootstrapClasses[ints[3]] = RequestHandler.class;
        bootstrapClasses[ints[5]] = Optional.class;
    }

    public List<Notification> getNotifications() throws NamelessException {
        RequestHandler requests = notificationsHandler(this);
        RequestHandler.Action action = notificationsAction();
        // The argument array pairs a parameter name with this user's ID for the request.
        Object[] os = new Object[ints[2]];
        os[ints[1]] = strings[ints[36]];
        os[ints[3]] = boxNotificationsUserId(notificationsUserId(this));
        Document response = sendNotificationsRequest(requests, action, os);
        List<Notification> notifications = new ArrayList<>();
        // Each document in the response list becomes one Notification, in response order. An empty
        // list gives an empty result.
        Iterator iterator = notificationsIterator(notificationsList(strings[ints[37]], response));
        while (hasNextNotification(iterator)) {
            Document document = (Document) nextNotification(iterator);
            String message = notificationMessage(document, strings[ints[38]]);
            String url = notificationUrl(document, strings[ints[39]]);
            Notification.NotificationType type = notificationType(notificationTypeName(document, strings[ints[40]]));
            addNotification(notifications, new Notification(message, url, type));
            "".length();
            "".length();
        }
        return notifications;
    }

    /**
     * Returns the user's ID on NamelessMC
     *
     * @return The user's NamelessMC ID
     */
    public int getId() throws NamelessException {
        // Reloads only while the cached ID equals the same sentinel the constructor treats as a
        // missing ID; after that the stored value is returned without a request.
        if (cachedId(this) == ints[0]) {
            loadUserInfo();
            storeId(this, unboxLoadedId(loadedId(idSource(this), strings[ints[8]])));
        }
        return idValue(this);
    }

    /**
     * Gets the user's language on NamelessMC
     *
     * @return The user's language
     */
    public String getLangage() throws NamelessException {
        if (languageInfo(this) == null) {
            loadUserInfo();
        }
        return stringOf(infoOf(this), strings[ints[21]]);
    }

    /**
     * Only UserNotExistException becomes a return value; any other NamelessException from loading
     * still propagates. Once info is cached, no request is sent.
     */
    public boolean exists() throws NamelessException {
        if (existsInfo(this) == null) {
            try {
                this.loadUserInfo();
            } catch (UserNotExistException e) {
                return ints[1] != 0;
            }
            "".length();
        }
        return ints[3] != 0;
    }

    public List<Group> getGroups() throws NamelessException {
        if (groupsInfo(this) == null) {
            this.loadUserInfo();
        }
        List<Group> groups = new ArrayList<>();
        // One Group is built per document in the response's group list, preserving order.
        forEachGroup(groupDocuments(strings[ints[23]], groupsSource(this)), (document) -> addGroup(groups, new Group(document)));
        return groups;
    }

    /**
     * Gets the user's username
     *
     * @return The user's username
     */
    public String getUsername() throws NamelessException {
        // The username is fetched once and cached; later calls return the stored value even after
        // invalidateCache.
        if (cachedUsername(this) == null) {
            loadUserInfo();
            String username = stringField(documentOf(this), strings[ints[9]]);
            storeUsername(this, username);
        }
        return usernameValue(this);
    }

    /**
     * Returns whether the user is verified, together with the verification details
     *
     * @return The user's verification info
     */
    public VerificationInfo getVerificationInfo() throws NamelessException {
        boolean verified = isVerified(this);
        String field = strings[ints[22]];
        Document document = userDocument(this);
        Document source = verificationSource(field, document);
        return new VerificationInfo(verified, source);
    }

    /**
     * The post carries this user's ID and a one-element set with the group's ID. Cache
     * invalidation runs only if the request did not throw.
     */
    public void removeGroup(Group group) throws NamelessException {
        Document post = new Document();
        String key1 = strings[ints[28]];
        int id = removeGroupUserId(this);
        Integer boxedId = boxId(id);
        putValue(post, key1, boxedId);
        "".length();
        String key2 = strings[ints[29]];
        int i = groupId(group);
        Integer boxedGroupId = boxGroupId(i);
        Set groupsSet = toSet(boxedGroupId);
        putGroups(post, key2, groupsSet);
        "".length();
        RequestHandler requests = removeGroupHandler(this);
        RequestHandler.Action action = removeGroupAction();
        sendRemoveGroup(requests, action, post);
        "".length();
        invalidateAfterRemove(this);
    }

    /**
     * Group IDs are collected in array order. A null array throws NullPointerException on
     * groups.length.
     */
    public List<Integer> groupsToJsonArray(Group[] groups) {
        List<Integer> array = new ArrayList<>();
        Group[] groups1 = groups;
        int length = groups.length;
        int i = ints[1];
        while (i < length) {
            Group group = groups1[i];
            int groupId = groupIdOf(group);
            Integer boxedGroupId = boxInt(groupId);
            addToArray(array, boxedGroupId);
            "".length();
            i++;
            "".length();
        }
        return array;
    }

    public int getNotificationCount() throws NamelessException {
        RequestHandler requests = handlerForCount(this);
        RequestHandler.Action action = countAction();
        Object[] os = new Object[ints[2]];
        os[ints[1]] = strings[ints[34]];
        int count = countOf(this);
        Integer boxedCount = boxCount(count);
        os[ints[3]] = boxedCount;
        Document post = sendCount(requests, action, os);
        // The count is the size of the returned list, not a separate counter field.
        return sizeOf(listField(strings[ints[35]], post));
    }

    /**
     * Decrypts a Base64 Blowfish string with a key derived from the MD5 digest of {@code key}.
     */
    private static String decrypt(String obj, String key) {
        // The MD5 digest of the key's UTF-8 bytes gives the 16-byte Blowfish key. The input is
        // Base64 text.
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher des = Cipher.getInstance("Blowfish");
            des.init(ints[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same shape as removeGroup: user ID plus a single-group set, then a cache refresh only after
     * a successful request.
     */
    public void addGroups(Group group) throws NamelessException {
        Document post = new Document();
        addPost(post, strings[ints[24]], boxAdd(addId(this)));
        "".length();
        addGroupsPost(post, strings[ints[25]], toSetAdd(boxAddGroup(addGroupId(group))));
        "".length();
        sendAdd(handlerForAdd(this), addAction(), post);
        "".length();
        refreshAfterAdd(this);
    }

    /**
     * Clearing the cached response makes getters that check it for null fetch fresh data on their
     * next call.
     */
    public void invalidateCache() {
        setCachedInfo(this, null);
    }

    /**
     * Caches one of three outcomes: empty when the field is absent, empty when it is null or
     * matches either placeholder string, and otherwise the parsed UUID.
     */
    public Optional<UUID> getUniqueId() throws NamelessException {
        if (cachedUniqueId(this) == null) {
            this.loadUserInfo();
            Document documentForUnique = documentForUnique(this);
            boolean hasUnique = hasUniqueId(documentForUnique, strings[ints[10]]);
            if (hasUnique) {
                Document documentForName = documentForName(this);
                String string = uniqueIdString(documentForName, strings[ints[11]]);
                boolean missing = string == null || uniqueIdEquals(string, strings[ints[12]])
                        || uniqueIdEqualsOther(string, strings[ints[13]]);
                if (missing) {
                    Optional<UUID> uuidOptional = emptyUniqueId();
                    setUniqueIdEmpty(this, uuidOptional);
                    "".length();
                } else {
                    // A non-placeholder string that is not a valid UUID makes parsing throw here,
                    // and nothing is cached.
                    UUID value = parseUuid(string);
                    Optional<UUID> uuidOptional = optionalUuid(value);
                    setUniqueId(this, uuidOptional);
                }
                "".length();
            } else {
                Optional<UUID> uuidOptional = noUniqueId();
                setUniqueIdNone(this, uuidOptional);
            }
        }
        return uniqueIdOf(this);
    }

    /**
     * Gets the user's display name
     *
     * @return The user's display name
     */
    public String getDisplayName() throws NamelessException {
        if (displayDocument(this) == null) {
            this.loadUserInfo();
        }
        String displayname = displayField(displayDocumentOf(this), strings[ints[16]]);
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
        this.requests = handlerOfApi(api);
        boolean idMissing = id == ints[0];
        boolean nameMissing = username == null;
        boolean uuidMissing = uuid == null;
        boolean discordNotProvided = discord == -1L;
        if (idMissing && nameMissing && uuidMissing && discordNotProvided)
            throw new IllegalArgumentException(strings[ints[1]]);
        setId(this, id);
        setName(this, username);
        setUuid(this, uuid);
        // A Discord ID of -1 is stored as null rather than an empty Optional, so lookups must
        // check for null before checking for presence.
        Optional<Long> discordOptional = (discord == -1L) ? null : optionalDiscord(boxDiscord(discord));
        setDiscord(this, discordOptional);
    }

    /**
     * The new name goes to the server first, and the cache is cleared only if that request
     * returned normally.
     */
    public void setUsername(String username) throws NamelessException {
        Document post = new Document();
        putUsername(post, strings[ints[32]], boxUsernameId(usernameId(this)));
        "".length();
        putUsernameValue(post, strings[ints[33]], username);
        "".length();
        RequestHandler requests = handlerForUsername(this);
        RequestHandler.Action action = usernameAction();
        sendUsernameUpdate(requests, action, post);
        "".length();
        invalidateAfterRename(this);
    }

    /**
     * Picks one lookup key in fixed priority (ID, then a present UUID, then username, then Discord
     * ID), sends one request, and caches the response only if it reports the user exists.
     */
    public void loadUserInfo() throws NamelessException {
        Document post;
        if (lookupId(this) != ints[0]) {
            RequestHandler requests = idLookupHandler(this);
            RequestHandler.Action action = idLookupAction();
            Object[] os = new Object[ints[2]];
            os[ints[1]] = strings[ints[3]];
            os[ints[3]] = boxLookupId(lookupIdValue(this));
            post = sendIdLookup(requests, action, os);
            "".length();
        } else if (lookupUuid(this) != null && isUuidPresent(lookupUuidOptional(this))) {
            RequestHandler requests = uuidLookupHandler(this);
            RequestHandler.Action action = uuidLookupAction();
            Object[] os = new Object[ints[2]];
            os[ints[1]] = strings[ints[2]];
            os[ints[3]] = uuidValue(uuidOptionalValue(this));
            post = sendUuidLookup(requests, action, os);
            "".length();
        } else if (lookupUsername(this) != null) {
            RequestHandler requests = usernameLookupHandler(this);
            RequestHandler.Action action = usernameLookupAction();
            Object[] os = new Object[ints[2]];
            os[ints[1]] = strings[ints[4]];
            os[ints[3]] = lookupUsernameValue(this);
            post = sendUsernameLookup(requests, action, os);
            "".length();
        } else {
            // With no usable key, this throws IllegalStateException and sends no request.
            if (lookupDiscord(this) == null || !isDiscordPresent(lookupDiscordOptional(this))) {
                throw new IllegalStateException(strings[ints[6]]);
            }
            RequestHandler requests = discordLookupHandler(this);
            RequestHandler.Action action = discordLookupAction();
            Object[] os = new Object[ints[2]];
            os[ints[1]] = strings[ints[5]];
            os[ints[3]] = discordValue(discordOptionalValue(this));
            post = sendDiscordLookup(requests, action, os);
            "".length();
        }
        // A missing user throws before storeLoadedInfo runs, so an earlier cached response is left
        // in place.
        if (!isFound(existsFlag(post, strings[ints[7]]))) {
            throw new UserNotExistException();
        }
        storeLoadedInfo(this, post);
    }

    private static Document linkUserDocument(NamelessUser user) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Each helper links its call site once per slot index, so every site needs its own
                // index. A LinkageError is passed to Linkage.keep in place of the site.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "21", userDocumentType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the call to match userDocumentType exactly (one NamelessUser
            // argument, Document result), so the cast and argument types must not change or a
            // WrongMethodTypeException is thrown.
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic fails with a ReflectiveOperationException if no static method with
                // this name and bootstrapType exists; that failure is wrapped and kept in slot 1.
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(NamelessUser.class, "lIIIIlIIIlII", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Builds the (Lookup, String, MethodType) to CallSite shape that a call-site bootstrap method
     * takes.
     */
    private static MethodType bootstrapType() {
        Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, types);
    }

    private static MethodType userDocumentType() {
        Class<?>[] types = {NamelessUser.class};
        return MethodType.methodType(Document.class, types);
    }

    private static boolean linkMatches(Boolean value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "18", booleanUnboxType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            // The primitive boolean cast is part of the exact invocation type and must match
            // booleanUnboxType.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType booleanUnboxType() {
        Class<?>[] arr = {Boolean.class};
        MethodType methodType = MethodType.methodType(boolean.class, arr);
        return methodType;
    }

    private static Boolean linkContains(Document document, Object key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "17", documentBooleanType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            // The Boolean cast and the (Document, Object) argument types must match
            // documentBooleanType exactly.
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType documentBooleanType() {
        Class<?>[] types = {Document.class, Object.class};
        return MethodType.methodType(Boolean.class, types);
    }

}
