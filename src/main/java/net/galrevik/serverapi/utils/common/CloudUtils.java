/*
 * Offers cloud-service reads and updates through public instance methods: service state, MOTD, max
 * and online counts, group player totals, lobby lists, player promises and a lobby transfer. These
 * methods rarely call the cloud API themselves. Instead they compose private static helpers, and
 * each helper lazily links a CallSite in its own slot of Linkage.cells by running bootstrap, which
 * builds a method or field handle from an entry of callSiteTable; the helper then invokes that
 * target with invokeExact. The static initializer must build constants first, then decoded, then
 * callSiteTable, because each later step indexes the earlier arrays. A failed link is cached per
 * slot and rethrown on every later call, while exceptions thrown by a linked target pass through
 * unwrapped.
 */
package net.galrevik.serverapi.utils.common;

import eu.thesimplecloud.api.ICloudAPI;
import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.player.ICloudPlayerManager;
import eu.thesimplecloud.api.player.IOfflineCloudPlayer;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.service.ICloudServiceManager;
import eu.thesimplecloud.api.service.ServiceState;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroupManager;
import eu.thesimplecloud.api.servicegroup.grouptype.ICloudServerGroup;
import eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromise;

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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.functions.Function1;

import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;

/**
 * The class keeps only static tables and has no instance fields, so every instance shares the same
 * linked call sites. Helpers typed (CloudUtils, ...) receive the calling instance as their first
 * argument.
 */
public class CloudUtils {

    /**
     * Field types for the getter and setter entries handled by bootstrap, indexed by the number in
     * an entry's third part. initCallSiteTable fills a single slot, index 0 with
     * Environment.class, so a field entry naming any other index fails inside bootstrap's try and
     * ends as a null return.
     */
    private static Class[] fieldTypes;
    /**
     * Integer lookup table used in place of literal indices across the class. Each index maps to
     * the value set in initConstants, e.g. constants[0] is 1 and constants[1] is 0, so an
     * expression such as CloudUtils.constants[1] reads as 0 once the static initializer has run.
     */
    private static int[] constants;
    /**
     * Call-site descriptions read by bootstrap, indexed by the call-site name parsed as an int.
     * The array is sized to constants[6], which is 52, and its entries are copied from decoded.
     */
    private static String[] callSiteTable;
    /**
     * Strings produced by decodeDes, decodeXor and decodeCipher, sized to constants[57], which is
     * 57. Besides feeding callSiteTable, entries 0 to 3 are read by sendToLobby, and entry 4 is
     * the separator bootstrap splits on.
     */
    private static String[] decoded;

    static {
        // initConstants must run first. The two later steps and the decode helpers all index
        // constants (decodeDes reads constants[2] and constants[13]), and they would throw
        // NullPointerException on a null array.
        initConstants();
        // Must precede initCallSiteTable, which copies decoded entries into callSiteTable; in the
        // reverse order it would read a null array.
        initDecodedStrings();
        // This step also sets fieldTypes, so bootstrap has everything it reads once the static
        // block finishes.
        initCallSiteTable();
    }

    // Resolves a call site from the encoded lookup table: "owner name descriptor kind" split by a decoded separator.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType mt) throws NoSuchMethodException, IllegalAccessException {
        // Every failure in this block is caught below and turned into a null return. That covers a
        // name that is not a decimal index, a missing class or member, and a field-type index
        // outside fieldTypes. Linkage.link later rejects the null because it is not a CallSite.
        try {
            // The name argument is the table index. For example, name "27" selects
            // callSiteTable[27], which initCallSiteTable set to decoded[constants[11]], that is
            // decoded[7]. The entry is then split on decoded[4].
            final String[] split = CloudUtils.callSiteTable[Integer.parseInt(s)].split(CloudUtils.decoded[CloudUtils.constants[4]]);
            // Part 0 is the owner class, loaded with Class.forName, so the loader that defined
            // CloudUtils must be able to see it.
            final Class<?> forName = Class.forName(split[CloudUtils.constants[1]]);
            // Part 1 is the member name, used unchanged for either the method or the field lookup.
            final String name = split[CloudUtils.constants[0]];
            MethodHandle methodHandle = null;
            // The kind is given by the length of part 3, not by its content. Lengths 0 to 2 select
            // a method handle, 3 to 5 a getter or setter, and anything longer a static setter.
            final int length = split[CloudUtils.constants[3]].length();
            if (length <= CloudUtils.constants[2]) {
                // Method branch: part 2 is a JVM method descriptor resolved against the CloudUtils
                // class loader. For instance, the descriptor (I)V yields a MethodType that takes
                // an int and returns void.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[CloudUtils.constants[2]], CloudUtils.class.getClassLoader());
                // Exactly length 2 selects an instance method, whose handle takes the receiver as
                // its first parameter. Lengths 0 and 1 fall through to findStatic.
                if (length == CloudUtils.constants[2]) {
                    methodHandle = lookup.findVirtual(forName, name, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(forName, name, fromMethodDescriptorString);
                }
            }
            else {
                // Field branch: part 2 is a decimal index into fieldTypes rather than a
                // descriptor, so only "0" (Environment.class) resolves here.
                final Class clazz = CloudUtils.fieldTypes[Integer.parseInt(split[CloudUtils.constants[2]])];
                // Length 3 gives an instance getter, 4 a static getter, 5 an instance setter, and
                // any length from 6 up a static setter. Linkage.link later compares the resulting
                // handle's type with the MethodType the helper asked for.
                if (length == CloudUtils.constants[3]) {
                    methodHandle = lookup.findGetter(forName, name, clazz);
                }
                else if (length == CloudUtils.constants[4]) {
                    methodHandle = lookup.findStaticGetter(forName, name, clazz);
                }
                else if (length == CloudUtils.constants[5]) {
                    methodHandle = lookup.findSetter(forName, name, clazz);
                }
                else {
                    methodHandle = lookup.findStaticSetter(forName, name, clazz);
                }
            }
            // A ConstantCallSite fixes its target, so each linked helper keeps calling the same
            // handle for as long as the class stays loaded.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // The exception is printed and swallowed here, so callers only ever see the null
            // return.
            ex.printStackTrace();
            return null;
        }
    }
    
    // Decodes a Base64 cipher text with a key derived from a digest of the given key.
    private static String decodeCipher(final String s, final String key) {
        // Any failure prints its stack trace and returns null. This covers an unknown algorithm
        // name, a wrong key length, bad padding and malformed Base64.
        try {
            // The key bytes are the whole digest of the UTF-8 key string, so the key length equals
            // the digest length of the named digest algorithm.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE, so this cipher only decrypts.
            instance.init(CloudUtils.constants[2], secretKeySpec);
            // The Base64 text is decoded to bytes and decrypted, and the plaintext bytes are read
            // back as UTF-8.
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Chooses a path by comparing two Environment values by reference. One comes from the
     * core-typed call site fed getCore(); the other comes from the no-argument call site. When
     * they are equal, n goes to the (BungeeCore, int) call site. Otherwise n goes to the
     * (ICloudService, int) call site, and the service is then passed to updateService.
     */
    public void setMaxCount(final int n) {
        if (getEnvironment(getCore()) == getEnvironment()) {
            setBungeeMaxPlayers(getBungeeCore(getCoreForBungee()), n);
        }
        else {
            // getThisService and getThisServiceForUpdate link separately (slots 8 and 10), so the
            // service is fetched twice, and each fetch receives this.
            setServiceMaxCount(getThisService(this), n);
            // The promise returned by updateService is discarded, so setMaxCount returns without
            // waiting for the update to complete.
            updateService(getThisServiceForUpdate(this));
        }
    }
    
    /**
     * Fetches the service through the (CloudUtils) call site in slot 12, then reads its
     * ServiceState through the call site in slot 11.
     */
    public ServiceState getServiceState() {
        return serviceStateOf(getThisServiceForState(this));
    }
    
    /**
     * Produces its sum asynchronously. The whole loop runs inside a Runnable handed to runOnCore,
     * and the total reaches consumer only from a second Runnable handed to runOnCoreLater, so the
     * caller never gets the count as a return value.
     */
    public void getPlayersFromGroup(final String s, final Consumer<Integer> consumer) {
        runOnCore(getCoreForGroupPlayers(), () -> {
            // The counter starts at constants[1], which is 0. A mutable holder is needed because
            // lambdas may only capture effectively final locals, yet the total must outlive the
            // loop and be read by the inner runnable.
            final AtomicInteger atomicInteger = new AtomicInteger(CloudUtils.constants[1]);
            // The list comes from the (ICloudServiceManager, String) call site with s as the
            // string. An empty list leaves the counter at 0, and the consumer then receives 0.
            final Iterator iterator = iteratorOf(getServiceList(getServiceManager(getApi()), s));
            while (hasNext(iterator)) {
                final ICloudService service = (ICloudService) next(iterator);
                // Reads, adds and writes back through two call sites. With services whose
                // serviceCount values are 3 and 5, the counter goes 0, 3, 8.
                setCounter(atomicInteger, counterValue(atomicInteger) + serviceCount(service));
            }
            // Reads the counter again when the inner runnable runs, boxes it with boxInt and
            // passes it to consumer. In the example above the consumer receives 8.
            runOnCoreLater(getCoreForRunLater(), () -> acceptConsumer(consumer, boxInt(counterValueToBox(atomicInteger))));
        });
    }
    
    /**
     * Looks up the service for s through the (CloudUtils, String) call site in slot 30 and returns
     * the int read through slot 29. The lookup result is passed on as returned.
     */
    public int getMaxCount(final String s) {
        return maxCountOf(getNamedService(this, s));
    }
    
    /**
     * Same two-step shape as getMaxCount, but it uses slots 32 and 31 and returns a ServiceState.
     */
    public ServiceState getServiceState(final String s) {
        return stateOfNamedService(getNamedServiceForState(this, s));
    }
    
    /**
     * Chains the API call site (slot 35) to the player-manager call site (slot 34) and returns the
     * promise from slot 33 unchanged. Completion and failure handling stay with the caller.
     */
    public ICommunicationPromise<ICloudPlayer> getCloudPlayer(final UUID uuid) {
        return getPlayerPromise(getPlayerManager(getApiForPlayers()), uuid);
    }
    
    /**
     * Delegates to the private static two-argument overload, chosen by its (ICloudService,
     * ServiceState) parameters, and gets the service from slot 37.
     */
    public void setServiceState(final ServiceState serviceState) {
        setServiceState(getThisServiceForSetState(this), serviceState);
    }
    
    /**
     * Fills the 58-entry lookup table. The values are a permutation of 0 to 57, each appearing
     * once at a shuffled position, so a value must be traced through this table; for example,
     * constants[6] is 52 and constants[7] is 31.
     */
    private static void initConstants() {
        // The size 58 covers indices 0 to 57 written below; adding an index means growing this
        // size too.
        CloudUtils.constants = new int[58];
        CloudUtils.constants[0] = 1;
        CloudUtils.constants[1] = 0;
        CloudUtils.constants[2] = 2;
        CloudUtils.constants[3] = 3;
        CloudUtils.constants[4] = 4;
        CloudUtils.constants[5] = 5;
        CloudUtils.constants[6] = 52;
        CloudUtils.constants[7] = 31;
        CloudUtils.constants[8] = 40;
        CloudUtils.constants[9] = 6;
        CloudUtils.constants[10] = 27;
        CloudUtils.constants[11] = 7;
        CloudUtils.constants[12] = 34;
        CloudUtils.constants[13] = 8;
        CloudUtils.constants[14] = 21;
        CloudUtils.constants[15] = 9;
        CloudUtils.constants[16] = 30;
        CloudUtils.constants[17] = 10;
        CloudUtils.constants[18] = 11;
        CloudUtils.constants[19] = 28;
        CloudUtils.constants[20] = 12;
        CloudUtils.constants[21] = 48;
        CloudUtils.constants[22] = 13;
        CloudUtils.constants[23] = 14;
        CloudUtils.constants[24] = 44;
        CloudUtils.constants[25] = 15;
        CloudUtils.constants[26] = 18;
        CloudUtils.constants[27] = 16;
        CloudUtils.constants[28] = 17;
        CloudUtils.constants[29] = 47;
        CloudUtils.constants[30] = 32;
        CloudUtils.constants[31] = 19;
        CloudUtils.constants[32] = 33;
        CloudUtils.constants[33] = 20;
        CloudUtils.constants[34] = 41;
        CloudUtils.constants[35] = 43;
        CloudUtils.constants[36] = 22;
        CloudUtils.constants[37] = 23;
        CloudUtils.constants[38] = 24;
        CloudUtils.constants[39] = 35;
        CloudUtils.constants[40] = 25;
        CloudUtils.constants[41] = 26;
        CloudUtils.constants[42] = 29;
        CloudUtils.constants[43] = 38;
        CloudUtils.constants[44] = 46;
        CloudUtils.constants[45] = 36;
        CloudUtils.constants[46] = 51;
        CloudUtils.constants[47] = 37;
        CloudUtils.constants[48] = 49;
        CloudUtils.constants[49] = 39;
        CloudUtils.constants[50] = 42;
        CloudUtils.constants[51] = 45;
        CloudUtils.constants[52] = 50;
        CloudUtils.constants[53] = 53;
        CloudUtils.constants[54] = 54;
        CloudUtils.constants[55] = 55;
        CloudUtils.constants[56] = 56;
        CloudUtils.constants[57] = 57;
    }
    
    /**
     * Returns true when the (ICloudServiceManager, String) call site in slot 38 gives a non-null
     * service for s. A null result gives false rather than an exception.
     */
    public boolean isServicesOnline(final String s) {
        return findService(getServiceManagerOf(getApiForOnline()), s) != null;
    }
    
    /**
     * Copies decoded strings into callSiteTable at permuted positions, with both indices taken
     * from constants. The first statement, for example, stores decoded[5] at callSiteTable[31],
     * and the statement keyed by constants[2] stores decoded[11] at callSiteTable[2]. This method
     * needs constants and decoded to be built already.
     */
    private static void initCallSiteTable() {
        (CloudUtils.callSiteTable = new String[CloudUtils.constants[6]])[CloudUtils.constants[7]] = CloudUtils.decoded[CloudUtils.constants[5]];
        CloudUtils.callSiteTable[CloudUtils.constants[8]] = CloudUtils.decoded[CloudUtils.constants[9]];
        CloudUtils.callSiteTable[CloudUtils.constants[10]] = CloudUtils.decoded[CloudUtils.constants[11]];
        CloudUtils.callSiteTable[CloudUtils.constants[12]] = CloudUtils.decoded[CloudUtils.constants[13]];
        CloudUtils.callSiteTable[CloudUtils.constants[14]] = CloudUtils.decoded[CloudUtils.constants[15]];
        CloudUtils.callSiteTable[CloudUtils.constants[16]] = CloudUtils.decoded[CloudUtils.constants[17]];
        CloudUtils.callSiteTable[CloudUtils.constants[2]] = CloudUtils.decoded[CloudUtils.constants[18]];
        CloudUtils.callSiteTable[CloudUtils.constants[19]] = CloudUtils.decoded[CloudUtils.constants[20]];
        CloudUtils.callSiteTable[CloudUtils.constants[21]] = CloudUtils.decoded[CloudUtils.constants[22]];
        CloudUtils.callSiteTable[CloudUtils.constants[17]] = CloudUtils.decoded[CloudUtils.constants[23]];
        CloudUtils.callSiteTable[CloudUtils.constants[24]] = CloudUtils.decoded[CloudUtils.constants[25]];
        CloudUtils.callSiteTable[CloudUtils.constants[26]] = CloudUtils.decoded[CloudUtils.constants[27]];
        CloudUtils.callSiteTable[CloudUtils.constants[3]] = CloudUtils.decoded[CloudUtils.constants[28]];
        CloudUtils.callSiteTable[CloudUtils.constants[29]] = CloudUtils.decoded[CloudUtils.constants[26]];
        CloudUtils.callSiteTable[CloudUtils.constants[30]] = CloudUtils.decoded[CloudUtils.constants[31]];
        CloudUtils.callSiteTable[CloudUtils.constants[32]] = CloudUtils.decoded[CloudUtils.constants[33]];
        CloudUtils.callSiteTable[CloudUtils.constants[34]] = CloudUtils.decoded[CloudUtils.constants[14]];
        CloudUtils.callSiteTable[CloudUtils.constants[35]] = CloudUtils.decoded[CloudUtils.constants[36]];
        CloudUtils.callSiteTable[CloudUtils.constants[33]] = CloudUtils.decoded[CloudUtils.constants[37]];
        // Here both indices resolve to 24, so callSiteTable[24] receives decoded[24].
        CloudUtils.callSiteTable[CloudUtils.constants[38]] = CloudUtils.decoded[CloudUtils.constants[38]];
        CloudUtils.callSiteTable[CloudUtils.constants[39]] = CloudUtils.decoded[CloudUtils.constants[40]];
        CloudUtils.callSiteTable[CloudUtils.constants[9]] = CloudUtils.decoded[CloudUtils.constants[41]];
        CloudUtils.callSiteTable[CloudUtils.constants[0]] = CloudUtils.decoded[CloudUtils.constants[10]];
        CloudUtils.callSiteTable[CloudUtils.constants[42]] = CloudUtils.decoded[CloudUtils.constants[19]];
        CloudUtils.callSiteTable[CloudUtils.constants[43]] = CloudUtils.decoded[CloudUtils.constants[42]];
        CloudUtils.callSiteTable[CloudUtils.constants[41]] = CloudUtils.decoded[CloudUtils.constants[16]];
        CloudUtils.callSiteTable[CloudUtils.constants[11]] = CloudUtils.decoded[CloudUtils.constants[7]];
        CloudUtils.callSiteTable[CloudUtils.constants[4]] = CloudUtils.decoded[CloudUtils.constants[30]];
        CloudUtils.callSiteTable[CloudUtils.constants[44]] = CloudUtils.decoded[CloudUtils.constants[32]];
        CloudUtils.callSiteTable[CloudUtils.constants[45]] = CloudUtils.decoded[CloudUtils.constants[12]];
        CloudUtils.callSiteTable[CloudUtils.constants[5]] = CloudUtils.decoded[CloudUtils.constants[39]];
        CloudUtils.callSiteTable[CloudUtils.constants[46]] = CloudUtils.decoded[CloudUtils.constants[45]];
        CloudUtils.callSiteTable[CloudUtils.constants[47]] = CloudUtils.decoded[CloudUtils.constants[47]];
        CloudUtils.callSiteTable[CloudUtils.constants[23]] = CloudUtils.decoded[CloudUtils.constants[43]];
        CloudUtils.callSiteTable[CloudUtils.constants[48]] = CloudUtils.decoded[CloudUtils.constants[49]];
        CloudUtils.callSiteTable[CloudUtils.constants[50]] = CloudUtils.decoded[CloudUtils.constants[8]];
        CloudUtils.callSiteTable[CloudUtils.constants[31]] = CloudUtils.decoded[CloudUtils.constants[34]];
        CloudUtils.callSiteTable[CloudUtils.constants[28]] = CloudUtils.decoded[CloudUtils.constants[50]];
        CloudUtils.callSiteTable[CloudUtils.constants[51]] = CloudUtils.decoded[CloudUtils.constants[35]];
        CloudUtils.callSiteTable[CloudUtils.constants[37]] = CloudUtils.decoded[CloudUtils.constants[24]];
        CloudUtils.callSiteTable[CloudUtils.constants[27]] = CloudUtils.decoded[CloudUtils.constants[51]];
        CloudUtils.callSiteTable[CloudUtils.constants[22]] = CloudUtils.decoded[CloudUtils.constants[44]];
        CloudUtils.callSiteTable[CloudUtils.constants[13]] = CloudUtils.decoded[CloudUtils.constants[29]];
        CloudUtils.callSiteTable[CloudUtils.constants[20]] = CloudUtils.decoded[CloudUtils.constants[21]];
        CloudUtils.callSiteTable[CloudUtils.constants[18]] = CloudUtils.decoded[CloudUtils.constants[48]];
        CloudUtils.callSiteTable[CloudUtils.constants[15]] = CloudUtils.decoded[CloudUtils.constants[52]];
        CloudUtils.callSiteTable[CloudUtils.constants[40]] = CloudUtils.decoded[CloudUtils.constants[46]];
        CloudUtils.callSiteTable[CloudUtils.constants[49]] = CloudUtils.decoded[CloudUtils.constants[6]];
        // constants[1] is 0 and constants[53] is 53, so table slot 0 receives decoded[53].
        CloudUtils.callSiteTable[CloudUtils.constants[1]] = CloudUtils.decoded[CloudUtils.constants[53]];
        CloudUtils.callSiteTable[CloudUtils.constants[52]] = CloudUtils.decoded[CloudUtils.constants[54]];
        CloudUtils.callSiteTable[CloudUtils.constants[25]] = CloudUtils.decoded[CloudUtils.constants[55]];
        CloudUtils.callSiteTable[CloudUtils.constants[36]] = CloudUtils.decoded[CloudUtils.constants[56]];
        // fieldTypes gets one slot (constants[0] is 1), and the store below uses index 0
        // (constants[1]). bootstrap's field branch can therefore resolve only that index.
        CloudUtils.fieldTypes = new Class[CloudUtils.constants[0]];
        CloudUtils.fieldTypes[CloudUtils.constants[1]] = Environment.class;
    }
    
    /**
     * Resolves through three call sites, slots 43, 42 and 41: API, then service manager, then a
     * service for s. The method returns whatever the last one yields, null included.
     */
    public ICloudService getCloudService(final String s) {
        return serviceByName(getServiceManagerForCloud(apiForCloudService()), s);
    }
    
    /**
     * Same shape as getCloudPlayer but through slots 46, 45 and 44, so the two lookups link and
     * cache independently of each other.
     */
    public ICommunicationPromise<IOfflineCloudPlayer> getOfflineCloudPlayer(final UUID uuid) {
        return getOfflinePromise(playerManagerForOffline(apiForOffline()), uuid);
    }
    
    /**
     * Passes s unchanged, together with the service from slot 48, to the (ICloudService, String)
     * void call site in slot 47.
     */
    public void setMotd(final String s) {
        setServiceMotd(getThisServiceForMotd(this), s);
    }
    
    /**
     * Returns early when the DelayedActionTask found for the player under decoded[0] reports true
     * through slot 49. Otherwise it schedules a task created under decoded[1], sends the player a
     * message, and hands a lobby-transfer callback to the player's cloud promise.
     */
    public void sendToLobby(final APIPlayer apiPlayer) {
        if (isTaskDone(findPlayerTask(apiPlayer, CloudUtils.decoded[CloudUtils.constants[1]]))) {
            return;
        }
        // 15L is the long argument of the (DelayedActionTask, long) call site; its unit is
        // whatever that target uses.
        scheduleTask(createPlayerTask(apiPlayer, CloudUtils.decoded[CloudUtils.constants[0]]), 15L);
        // The expression runs from the inside out. appendFirst adds the player name, appendSecond
        // adds decoded[2], appendThird adds the display name and appendFinal adds decoded[3], so
        // the message reads name + decoded[2] + displayName + decoded[3] before buildString turns
        // it into a String.
        sendMessage(apiPlayer, buildString(appendFinal(appendThird(appendSecond(appendFirst(new StringBuilder(), getPlayerName(apiPlayer)), CloudUtils.decoded[CloudUtils.constants[2]]), getPlayerDisplayName(apiPlayer)), CloudUtils.decoded[CloudUtils.constants[3]])));
        // The Kotlin Function1 lambda is passed to thenSendToLobby together with the promise for
        // the player's UUID. Whenever it is invoked, it casts its argument to ICloudPlayer and
        // calls sendToLobby directly, without any call site; the message above has already been
        // sent by then.
        thenSendToLobby(getCloudPlayerPromise(this, getPlayerUuid(apiPlayer)), o -> ((ICloudPlayer)o).sendToLobby());
    }
    
    /**
     * Reads the String from slot 64 for the service that slot 65 returns for s.
     */
    public String getMotd(final String s) {
        return motdOf(getNamedServiceForMotd(this, s));
    }
    
    // Decodes a Base64 DES cipher text with the first 8 digest bytes of the key.
    private static String decodeDes(final String s, final String key) {
        // Any exception is printed and null is returned, as in decodeCipher.
        try {
            // constants[13] is 8, so Arrays.copyOf keeps the first 8 digest bytes, the key length
            // DES takes, and drops the rest of a longer digest.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), CloudUtils.constants[13]), "DES");
            // Plain "DES" leaves the mode and padding to the provider's defaults.
            final Cipher instance = Cipher.getInstance("DES");
            // Mode constants[2] is 2, Cipher.DECRYPT_MODE.
            instance.init(CloudUtils.constants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Returns the int from slot 66 for the service that slot 67 returns for s.
     */
    public int getOnlineCount(final String s) {
        return onlineCountOf(getNamedServiceForOnline(this, s));
    }
    
    /**
     * Takes the name String from slot 69, read from the core in slot 70, and uses it for the
     * (CloudUtils, String) lookup in slot 68. Unlike getCloudService(String), the name comes from
     * the core rather than from the caller.
     */
    public ICloudService getCloudService() {
        return findCloudService(this, getCoreName(getCoreForName()));
    }
    
    // Decodes Base64 text and XORs it with the repeating key.
    private static String decodeXor(final String s, final String key) {
        // The Base64 bytes are read as UTF-8 text first, so the XOR below works on UTF-16 chars,
        // not on raw bytes.
        final String text = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int n = CloudUtils.constants[1];
        final char[] textChars = text.toCharArray();
        // The key index n grows with i and wraps by modulo. With key "ab" and text chars A, B, C
        // (65, 66, 67), the key chars used are a, b, a (97, 98, 97), giving chars 32, 32 and 34.
        for (int length = textChars.length, i = CloudUtils.constants[1]; i < length; ++i) {
            sb.append((char)(textChars[i] ^ keyChars[n % keyChars.length]));
            ++n;
        }
        // String.valueOf on the builder yields the same text as toString.
        return String.valueOf(sb);
    }
    
    /**
     * Fills decoded with one decode call per slot, choosing decodeDes, decodeXor or decodeCipher
     * entry by entry, with slot indices taken from constants. decodeDes and decodeCipher return
     * null on failure, and such a null is stored as is, then reaches callSiteTable or sendToLobby
     * unchanged.
     */
    private static void initDecodedStrings() {
        (CloudUtils.decoded = new String[CloudUtils.constants[57]])[CloudUtils.constants[1]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[0]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[2]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[3]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[4]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[5]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[9]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[11]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[13]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[15]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[17]] = decodeCipher("", "");
        CloudUtils.decoded[CloudUtils.constants[18]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[20]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[22]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[23]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[25]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[27]] = decodeCipher("", "");
        CloudUtils.decoded[CloudUtils.constants[28]] = decodeCipher("", "");
        CloudUtils.decoded[CloudUtils.constants[26]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[31]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[33]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[14]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[36]] = decodeCipher("", "");
        CloudUtils.decoded[CloudUtils.constants[37]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[38]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[40]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[41]] = decodeCipher("", "");
        CloudUtils.decoded[CloudUtils.constants[10]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[19]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[42]] = decodeCipher("", "");
        CloudUtils.decoded[CloudUtils.constants[16]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[7]] = decodeCipher("", "");
        CloudUtils.decoded[CloudUtils.constants[30]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[32]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[12]] = decodeCipher("", "");
        CloudUtils.decoded[CloudUtils.constants[39]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[45]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[47]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[43]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[49]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[8]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[34]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[50]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[35]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[24]] = decodeCipher("", "");
        CloudUtils.decoded[CloudUtils.constants[51]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[44]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[29]] = decodeCipher("", "");
        CloudUtils.decoded[CloudUtils.constants[21]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[48]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[52]] = decodeCipher("", "");
        CloudUtils.decoded[CloudUtils.constants[46]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[6]] = decodeDes("", "");
        CloudUtils.decoded[CloudUtils.constants[53]] = decodeXor("", "");
        CloudUtils.decoded[CloudUtils.constants[54]] = decodeCipher("", "");
        CloudUtils.decoded[CloudUtils.constants[55]] = decodeXor("", "");
        // constants[57] is 57, giving indices 0 to 56, and this last store fills index 56
        // (constants[56]).
        CloudUtils.decoded[CloudUtils.constants[56]] = decodeDes("", "");
    }
    
    /**
     * Returns constants[1], which is 0, when the group lookup through slots 73, 72 and 71 gives
     * null. Otherwise it looks the group up again through the separate slots 77, 76 and 75 and
     * returns the int from slot 74.
     */
    public int getGroupOnlineCount(final String s) {
        if (getServerGroup(getGroupManager(getApiForGroups()), s) == null) {
            // A group that is not found reports 0 instead of throwing.
            return CloudUtils.constants[1];
        }
        return onlineCountOfGroup(getServerGroupForCount(getGroupManagerForCount(getApiForCount()), s));
    }
    
    /**
     * Returns the current service's String, with the service fetched through slot 79 and the
     * String read through slot 78.
     */
    public String getMotd() {
        return motdOfService(getThisServiceForGetMotd(this));
    }
    
    /**
     * Pipeline: the service list (slot 83) from the manager (slots 85 and 84) is turned into a
     * Stream (slot 82). Each element is kept when isLobby (slot 86) returns true, and the
     * survivors are collected with the Collector from slot 87. The raw result is cast to List, so
     * a Collector producing anything else fails with ClassCastException here.
     */
    public List<ICloudService> getLobbys() {
        return (List) collectStream(filterStream(streamOf(listServices(getServiceManagerForLobbys(getApiForLobbys()))), cloudService -> isLobby((ICloudService) cloudService)), getCollector());
    }
    
    /**
     * Every helper below follows this pattern. It reads its own slot of Linkage.cells (0 here). On
     * first use it links a CallSite through bootstrapHandle with the exact MethodType of its
     * invocation and stores it. If linking throws a LinkageError, it stores the error instead, so
     * each later call rethrows that error without retrying.
     */
    private static Environment getEnvironment(CloudBasedCore core) {
        // Two threads may both find the slot empty and both link. keep's compareAndSet lets only
        // the first stored Linkage stay and returns it, so both end up invoking the same call
        // site.
        Object o = Linkage.cells.get(0);
        if (o == null) {
            try {
                o = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCoreToEnvironment()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact requires the static call type, (CloudBasedCore)Environment here, to
            // equal the target's type exactly. Linkage.link already checked this against
            // typeCoreToEnvironment, so a mismatch surfaces at link time.
            return (Environment)((CallSite)((Linkage)o).get()).getTarget().invokeExact(core);
        }
        catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked exceptions included, without
            // wrapping it.
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Lazily finds a static (Lookup, String, MethodType) -> CallSite method on CloudUtils under
     * the given name, which is bootstrap's shape, and caches it in slot 1. Every other helper
     * links through this handle.
     */
    private static MethodHandle bootstrapHandle() {
        Object o = Linkage.cells.get(1);
        if (o == null) {
            try {
                // Linkage.failure turns a ReflectiveOperationException from findStatic into the
                // matching LinkageError, so the same store-and-rethrow path applies as for linkage
                // errors.
                o = Linkage.keep(1, MethodHandles.lookup().findStatic(CloudUtils.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                o = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(1, null, linkageError);
            }
        }
        // If slot 1 holds an error, get throws it here. The calling helper evaluates
        // bootstrapHandle inside its own try, so that error is stored in the caller's slot as
        // well.
        return (MethodHandle)((Linkage)o).get();
    }
    
    /**
     * This signature must match bootstrap's parameter list and return type exactly, or findStatic
     * will not locate it.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
    
    /**
     * This MethodType is both sent to bootstrap and compared by Linkage.link. It must match the
     * argument and cast types of the invokeExact call in getEnvironment(CloudBasedCore).
     */
    private static MethodType typeCoreToEnvironment() {
        return MethodType.methodType(Environment.class, new Class[] { CloudBasedCore.class });
    }
    
    /**
     * Slot 2: a no-argument call site returning the CloudBasedCore that setMaxCount passes to
     * getEnvironment(CloudBasedCore).
     */
    private static CloudBasedCore getCore() {
        Object o = Linkage.cells.get(2);
        if (o == null) {
            try {
                o = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCore()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)((Linkage)o).get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Shared by every no-argument helper that returns CloudBasedCore: slots 2, 6, 14, 25 and 70.
     */
    private static MethodType typeCore() {
        return MethodType.methodType(CloudBasedCore.class, new Class[0]);
    }
    
    /**
     * Slot 3: the Environment that setMaxCount compares by reference against the core's.
     */
    private static Environment getEnvironment() {
        Object o = Linkage.cells.get(3);
        if (o == null) {
            try {
                o = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEnvironment()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (Environment)((CallSite)((Linkage)o).get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeEnvironment() {
        return MethodType.methodType(Environment.class, new Class[0]);
    }
    
    /**
     * Slot 4: a void target taking the BungeeCore and the int n from setMaxCount. Because the call
     * site returns void, invokeExact is written as a statement with no cast.
     */
    private static void setBungeeMaxPlayers(BungeeCore bungeeCore, int n) {
        Object o = Linkage.cells.get(4);
        if (o == null) {
            try {
                o = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBungeeIntToVoid()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            ((CallSite)((Linkage)o).get()).getTarget().invokeExact(bungeeCore, n);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Void.TYPE and Integer.TYPE are the primitive void and int classes, matching the
     * statement-form call with an int argument; Integer.class here would fail the type check.
     */
    private static MethodType typeBungeeIntToVoid() {
        return MethodType.methodType(Void.TYPE, new Class[] { BungeeCore.class, Integer.TYPE });
    }
    
    /**
     * Slot 5: maps the core from getCoreForBungee to the BungeeCore used in setMaxCount's first
     * branch.
     */
    private static BungeeCore getBungeeCore(CloudBasedCore core) {
        Object o = Linkage.cells.get(5);
        if (o == null) {
            try {
                o = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCoreToBungee()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (BungeeCore)((CallSite)((Linkage)o).get()).getTarget().invokeExact(core);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeCoreToBungee() {
        return MethodType.methodType(BungeeCore.class, new Class[] { CloudBasedCore.class });
    }
    
    /**
     * Has its own slot (6) although its MethodType equals getCore's, so each use site links and
     * caches its own call site.
     */
    private static CloudBasedCore getCoreForBungee() {
        Object o = Linkage.cells.get(6);
        if (o == null) {
            try {
                o = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCore()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)((Linkage)o).get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 7: the void (ICloudService, int) target used by setMaxCount's second branch.
     */
    private static void setServiceMaxCount(ICloudService cloudService, int n) {
        Object o = Linkage.cells.get(7);
        if (o == null) {
            try {
                o = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeServiceIntToVoid()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            ((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudService, n);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeServiceIntToVoid() {
        return MethodType.methodType(Void.TYPE, new Class[] { ICloudService.class, Integer.TYPE });
    }
    
    /**
     * Slot 8, the first of six (CloudUtils) -> ICloudService helpers (slots 8, 10, 12, 37, 48 and
     * 79), each linked on its own.
     */
    private static ICloudService getThisService(CloudUtils cloudUtils) {
        Object o = Linkage.cells.get(8);
        if (o == null) {
            try {
                o = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUtilsToService()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (ICloudService)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudUtils);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeUtilsToService() {
        return MethodType.methodType(ICloudService.class, new Class[] { CloudUtils.class });
    }
    
    /**
     * Slot 9: returns an ICommunicationPromise, which setMaxCount drops.
     */
    private static ICommunicationPromise updateService(ICloudService cloudService) {
        Object o = Linkage.cells.get(9);
        if (o == null) {
            try {
                o = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeServiceToPromise()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (ICommunicationPromise)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudService);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeServiceToPromise() {
        return MethodType.methodType(ICommunicationPromise.class, new Class[] { ICloudService.class });
    }
    
    /**
     * Slot 10: supplies the service passed to updateService in setMaxCount.
     */
    private static ICloudService getThisServiceForUpdate(CloudUtils cloudUtils) {
        Object o = Linkage.cells.get(10);
        if (o == null) {
            try {
                o = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUtilsToService()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (ICloudService)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudUtils);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 11: reads a ServiceState from the service given by slot 12.
     */
    private static ServiceState serviceStateOf(ICloudService cloudService) {
        Object o = Linkage.cells.get(11);
        if (o == null) {
            try {
                o = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeServiceToState()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (ServiceState)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudService);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeServiceToState() {
        return MethodType.methodType(ServiceState.class, new Class[] { ICloudService.class });
    }
    
    /**
     * Slot 12: supplies the service for getServiceState().
     */
    private static ICloudService getThisServiceForState(CloudUtils cloudUtils) {
        Object o = Linkage.cells.get(12);
        if (o == null) {
            try {
                o = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUtilsToService()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (ICloudService)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudUtils);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 13: receives the Runnable that holds the whole summing loop of getPlayersFromGroup.
     */
    private static void runOnCore(CloudBasedCore core, Runnable runnable) {
        Object o = Linkage.cells.get(13);
        if (o == null) {
            try {
                o = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCoreRunnableToVoid()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            ((CallSite)((Linkage)o).get()).getTarget().invokeExact(core, runnable);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Shared by runOnCore (slot 13) and runOnCoreLater (slot 24).
     */
    private static MethodType typeCoreRunnableToVoid() {
        return MethodType.methodType(Void.TYPE, new Class[] { CloudBasedCore.class, Runnable.class });
    }
    
    /**
     * Slot 14: the core passed to runOnCore.
     */
    private static CloudBasedCore getCoreForGroupPlayers() {
        Object o = Linkage.cells.get(14);
        if (o == null) {
            try {
                o = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCore()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)((Linkage)o).get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 15: a raw Iterator over the service list, consumed through hasNext and next.
     */
    private static Iterator iteratorOf(List list) {
        Object o = Linkage.cells.get(15);
        if (o == null) {
            try {
                o = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeListToIterator()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (Iterator)((CallSite)((Linkage)o).get()).getTarget().invokeExact(list);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeListToIterator() {
        return MethodType.methodType(Iterator.class, new Class[] { List.class });
    }
    
    /**
     * Slot 16: the list of services for the string s in getPlayersFromGroup.
     */
    private static List getServiceList(ICloudServiceManager cloudServiceManager, String s) {
        Object o = Linkage.cells.get(16);
        if (o == null) {
            try {
                o = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeManagerStringToList()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (List)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudServiceManager, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeManagerStringToList() {
        return MethodType.methodType(List.class, new Class[] { ICloudServiceManager.class, String.class });
    }
    
    /**
     * Slot 17: the manager handed to getServiceList.
     */
    private static ICloudServiceManager getServiceManager(ICloudAPI cloudAPI) {
        Object o = Linkage.cells.get(17);
        if (o == null) {
            try {
                o = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeApiToServiceManager()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (ICloudServiceManager)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudAPI);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeApiToServiceManager() {
        return MethodType.methodType(ICloudServiceManager.class, new Class[] { ICloudAPI.class });
    }
    
    /**
     * Slot 18: the API used inside the summing runnable.
     */
    private static ICloudAPI getApi() {
        Object o = Linkage.cells.get(18);
        if (o == null) {
            try {
                o = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeApi()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (ICloudAPI)((CallSite)((Linkage)o).get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeApi() {
        return MethodType.methodType(ICloudAPI.class, new Class[0]);
    }
    
    /**
     * Slot 19: returns a primitive boolean, so the call casts to (boolean) to match the target
     * type; a cast to Boolean would change the call type and fail invokeExact.
     */
    private static boolean hasNext(Iterator iterator) {
        Object o = Linkage.cells.get(19);
        if (o == null) {
            try {
                o = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeIteratorToBoolean()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)((Linkage)o).get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeIteratorToBoolean() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { Iterator.class });
    }
    
    /**
     * Slot 20: the (Object) cast keeps the call's return type at Object, and getPlayersFromGroup
     * then casts each element to ICloudService.
     */
    private static Object next(Iterator iterator) {
        Object o = Linkage.cells.get(20);
        if (o == null) {
            try {
                o = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeIteratorToObject()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (Object)((CallSite)((Linkage)o).get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeIteratorToObject() {
        return MethodType.methodType(Object.class, new Class[] { Iterator.class });
    }
    
    /**
     * Slot 21: the write side of the counter update in getPlayersFromGroup.
     */
    private static void setCounter(AtomicInteger atomicInteger, int n) {
        Object o = Linkage.cells.get(21);
        if (o == null) {
            try {
                o = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCounterIntToVoid()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            ((CallSite)((Linkage)o).get()).getTarget().invokeExact(atomicInteger, n);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeCounterIntToVoid() {
        return MethodType.methodType(Void.TYPE, new Class[] { AtomicInteger.class, Integer.TYPE });
    }
    
    /**
     * Slot 22: the read side of that counter update, used inside the loop.
     */
    private static int counterValue(AtomicInteger atomicInteger) {
        Object o = Linkage.cells.get(22);
        if (o == null) {
            try {
                o = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCounterToInt()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)((Linkage)o).get()).getTarget().invokeExact(atomicInteger);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeCounterToInt() {
        return MethodType.methodType(Integer.TYPE, new Class[] { AtomicInteger.class });
    }
    
    /**
     * Slot 23: the per-service int that is added to the counter.
     */
    private static int serviceCount(ICloudService cloudService) {
        Object o = Linkage.cells.get(23);
        if (o == null) {
            try {
                o = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeServiceToInt()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudService);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeServiceToInt() {
        return MethodType.methodType(Integer.TYPE, new Class[] { ICloudService.class });
    }
    
    /**
     * Slot 24: same MethodType as runOnCore but its own slot, used to pass the total on to the
     * consumer.
     */
    private static void runOnCoreLater(CloudBasedCore core, Runnable runnable) {
        Object o = Linkage.cells.get(24);
        if (o == null) {
            try {
                o = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCoreRunnableToVoid()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            ((CallSite)((Linkage)o).get()).getTarget().invokeExact(core, runnable);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 25: the core passed to runOnCoreLater.
     */
    private static CloudBasedCore getCoreForRunLater() {
        Object o = Linkage.cells.get(25);
        if (o == null) {
            try {
                o = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCore()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)((Linkage)o).get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 26: raw Consumer and Object parameters, so the Integer from boxInt reaches the target
     * as a plain Object.
     */
    private static void acceptConsumer(Consumer consumer, Object value) {
        Object o = Linkage.cells.get(26);
        if (o == null) {
            try {
                o = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConsumerObjectToVoid()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            ((CallSite)((Linkage)o).get()).getTarget().invokeExact(consumer, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeConsumerObjectToVoid() {
        return MethodType.methodType(Void.TYPE, new Class[] { Consumer.class, Object.class });
    }
    
    /**
     * Slot 27: an (int) -> Integer call site whose result is handed to acceptConsumer.
     */
    private static Integer boxInt(int n) {
        Object o = Linkage.cells.get(27);
        if (o == null) {
            try {
                o = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeIntToInteger()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            return (Integer)((CallSite)((Linkage)o).get()).getTarget().invokeExact(n);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeIntToInteger() {
        return MethodType.methodType(Integer.class, new Class[] { Integer.TYPE });
    }
    
    /**
     * Slot 28: a second counter read, separate from slot 22, that supplies the value the consumer
     * receives.
     */
    private static int counterValueToBox(AtomicInteger atomicInteger) {
        Object o = Linkage.cells.get(28);
        if (o == null) {
            try {
                o = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCounterToInt()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(28, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)((Linkage)o).get()).getTarget().invokeExact(atomicInteger);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 29: the int that getMaxCount returns.
     */
    private static int maxCountOf(ICloudService cloudService) {
        Object o = Linkage.cells.get(29);
        if (o == null) {
            try {
                o = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeServiceToInt()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(29, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudService);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 30, the first of five (CloudUtils, String) -> ICloudService helpers (slots 30, 32, 65,
     * 67 and 68). The String is the caller's name or, for slot 68, the core's name.
     */
    private static ICloudService getNamedService(CloudUtils cloudUtils, String s) {
        Object o = Linkage.cells.get(30);
        if (o == null) {
            try {
                o = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUtilsStringToService()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(30, null, linkageError);
            }
        }
        try {
            return (ICloudService)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudUtils, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeUtilsStringToService() {
        return MethodType.methodType(ICloudService.class, new Class[] { CloudUtils.class, String.class });
    }
    
    /**
     * Slot 31: the ServiceState that getServiceState(String) returns.
     */
    private static ServiceState stateOfNamedService(ICloudService cloudService) {
        Object o = Linkage.cells.get(31);
        if (o == null) {
            try {
                o = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeServiceToState()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(31, null, linkageError);
            }
        }
        try {
            return (ServiceState)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudService);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 32: the named-service lookup for getServiceState(String).
     */
    private static ICloudService getNamedServiceForState(CloudUtils cloudUtils, String s) {
        Object o = Linkage.cells.get(32);
        if (o == null) {
            try {
                o = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUtilsStringToService()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(32, null, linkageError);
            }
        }
        try {
            return (ICloudService)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudUtils, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 33: its MethodType is shared with slot 44, but it serves only getCloudPlayer.
     */
    private static ICommunicationPromise getPlayerPromise(ICloudPlayerManager cloudPlayerManager, UUID uuid) {
        Object o = Linkage.cells.get(33);
        if (o == null) {
            try {
                o = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerManagerUuidToPromise()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(33, null, linkageError);
            }
        }
        try {
            return (ICommunicationPromise)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudPlayerManager, uuid);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typePlayerManagerUuidToPromise() {
        return MethodType.methodType(ICommunicationPromise.class, new Class[] { ICloudPlayerManager.class, UUID.class });
    }
    
    /**
     * Slot 34: the player manager used by getCloudPlayer.
     */
    private static ICloudPlayerManager getPlayerManager(ICloudAPI cloudAPI) {
        Object o = Linkage.cells.get(34);
        if (o == null) {
            try {
                o = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeApiToPlayerManager()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(34, null, linkageError);
            }
        }
        try {
            return (ICloudPlayerManager)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudAPI);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeApiToPlayerManager() {
        return MethodType.methodType(ICloudPlayerManager.class, new Class[] { ICloudAPI.class });
    }
    
    /**
     * Slot 35: the API used by getCloudPlayer.
     */
    private static ICloudAPI getApiForPlayers() {
        Object o = Linkage.cells.get(35);
        if (o == null) {
            try {
                o = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeApi()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(35, null, linkageError);
            }
        }
        try {
            return (ICloudAPI)((CallSite)((Linkage)o).get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 36: the two-argument void target behind the public setServiceState.
     */
    private static void setServiceState(ICloudService cloudService, ServiceState serviceState) {
        Object o = Linkage.cells.get(36);
        if (o == null) {
            try {
                o = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeServiceStateToVoid()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(36, null, linkageError);
            }
        }
        try {
            ((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudService, serviceState);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeServiceStateToVoid() {
        return MethodType.methodType(Void.TYPE, new Class[] { ICloudService.class, ServiceState.class });
    }
    
    /**
     * Slot 37: the service whose state the public setServiceState changes.
     */
    private static ICloudService getThisServiceForSetState(CloudUtils cloudUtils) {
        Object o = Linkage.cells.get(37);
        if (o == null) {
            try {
                o = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUtilsToService()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(37, null, linkageError);
            }
        }
        try {
            return (ICloudService)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudUtils);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 38: a null or non-null result here decides isServicesOnline.
     */
    private static ICloudService findService(ICloudServiceManager cloudServiceManager, String s) {
        Object o = Linkage.cells.get(38);
        if (o == null) {
            try {
                o = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeManagerStringToService()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(38, null, linkageError);
            }
        }
        try {
            return (ICloudService)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudServiceManager, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeManagerStringToService() {
        return MethodType.methodType(ICloudService.class, new Class[] { ICloudServiceManager.class, String.class });
    }
    
    /**
     * Slot 39: the manager used by isServicesOnline.
     */
    private static ICloudServiceManager getServiceManagerOf(ICloudAPI cloudAPI) {
        Object o = Linkage.cells.get(39);
        if (o == null) {
            try {
                o = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeApiToServiceManager()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(39, null, linkageError);
            }
        }
        try {
            return (ICloudServiceManager)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudAPI);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 40: the API used by isServicesOnline.
     */
    private static ICloudAPI getApiForOnline() {
        Object o = Linkage.cells.get(40);
        if (o == null) {
            try {
                o = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeApi()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(40, null, linkageError);
            }
        }
        try {
            return (ICloudAPI)((CallSite)((Linkage)o).get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 41: same MethodType as slot 38; it serves getCloudService(String).
     */
    private static ICloudService serviceByName(ICloudServiceManager cloudServiceManager, String s) {
        Object o = Linkage.cells.get(41);
        if (o == null) {
            try {
                o = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeManagerStringToService()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(41, null, linkageError);
            }
        }
        try {
            return (ICloudService)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudServiceManager, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 42: the manager used by getCloudService(String).
     */
    private static ICloudServiceManager getServiceManagerForCloud(ICloudAPI cloudAPI) {
        Object o = Linkage.cells.get(42);
        if (o == null) {
            try {
                o = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeApiToServiceManager()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(42, null, linkageError);
            }
        }
        try {
            return (ICloudServiceManager)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudAPI);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 43: the API used by getCloudService(String).
     */
    private static ICloudAPI apiForCloudService() {
        Object o = Linkage.cells.get(43);
        if (o == null) {
            try {
                o = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeApi()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(43, null, linkageError);
            }
        }
        try {
            return (ICloudAPI)((CallSite)((Linkage)o).get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 44: the promise that getOfflineCloudPlayer returns.
     */
    private static ICommunicationPromise getOfflinePromise(ICloudPlayerManager cloudPlayerManager, UUID uuid) {
        Object o = Linkage.cells.get(44);
        if (o == null) {
            try {
                o = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerManagerUuidToPromise()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(44, null, linkageError);
            }
        }
        try {
            return (ICommunicationPromise)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudPlayerManager, uuid);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 45: the player manager used by getOfflineCloudPlayer.
     */
    private static ICloudPlayerManager playerManagerForOffline(ICloudAPI cloudAPI) {
        Object o = Linkage.cells.get(45);
        if (o == null) {
            try {
                o = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeApiToPlayerManager()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(45, null, linkageError);
            }
        }
        try {
            return (ICloudPlayerManager)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudAPI);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 46: the API used by getOfflineCloudPlayer.
     */
    private static ICloudAPI apiForOffline() {
        Object o = Linkage.cells.get(46);
        if (o == null) {
            try {
                o = Linkage.keep(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeApi()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(46, null, linkageError);
            }
        }
        try {
            return (ICloudAPI)((CallSite)((Linkage)o).get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 47: the void (ICloudService, String) target that setMotd calls.
     */
    private static void setServiceMotd(ICloudService cloudService, String s) {
        Object o = Linkage.cells.get(47);
        if (o == null) {
            try {
                o = Linkage.keep(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeServiceStringToVoid()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(47, null, linkageError);
            }
        }
        try {
            ((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudService, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeServiceStringToVoid() {
        return MethodType.methodType(Void.TYPE, new Class[] { ICloudService.class, String.class });
    }
    
    /**
     * Slot 48: the service passed to setServiceMotd.
     */
    private static ICloudService getThisServiceForMotd(CloudUtils cloudUtils) {
        Object o = Linkage.cells.get(48);
        if (o == null) {
            try {
                o = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUtilsToService()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(48, null, linkageError);
            }
        }
        try {
            return (ICloudService)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudUtils);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 49: a true result makes sendToLobby return before doing anything.
     */
    private static boolean isTaskDone(DelayedActionTask delayedActionTask) {
        Object o = Linkage.cells.get(49);
        if (o == null) {
            try {
                o = Linkage.keep(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeTaskToBoolean()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(49, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)((Linkage)o).get()).getTarget().invokeExact(delayedActionTask);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeTaskToBoolean() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { DelayedActionTask.class });
    }
    
    /**
     * Slot 50: receives decoded[0] as its string in sendToLobby.
     */
    private static DelayedActionTask findPlayerTask(APIPlayer apiPlayer, String s) {
        Object o = Linkage.cells.get(50);
        if (o == null) {
            try {
                o = Linkage.keep(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerStringToTask()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(50, null, linkageError);
            }
        }
        try {
            return (DelayedActionTask)((CallSite)((Linkage)o).get()).getTarget().invokeExact(apiPlayer, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typePlayerStringToTask() {
        return MethodType.methodType(DelayedActionTask.class, new Class[] { APIPlayer.class, String.class });
    }
    
    /**
     * Slot 51: the long parameter (Long.TYPE) stays primitive so that 15L matches the call type
     * under invokeExact.
     */
    private static void scheduleTask(DelayedActionTask delayedActionTask, long n) {
        Object o = Linkage.cells.get(51);
        if (o == null) {
            try {
                o = Linkage.keep(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeTaskLongToVoid()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(51, null, linkageError);
            }
        }
        try {
            ((CallSite)((Linkage)o).get()).getTarget().invokeExact(delayedActionTask, n);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeTaskLongToVoid() {
        return MethodType.methodType(Void.TYPE, new Class[] { DelayedActionTask.class, Long.TYPE });
    }
    
    /**
     * Slot 52: same MethodType as slot 50, but called with decoded[1]; its task is the one passed
     * to scheduleTask.
     */
    private static DelayedActionTask createPlayerTask(APIPlayer apiPlayer, String s) {
        Object o = Linkage.cells.get(52);
        if (o == null) {
            try {
                o = Linkage.keep(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerStringToTask()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(52, null, linkageError);
            }
        }
        try {
            return (DelayedActionTask)((CallSite)((Linkage)o).get()).getTarget().invokeExact(apiPlayer, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 53: delivers the assembled message text to the player.
     */
    private static void sendMessage(APIPlayer apiPlayer, String s) {
        Object o = Linkage.cells.get(53);
        if (o == null) {
            try {
                o = Linkage.keep(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerStringToVoid()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(53, null, linkageError);
            }
        }
        try {
            ((CallSite)((Linkage)o).get()).getTarget().invokeExact(apiPlayer, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typePlayerStringToVoid() {
        return MethodType.methodType(Void.TYPE, new Class[] { APIPlayer.class, String.class });
    }
    
    /**
     * Slot 54: turns the finished builder into the String passed to sendMessage.
     */
    private static String buildString(StringBuilder sb) {
        Object o = Linkage.cells.get(54);
        if (o == null) {
            try {
                o = Linkage.keep(54, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderToString()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(54, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)((Linkage)o).get()).getTarget().invokeExact(sb);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeBuilderToString() {
        return MethodType.methodType(String.class, new Class[] { StringBuilder.class });
    }
    
    /**
     * Slot 55: the outermost append in sendToLobby, called with decoded[3].
     */
    private static StringBuilder appendFinal(StringBuilder sb, String s) {
        Object o = Linkage.cells.get(55);
        if (o == null) {
            try {
                o = Linkage.keep(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderStringToBuilder()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(55, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)((Linkage)o).get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Shared by the four append helpers in slots 55 to 58. Each returns the builder, so their
     * calls can nest.
     */
    private static MethodType typeBuilderStringToBuilder() {
        return MethodType.methodType(StringBuilder.class, new Class[] { StringBuilder.class, String.class });
    }
    
    /**
     * Slot 56: the third append, called with the display name.
     */
    private static StringBuilder appendThird(StringBuilder sb, String s) {
        Object o = Linkage.cells.get(56);
        if (o == null) {
            try {
                o = Linkage.keep(56, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderStringToBuilder()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(56, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)((Linkage)o).get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 57: the second append, called with decoded[2].
     */
    private static StringBuilder appendSecond(StringBuilder sb, String s) {
        Object o = Linkage.cells.get(57);
        if (o == null) {
            try {
                o = Linkage.keep(57, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderStringToBuilder()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(57, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)((Linkage)o).get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 58: the innermost append on the fresh builder, called with the player name.
     */
    private static StringBuilder appendFirst(StringBuilder sb, String s) {
        Object o = Linkage.cells.get(58);
        if (o == null) {
            try {
                o = Linkage.keep(58, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderStringToBuilder()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(58, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)((Linkage)o).get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 59: the first String read from the player, used first in the message.
     */
    private static String getPlayerName(APIPlayer apiPlayer) {
        Object o = Linkage.cells.get(59);
        if (o == null) {
            try {
                o = Linkage.keep(59, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerToString()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(59, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)((Linkage)o).get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typePlayerToString() {
        return MethodType.methodType(String.class, new Class[] { APIPlayer.class });
    }
    
    /**
     * Slot 60: the second String read from the player, used third in the message.
     */
    private static String getPlayerDisplayName(APIPlayer apiPlayer) {
        Object o = Linkage.cells.get(60);
        if (o == null) {
            try {
                o = Linkage.keep(60, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerToString()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(60, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)((Linkage)o).get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 61: takes the promise and a raw Function1; the lambda's result is whatever
     * ICloudPlayer.sendToLobby returns.
     */
    private static ICommunicationPromise thenSendToLobby(ICommunicationPromise communicationPromise, Function1 function1) {
        Object o = Linkage.cells.get(61);
        if (o == null) {
            try {
                o = Linkage.keep(61, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePromiseFunctionToPromise()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(61, null, linkageError);
            }
        }
        try {
            return (ICommunicationPromise)((CallSite)((Linkage)o).get()).getTarget().invokeExact(communicationPromise, function1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typePromiseFunctionToPromise() {
        return MethodType.methodType(ICommunicationPromise.class, new Class[] { ICommunicationPromise.class, Function1.class });
    }
    
    /**
     * Slot 62: receives this and the UUID from slot 63.
     */
    private static ICommunicationPromise getCloudPlayerPromise(CloudUtils cloudUtils, UUID uuid) {
        Object o = Linkage.cells.get(62);
        if (o == null) {
            try {
                o = Linkage.keep(62, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUtilsUuidToPromise()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(62, null, linkageError);
            }
        }
        try {
            return (ICommunicationPromise)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudUtils, uuid);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeUtilsUuidToPromise() {
        return MethodType.methodType(ICommunicationPromise.class, new Class[] { CloudUtils.class, UUID.class });
    }
    
    /**
     * Slot 63: supplies the UUID used to fetch the player's cloud promise.
     */
    private static UUID getPlayerUuid(APIPlayer apiPlayer) {
        Object o = Linkage.cells.get(63);
        if (o == null) {
            try {
                o = Linkage.keep(63, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerToUuid()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(63, null, linkageError);
            }
        }
        try {
            return (UUID)((CallSite)((Linkage)o).get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typePlayerToUuid() {
        return MethodType.methodType(UUID.class, new Class[] { APIPlayer.class });
    }
    
    /**
     * Slot 64: the String that getMotd(String) returns.
     */
    private static String motdOf(ICloudService cloudService) {
        Object o = Linkage.cells.get(64);
        if (o == null) {
            try {
                o = Linkage.keep(64, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeServiceToString()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(64, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudService);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeServiceToString() {
        return MethodType.methodType(String.class, new Class[] { ICloudService.class });
    }
    
    /**
     * Slot 65: the named-service lookup for getMotd(String).
     */
    private static ICloudService getNamedServiceForMotd(CloudUtils cloudUtils, String s) {
        Object o = Linkage.cells.get(65);
        if (o == null) {
            try {
                o = Linkage.keep(65, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUtilsStringToService()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(65, null, linkageError);
            }
        }
        try {
            return (ICloudService)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudUtils, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 66: the int that getOnlineCount returns.
     */
    private static int onlineCountOf(ICloudService cloudService) {
        Object o = Linkage.cells.get(66);
        if (o == null) {
            try {
                o = Linkage.keep(66, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeServiceToInt()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(66, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudService);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 67: the named-service lookup for getOnlineCount.
     */
    private static ICloudService getNamedServiceForOnline(CloudUtils cloudUtils, String s) {
        Object o = Linkage.cells.get(67);
        if (o == null) {
            try {
                o = Linkage.keep(67, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUtilsStringToService()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(67, null, linkageError);
            }
        }
        try {
            return (ICloudService)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudUtils, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 68: here the String comes from getCoreName, not from a caller.
     */
    private static ICloudService findCloudService(CloudUtils cloudUtils, String s) {
        Object o = Linkage.cells.get(68);
        if (o == null) {
            try {
                o = Linkage.keep(68, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUtilsStringToService()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(68, null, linkageError);
            }
        }
        try {
            return (ICloudService)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudUtils, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 69: reads a String from the core given by slot 70.
     */
    private static String getCoreName(CloudBasedCore core) {
        Object o = Linkage.cells.get(69);
        if (o == null) {
            try {
                o = Linkage.keep(69, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCoreToString()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(69, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)((Linkage)o).get()).getTarget().invokeExact(core);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeCoreToString() {
        return MethodType.methodType(String.class, new Class[] { CloudBasedCore.class });
    }
    
    /**
     * Slot 70: the core passed to getCoreName.
     */
    private static CloudBasedCore getCoreForName() {
        Object o = Linkage.cells.get(70);
        if (o == null) {
            try {
                o = Linkage.keep(70, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCore()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(70, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)((Linkage)o).get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 71: a null result here makes getGroupOnlineCount return 0.
     */
    private static ICloudServerGroup getServerGroup(ICloudServiceGroupManager cloudServiceGroupManager, String s) {
        Object o = Linkage.cells.get(71);
        if (o == null) {
            try {
                o = Linkage.keep(71, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGroupManagerStringToGroup()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(71, null, linkageError);
            }
        }
        try {
            return (ICloudServerGroup)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudServiceGroupManager, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeGroupManagerStringToGroup() {
        return MethodType.methodType(ICloudServerGroup.class, new Class[] { ICloudServiceGroupManager.class, String.class });
    }
    
    /**
     * Slot 72: the group manager used for the existence check.
     */
    private static ICloudServiceGroupManager getGroupManager(ICloudAPI cloudAPI) {
        Object o = Linkage.cells.get(72);
        if (o == null) {
            try {
                o = Linkage.keep(72, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeApiToGroupManager()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(72, null, linkageError);
            }
        }
        try {
            return (ICloudServiceGroupManager)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudAPI);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeApiToGroupManager() {
        return MethodType.methodType(ICloudServiceGroupManager.class, new Class[] { ICloudAPI.class });
    }
    
    /**
     * Slot 73: the API used for the existence check.
     */
    private static ICloudAPI getApiForGroups() {
        Object o = Linkage.cells.get(73);
        if (o == null) {
            try {
                o = Linkage.keep(73, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeApi()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(73, null, linkageError);
            }
        }
        try {
            return (ICloudAPI)((CallSite)((Linkage)o).get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 74: the int returned for a group that was found.
     */
    private static int onlineCountOfGroup(ICloudServerGroup cloudServerGroup) {
        Object o = Linkage.cells.get(74);
        if (o == null) {
            try {
                o = Linkage.keep(74, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGroupToInt()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(74, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudServerGroup);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeGroupToInt() {
        return MethodType.methodType(Integer.TYPE, new Class[] { ICloudServerGroup.class });
    }
    
    /**
     * Slot 75: the second group lookup, made only after slot 71 returned non-null.
     */
    private static ICloudServerGroup getServerGroupForCount(ICloudServiceGroupManager cloudServiceGroupManager, String s) {
        Object o = Linkage.cells.get(75);
        if (o == null) {
            try {
                o = Linkage.keep(75, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGroupManagerStringToGroup()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(75, null, linkageError);
            }
        }
        try {
            return (ICloudServerGroup)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudServiceGroupManager, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 76: the group manager used for the second lookup.
     */
    private static ICloudServiceGroupManager getGroupManagerForCount(ICloudAPI cloudAPI) {
        Object o = Linkage.cells.get(76);
        if (o == null) {
            try {
                o = Linkage.keep(76, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeApiToGroupManager()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(76, null, linkageError);
            }
        }
        try {
            return (ICloudServiceGroupManager)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudAPI);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 77: the API used for the second lookup.
     */
    private static ICloudAPI getApiForCount() {
        Object o = Linkage.cells.get(77);
        if (o == null) {
            try {
                o = Linkage.keep(77, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeApi()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(77, null, linkageError);
            }
        }
        try {
            return (ICloudAPI)((CallSite)((Linkage)o).get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 78: the String that getMotd() returns.
     */
    private static String motdOfService(ICloudService cloudService) {
        Object o = Linkage.cells.get(78);
        if (o == null) {
            try {
                o = Linkage.keep(78, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeServiceToString()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(78, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudService);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 79: the current service used by getMotd().
     */
    private static ICloudService getThisServiceForGetMotd(CloudUtils cloudUtils) {
        Object o = Linkage.cells.get(79);
        if (o == null) {
            try {
                o = Linkage.keep(79, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUtilsToService()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(79, null, linkageError);
            }
        }
        try {
            return (ICloudService)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudUtils);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 80: the last stage of getLobbys; its Object result is cast to List by the caller.
     */
    private static Object collectStream(Stream stream, Collector collector) {
        Object o = Linkage.cells.get(80);
        if (o == null) {
            try {
                o = Linkage.keep(80, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStreamCollectorToObject()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(80, null, linkageError);
            }
        }
        try {
            return (Object)((CallSite)((Linkage)o).get()).getTarget().invokeExact(stream, collector);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeStreamCollectorToObject() {
        return MethodType.methodType(Object.class, new Class[] { Stream.class, Collector.class });
    }
    
    /**
     * Slot 81: applies the isLobby predicate from getLobbys.
     */
    private static Stream filterStream(Stream stream, Predicate predicate) {
        Object o = Linkage.cells.get(81);
        if (o == null) {
            try {
                o = Linkage.keep(81, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStreamPredicateToStream()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(81, null, linkageError);
            }
        }
        try {
            return (Stream)((CallSite)((Linkage)o).get()).getTarget().invokeExact(stream, predicate);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeStreamPredicateToStream() {
        return MethodType.methodType(Stream.class, new Class[] { Stream.class, Predicate.class });
    }
    
    /**
     * Slot 82: turns the service list into a raw Stream.
     */
    private static Stream streamOf(List list) {
        Object o = Linkage.cells.get(82);
        if (o == null) {
            try {
                o = Linkage.keep(82, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeListToStream()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(82, null, linkageError);
            }
        }
        try {
            return (Stream)((CallSite)((Linkage)o).get()).getTarget().invokeExact(list);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeListToStream() {
        return MethodType.methodType(Stream.class, new Class[] { List.class });
    }
    
    /**
     * Slot 83: the full service list from the manager in slot 84.
     */
    private static List listServices(ICloudServiceManager cloudServiceManager) {
        Object o = Linkage.cells.get(83);
        if (o == null) {
            try {
                o = Linkage.keep(83, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeManagerToList()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(83, null, linkageError);
            }
        }
        try {
            return (List)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudServiceManager);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeManagerToList() {
        return MethodType.methodType(List.class, new Class[] { ICloudServiceManager.class });
    }
    
    /**
     * Slot 84: the manager used by getLobbys.
     */
    private static ICloudServiceManager getServiceManagerForLobbys(ICloudAPI cloudAPI) {
        Object o = Linkage.cells.get(84);
        if (o == null) {
            try {
                o = Linkage.keep(84, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeApiToServiceManager()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(84, null, linkageError);
            }
        }
        try {
            return (ICloudServiceManager)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudAPI);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 85: the API used by getLobbys.
     */
    private static ICloudAPI getApiForLobbys() {
        Object o = Linkage.cells.get(85);
        if (o == null) {
            try {
                o = Linkage.keep(85, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeApi()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(85, null, linkageError);
            }
        }
        try {
            return (ICloudAPI)((CallSite)((Linkage)o).get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 86: the per-service boolean test that decides whether a service stays in getLobbys'
     * result.
     */
    private static boolean isLobby(ICloudService cloudService) {
        Object o = Linkage.cells.get(86);
        if (o == null) {
            try {
                o = Linkage.keep(86, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeServiceToBoolean()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(86, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)((Linkage)o).get()).getTarget().invokeExact(cloudService);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeServiceToBoolean() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { ICloudService.class });
    }
    
    /**
     * Slot 87, the last one. cells has 88 entries, indices 0 to 87, so a new helper needs the
     * array grown in Linkage's static block.
     */
    private static Collector getCollector() {
        Object o = Linkage.cells.get(87);
        if (o == null) {
            try {
                o = Linkage.keep(87, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCollector()), null);
            }
            catch (LinkageError linkageError) {
                o = Linkage.keep(87, null, linkageError);
            }
        }
        try {
            return (Collector)((CallSite)((Linkage)o).get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType typeCollector() {
        return MethodType.methodType(Collector.class, new Class[0]);
    }
    
    // Holds each lazily linked call site, or the linkage error it failed with.
    private static final class Linkage
    {
        /**
         * One entry per helper slot. An entry is null until that helper's first call and is never
         * replaced afterwards, because keep writes only into a null entry.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * The linked CallSite, or the bootstrap MethodHandle for slot 1; it is null when error is
         * set.
         */
        final Object value;
        /**
         * The LinkageError that get rethrows; null after a successful link.
         */
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * The first writer wins. compareAndSet fails when another thread already stored a Linkage,
         * and the read that follows returns whichever Linkage is in the slot, so a losing thread
         * discards its own result.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        /**
         * Rethrows the stored error on every call instead of relinking, so one failed link makes
         * that helper fail for as long as the class stays loaded.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs a bootstrap handle with (lookup, name, type) and checks the result. It must be a
         * CallSite whose target type equals array[2], the requested MethodType. For example, when
         * bootstrap returns null, the instanceof test fails, and the resulting ClassCastException
         * is wrapped into BootstrapMethodError below.
         */
        static Object link(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors thrown by the bootstrap handle pass through unchanged, so the calling
                // helper's LinkageError catch can record them.
                throw error;
            }
            catch (Throwable t) {
                // Any other Throwable becomes BootstrapMethodError, a LinkageError subclass, which
                // the calling helper then stores in its slot.
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Requires a handle whose first of at least two parameters is Lookup. It invokes that
         * handle with the arguments, then passes the result through MethodHandles.identity for the
         * class in array[2], which converts it to that class before returning.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Maps a reflective failure to the LinkageError the JVM raises for the same problem, and
         * returns a cause that is already a LinkageError as is. The checks run in order, and later
         * matches overwrite the IncompatibleClassChangeError default; for a NoSuchMethodException,
         * for example, the result is a NoSuchMethodError with the same message.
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
            // The cause is set to the original exception's cause when it has one, otherwise to the
            // exception itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * The unchecked cast to T lets checked exceptions escape without a throws clause. The
         * RuntimeException return type lets helpers write throw Linkage.pass(t) so the compiler
         * sees the path end; the method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            // 88 slots, matching helper indices 0 to 87.
            cells = new AtomicReferenceArray<Linkage>(88);
        }
    }
}
