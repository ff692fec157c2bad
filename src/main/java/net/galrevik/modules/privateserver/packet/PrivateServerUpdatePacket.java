/*
 * Defines a channel packet that carries a server data Document and a UUID, serialises them into a
 * Document, and on receipt applies the data to a private server before handing it to a game. The
 * packet methods do not call other classes directly: each call goes through a static helper that
 * links a MethodHandle on first use and caches it in one numbered cell of Linkage.cells. The
 * static initialiser must run in a fixed order. It fills constants first, then strings (indexed
 * through constants), then linkageNames and classes (copied from strings), because bootstrap reads
 * those arrays to resolve each member. Cells hold either a call site or the linkage error it
 * produced, so a failed link fails the same way on every later call.
 */
package net.galrevik.modules.privateserver.packet;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.games.privateserver.PrivateServerGame;
import net.galrevik.modules.privateserver.PrivateServerModule;
import net.galrevik.modules.privateserver.utils.PrivateServer;
import net.galrevik.modules.privateserver.utils.PrivateServerManager;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

import org.bson.Document;

/**
 * The inherited channel contract is served by received, createDocument, emptyPacket and the
 * readFromDocument variants, while the rest of the class only links and invokes call sites.
 */
public class PrivateServerUpdatePacket extends ChannelPacket {

    /**
     * The field is public, yet setServerData and getServerData reach it through call-site cells 20
     * and 28 rather than by plain field access.
     */
    public Document serverData;
    public UUID uniqueId;

    /**
     * The setter delegates to cell 20, whose target must have type (PrivateServerUpdatePacket,
     * Document)void.
     */
    public void setServerData(Document serverData) {
        applyServerData(this, serverData);
    }

    /**
     * The getter delegates to cell 28, which is typed (PrivateServerUpdatePacket)Document.
     */
    public Document getServerData() {
        return getServerDataField(this);
    }

    /**
     * The setter delegates to cell 27, which is typed (PrivateServerUpdatePacket, UUID)void.
     */
    public void setUniqueId(UUID uniqueId) {
        applyUniqueId(this, uniqueId);
    }

    /**
     * The getter delegates to cell 14, which is typed (PrivateServerUpdatePacket)UUID.
     */
    public UUID getUniqueId() {
        return getUniqueIdField(this);
    }

    /**
     * On receipt the packet resolves a PrivateServer from its own UUID and data, then delivers it
     * either now or after a delay, depending on whether cell 7 yields a game.
     */
    @Override
    public void received() {
        // Evaluation runs innermost first: module (cell 4), manager (cell 3), this packet's UUID
        // (cell 5), lookup (cell 2), this packet's Document (cell 6), then update (cell 0). The
        // PrivateServer it returns is captured by the lambda below, so it must stay effectively
        // final.
        PrivateServer privateServer = updatePrivateServer(findPrivateServer(getManager(getModule()), fetchUniqueId(this)), fetchServerData(this));
        // A null result from cell 7 selects the delayed path.
        if(findGame() == null){
            // game not ready yet, retry later
            scheduleDelayed(getCore(), ()->updateServer(fetchGame(), privateServer), 50L);
        } else {
            // On the immediate path, cell 13 supplies the game and cell 12 delivers the server.
            sendUpdate(currentGame(), privateServer);
        }
    }

    /**
     * The serialised Document gets two entries. The first is built by cell 16 from key strings[2]
     * and the UUID turned into a String (cells 18 and 17). Cell 15 then adds the result of cell 19
     * under key strings[3].
     */
    @Override
    public Document createDocument() {
        // The Document returned by the first put is the one passed to the second, so the second
        // call's target must return the Document it was given, or one holding the first entry.
        return putEntry(putInitialEntry(new Document(), strings[constants[2]], uniqueIdString(copyUniqueId(this))),
                strings[constants[3]], copyServerData(this));
    }

    /**
     * The work is handed to cell 21 with this packet and the source Document, and the call returns
     * whatever that target returns.
     */
    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        return readFromDocumentBody(this, document);
    }

    /**
     * The new instance has both fields null until one of the read methods fills them.
     */
    @Override
    public ChannelPacket emptyPacket() {
        return new PrivateServerUpdatePacket();
    }

    /**
     * Both fields are filled from the given Document, and the method returns this same instance so
     * the call can be chained.
     */
    public PrivateServerUpdatePacket readFromDocument_3(Document document) {
        // Cell 23 reads a UUID using key strings[0] (constants[0] is 0), and cell 22 stores it on
        // this packet.
        restoreUniqueId(this, readUniqueIdKey(strings[constants[0]], document));
        // Cell 25 reads a Document using key strings[1], and cell 24 stores it on this packet.
        restoreServerData(this, readServerData(strings[constants[1]], document));
        return this;
    }

    @Override
    public ChannelPacket readFromDocument(Document document) {
        // The call is routed through cell 26, which has the same (packet, Document)packet type as
        // cell 21 but is linked separately.
        return readFromDocumentAlias(this, document);
    }

    /**
     * Index table for strings and linkageNames. Most entries equal their own index, but some are
     * permuted, for example constants[6] is 17 and constants[8] is 6.
     */
    private static int[] constants;
    /**
     * Holds 22 entries. Slots 0 to 3 are Document keys, slot 4 is the separator used by bootstrap,
     * and slots 5 to 21 are copied into linkageNames.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter links, picked by the decimal index written in a linkage
     * name's third part.
     */
    private static Class[] classes;
    /**
     * Has 17 entries, and each entry describes one member to link, addressed by the decimal index
     * bootstrap parses from callerName.
     */
    private static String[] linkageNames;
    static {
        // The order is fixed: initStrings indexes through constants, and initLinkageNames copies
        // from strings.
        initConstants();
        initStrings();
        initLinkageNames();
    }
    /**
     * Array sizes elsewhere come from this table: strings has constants[22] = 22 slots,
     * linkageNames has constants[6] = 17, and classes has constants[2] = 2.
     */
    private static void initConstants() {
        constants = new int[23];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 17;
        constants[7] = 7;
        constants[8] = 6;
        constants[9] = 11;
        constants[10] = 8;
        constants[11] = 13;
        constants[12] = 9;
        constants[13] = 10;
        constants[14] = 12;
        constants[15] = 15;
        constants[16] = 14;
        constants[17] = 16;
        constants[18] = 18;
        constants[19] = 19;
        // 0x90 ^ 0x84 is 0x14, which is 20, so this slot also holds its own index.
        constants[20] = 0x90 ^ 0x84;
        constants[21] = 21;
        constants[22] = 22;
    }

    /**
     * The text is Base64-decoded, read as UTF-8, and each char is XORed with the key char at the
     * same position, where the position wraps modulo the key length.
     */
    private static String decodeXor(String text, String key) {
        var decoded = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        var buffer = new StringBuilder();
        int i = constants[0];
        for(char c : decoded.toCharArray()){
            // For example, with a 3-char key the fifth char (i = 4) uses key char 4 % 3 = 1.
            buffer.append((char) (c ^ key.toCharArray()[i % key.length()]));
            i++;
        }
        return String.valueOf(buffer);
    }

    /**
     * The key is hashed with a MessageDigest and the digest is used as the secret key; the Base64
     * input is then decrypted and read as UTF-8.
     */
    private static String decryptCipher(String crypted, String key) {
        try {
            var skey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, skey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(crypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure in lookup, key setup or decryption prints the stack trace and leaves null in
        // the caller's slot.
        return null;
    }

    private static String decryptDes(String crypted, String key) {
        try {
            // DES takes an 8-byte key, so the digest is cut to constants[10] = 8 bytes.
            var skey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, skey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(crypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tracing the constants shows that the 22 assignments fill each slot 0 to 21 exactly once. For
     * example, strings[constants[12]] is slot 9 and strings[constants[6]] is slot 17.
     */
    private static void initStrings() {
        strings = new String[constants[22]];
        strings[constants[0]] = decryptCipher("", "");
        strings[constants[1]] = decodeXor("", "");
        strings[constants[2]] = decodeXor("", "");
        strings[constants[3]] = decodeXor("", "");
        strings[constants[4]] = decryptDes("", "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[8]] = decodeXor("", "");
        strings[constants[7]] = decodeXor("", "");
        strings[constants[10]] = decryptCipher("", "");
        strings[constants[12]] = decryptCipher("", "");
        strings[constants[13]] = decryptDes("", "");
        strings[constants[9]] = decryptCipher("", "");
        strings[constants[14]] = decryptCipher("", "");
        strings[constants[11]] = decryptDes("", "");
        strings[constants[16]] = decryptCipher("", "");
        strings[constants[15]] = decodeXor("", "");
        strings[constants[17]] = decryptCipher("", "");
        strings[constants[6]] = decodeXor("", "");
        strings[constants[18]] = decryptCipher("", "");
        strings[constants[19]] = decryptDes("", "");
        strings[constants[20]] = decodeXor("", "");
        strings[constants[21]] = decodeXor("", "");
    }
    /**
     * The 17 assignments fill each linkageNames slot 0 to 16 once, taking strings 5 to 21. For
     * example, linkageNames[constants[9]], which is slot 11, gets strings[constants[7]], which is
     * slot 7.
     */
    private static void initLinkageNames() {
        linkageNames = new String[constants[6]];
        linkageNames[constants[1]] = strings[constants[5]];
        linkageNames[constants[7]] = strings[constants[8]];
        linkageNames[constants[9]] = strings[constants[7]];
        linkageNames[constants[10]] = strings[constants[10]];
        linkageNames[constants[11]] = strings[constants[12]];
        linkageNames[constants[3]] = strings[constants[13]];
        linkageNames[constants[14]] = strings[constants[9]];
        linkageNames[constants[5]] = strings[constants[14]];
        linkageNames[constants[4]] = strings[constants[11]];
        linkageNames[constants[15]] = strings[constants[16]];
        linkageNames[constants[2]] = strings[constants[15]];
        linkageNames[constants[0]] = strings[constants[17]];
        linkageNames[constants[13]] = strings[constants[6]];
        linkageNames[constants[16]] = strings[constants[18]];
        linkageNames[constants[8]] = strings[constants[19]];
        linkageNames[constants[12]] = strings[constants[20]];
        linkageNames[constants[17]] = strings[constants[21]];
        // Index 0 resolves to UUID and index 1 to Document, matching the two field types the
        // packet stores.
        classes = new Class[constants[2]];
        classes[constants[0]] = UUID.class;
        classes[constants[1]] = Document.class;
    }

    // Resolves an encoded member reference (owner, name, descriptor, kind) into a call site
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String callerName, MethodType callerType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // callerName must be a decimal index into linkageNames. A non-numeric name or an
            // out-of-range index lands in the catch block and yields null.
            var linkageName = linkageNames[Integer.parseInt(callerName)];
            // A linkage name is split on strings[4] into four parts: owner class name, member
            // name, either a method descriptor or a classes index, and a kind marker whose length
            // alone is used.
            var data = linkageName.split(strings[constants[4]]);
            var owner = Class.forName(data[constants[0]]);
            var name = data[constants[1]];
            MethodHandle handle = null;
            // Only the length of the fourth part matters, as it picks the lookup kind.
            var type = data[constants[3]].length();
            // Lengths up to 2 denote methods and take part three as a descriptor, resolved with
            // this class's loader.
            if(type <= constants[2]){
                var mtype = MethodType.fromMethodDescriptorString(data[constants[2]], PrivateServerUpdatePacket.class.getClassLoader());
                if(type == constants[2]){
                    // A length of exactly 2 selects an instance method.
                    handle = lookup.findVirtual(owner, name, mtype);
                }
                else{
                    // A length of 0 or 1 selects a static method.
                    handle = lookup.findStatic(owner, name, mtype);
                }
            } else {
                // For field kinds, part three is a decimal index into classes; for example "1"
                // gives Document.class.
                var c = classes[Integer.parseInt(data[constants[2]])];
                // Length 3 is an instance getter, 4 a static getter, 5 an instance setter, and any
                // greater length a static setter.
                if(type == constants[3]){
                    handle = lookup.findGetter(owner, name, c);
                } else if(type == constants[4]){
                    handle = lookup.findStaticGetter(owner, name, c);
                } else if(type == constants[5]){
                    handle = lookup.findSetter(owner, name, c);
                } else
                    handle = lookup.findStaticSetter(owner, name, c);
            }
            // The handle is wrapped in a ConstantCallSite, so its target never changes after
            // linking.
            return new ConstantCallSite(handle);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Any exception prints and returns null, and makeCallSite then rejects the null because it
        // is not a CallSite.
        return null;
    }


    // Lazily linked call sites, one cell per site
    private static final class Linkage {
        /**
         * Each of the 29 cells maps one call-site number to its linked result. Cell 1 holds the
         * bootstrap handle, and cells 0 and 2 to 28 hold the call sites used by the helpers below.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(29);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * The compare-and-set keeps only the first value stored, so when threads race, each one
         * returns the same stored Linkage instead of its own.
         */
        static Linkage keep(int id, Object value, LinkageError error) {
            cells.compareAndSet(id, null, new Linkage(value, error));
            return cells.get(id);
        }
        /**
         * A cached error is thrown again on every access, so a failed link is never retried.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }
        /**
         * Bootstrap is called with (lookup, name, type), and the result must be a CallSite whose
         * target type equals args[2] exactly.
         */
        static Object makeCallSite(MethodHandle target, Object... args) {
            try {
                var result = target.invokeWithArguments(args);
                // A null result also fails this check, and the ClassCastException is then wrapped
                // in a BootstrapMethodError below.
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // Because the type must match exactly, changing a helper's MethodType without
                // changing the linked member breaks linking with WrongMethodTypeException.
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error err) {
                throw err;
            } catch (Throwable thr) {
                throw new BootstrapMethodError(thr);
            }
        }
        static Object makeConstant(MethodHandle target, Object... args) {
            try {
                if (target.type().parameterCount() < 2 || target.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) args[2]).invoke(target.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable thr) {
                throw new BootstrapMethodError(thr);
            }
        }
        /**
         * A reflective exception becomes the matching LinkageError: its cause if that is already
         * one, otherwise IllegalAccessError, NoSuchMethodError, NoSuchFieldError or
         * IncompatibleClassChangeError. The cause is kept.
         */
        static LinkageError failure(ReflectiveOperationException roe) {
            if (roe.getCause() instanceof LinkageError) return (LinkageError) roe.getCause();
            LinkageError le = new IncompatibleClassChangeError(roe.getMessage());
            if (roe instanceof IllegalAccessException) le = new IllegalAccessError(roe.getMessage());
            if (roe instanceof NoSuchMethodException) le = new NoSuchMethodError(roe.getMessage());
            if (roe instanceof NoSuchFieldException) le = new NoSuchFieldError(roe.getMessage());
            le.initCause(roe.getCause() != null ? roe.getCause() : roe);
            return le;
        }
        /**
         * Because generics are erased, the cast to T is never checked, so any Throwable, checked
         * or not, is rethrown as is. The return type lets callers write throw at the call site.
         */
        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            throw (T) x;
        }
    }
    /**
     * A static method of this class with the (Lookup, String, MethodType)CallSite signature is
     * looked up, and the handle, or its mapped failure, is cached in cell 1.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage lnk =Linkage.cells.get(1);
        if(lnk == null) {
            try {
                lnk = Linkage.keep(1, MethodHandles.lookup().findStatic(PrivateServerUpdatePacket.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException re) {
                lnk = Linkage.keep(1, null, Linkage.failure(re));
            } catch (LinkageError le) {
                lnk = Linkage.keep(1, null, le);
            }
        }
        return (MethodHandle) lnk.get();
    }
    /**
     * This is the exact signature the bootstrap handle must have, and it matches bootstrap's
     * parameters and return type.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * On first use cell 7 is linked with type ()PrivateServerGame, and every later call reuses
     * that cached call site.
     */
    private static PrivateServerGame findGame(){
        Linkage lnk=Linkage.cells.get(7);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(7, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", gameType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(7, null, le);
            }
        }
        try {
            // invokeExact needs the call's static type to match gameType exactly, and the cast to
            // PrivateServerGame is part of that type, so it must stay.
            return (PrivateServerGame) ((CallSite) lnk.get()).getTarget().invokeExact();
        }
        catch (Throwable e) {
            // The target's exceptions, and any cached link error, leave the helper unchanged
            // through Linkage.pass.
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 8, typed (CloudBasedCore, Runnable, long)int, receives the core, the task and the
     * delay, and its int result is returned.
     */
    private static int scheduleDelayed(CloudBasedCore p0, Runnable p1, long p2){
        Linkage lnk=Linkage.cells.get(8);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(8, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", scheduleType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(8, null, le);
            }
        }
        try {
            return (int) ((CallSite) lnk.get()).getTarget().invokeExact(p0, p1, p2);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The long and int here are primitives. Boxing them would change the type and fail the
     * exact-type check.
     */
    private static MethodType scheduleType(){
        return MethodType.methodType(int.class, new Class[]{CloudBasedCore.class, Runnable.class, long.class});
    }

    /**
     * Cell 9 takes no arguments and supplies the CloudBasedCore used for the delayed path.
     */
    private static CloudBasedCore getCore(){
        Linkage lnk=Linkage.cells.get(9);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(9, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(9, null, le);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) lnk.get()).getTarget().invokeExact();
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType coreType(){
        return MethodType.methodType(CloudBasedCore.class, new Class[]{});
    }

    /**
     * Cell 10 is invoked with a game and a server, and its type is shared with cell 12.
     */
    private static void updateServer(PrivateServerGame p0, PrivateServer p1){
        Linkage lnk=Linkage.cells.get(10);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(10, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", updateServerType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(10, null, le);
            }
        }
        try {
            ((CallSite) lnk.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType updateServerType(){
        return MethodType.methodType(void.class, new Class[]{PrivateServerGame.class, PrivateServer.class});
    }

    /**
     * Cell 11 is only reached inside the scheduled lambda, so the game is fetched when the task
     * runs, not when it is scheduled.
     */
    private static PrivateServerGame fetchGame(){
        Linkage lnk=Linkage.cells.get(11);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(11, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", gameType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(11, null, le);
            }
        }
        try {
            return (PrivateServerGame) ((CallSite) lnk.get()).getTarget().invokeExact();
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cells 7, 11 and 13 share this type.
     */
    private static MethodType gameType(){
        return MethodType.methodType(PrivateServerGame.class, new Class[]{});
    }

    /**
     * Cell 12 is the immediate counterpart of cell 10, linked separately but with the same type.
     */
    private static void sendUpdate(PrivateServerGame p0, PrivateServer p1){
        Linkage lnk=Linkage.cells.get(12);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(12, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", updateServerType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(12, null, le);
            }
        }
        try {
            ((CallSite) lnk.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 13 supplies the game on the immediate path and is linked separately from cells 7 and
     * 11.
     */
    private static PrivateServerGame currentGame(){
        Linkage lnk=Linkage.cells.get(13);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(13, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", gameType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(13, null, le);
            }
        }
        try {
            return (PrivateServerGame) ((CallSite) lnk.get()).getTarget().invokeExact();
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 21 receives a packet and a Document and returns a packet.
     */
    private static PrivateServerUpdatePacket readFromDocumentBody(PrivateServerUpdatePacket p0, Document p1){
        Linkage lnk=Linkage.cells.get(21);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(21, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", packetFromDocumentType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(21, null, le);
            }
        }
        try {
            return (PrivateServerUpdatePacket) ((CallSite) lnk.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cells 21 and 26 share this type.
     */
    private static MethodType packetFromDocumentType(){
        return MethodType.methodType(PrivateServerUpdatePacket.class, new Class[]{PrivateServerUpdatePacket.class, Document.class});
    }

    /**
     * Cell 26 serves readFromDocument and has the same type as cell 21.
     */
    private static PrivateServerUpdatePacket readFromDocumentAlias(PrivateServerUpdatePacket p0, Document p1){
        Linkage lnk=Linkage.cells.get(26);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(26, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", packetFromDocumentType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(26, null, le);
            }
        }
        try {
            return (PrivateServerUpdatePacket) ((CallSite) lnk.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 22 stores a UUID on the packet during readFromDocument_3.
     */
    private static void restoreUniqueId(PrivateServerUpdatePacket p0, UUID p1){
        Linkage lnk=Linkage.cells.get(22);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(22, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", packetUniqueIdType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(22, null, le);
            }
        }
        try {
            ((CallSite) lnk.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cells 22 and 27 share this type.
     */
    private static MethodType packetUniqueIdType(){
        return MethodType.methodType(void.class, new Class[]{PrivateServerUpdatePacket.class, UUID.class});
    }

    /**
     * Cell 23 takes a key and a source Document and returns a UUID.
     */
    private static UUID readUniqueIdKey(String p0, Document p1){
        Linkage lnk=Linkage.cells.get(23);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(23, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", readUniqueIdType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(23, null, le);
            }
        }
        try {
            return (UUID) ((CallSite) lnk.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The key comes first and the Document second, so the arguments must be passed in that order.
     */
    private static MethodType readUniqueIdType(){
        return MethodType.methodType(UUID.class, new Class[]{String.class, Document.class});
    }

    /**
     * Cell 24 stores a Document on the packet during readFromDocument_3.
     */
    private static void restoreServerData(PrivateServerUpdatePacket p0, Document p1){
        Linkage lnk=Linkage.cells.get(24);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(24, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", packetDocumentType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(24, null, le);
            }
        }
        try {
            ((CallSite) lnk.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 25 takes a key and a source Document and returns a nested Document.
     */
    private static Document readServerData(String p0, Document p1){
        Linkage lnk=Linkage.cells.get(25);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(25, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", readServerDataType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(25, null, le);
            }
        }
        try {
            return (Document) ((CallSite) lnk.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * This type belongs to cell 25 alone.
     */
    private static MethodType readServerDataType(){
        return MethodType.methodType(Document.class, new Class[]{String.class, Document.class});
    }

    /**
     * Cell 18 reads the packet's UUID for createDocument.
     */
    private static UUID copyUniqueId(PrivateServerUpdatePacket p0){
        Linkage lnk=Linkage.cells.get(18);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(18, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", uniqueIdType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(18, null, le);
            }
        }
        try {
            return (UUID) ((CallSite) lnk.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cells 5, 14 and 18 share this type.
     */
    private static MethodType uniqueIdType(){
        return MethodType.methodType(UUID.class, new Class[]{PrivateServerUpdatePacket.class});
    }

    /**
     * Cell 19 reads the packet's Document for createDocument.
     */
    private static Document copyServerData(PrivateServerUpdatePacket p0){
        Linkage lnk=Linkage.cells.get(19);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(19, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverDataType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(19, null, le);
            }
        }
        try {
            return (Document) ((CallSite) lnk.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cells 6, 19 and 28 share this type.
     */
    private static MethodType serverDataType(){
        return MethodType.methodType(Document.class, new Class[]{PrivateServerUpdatePacket.class});
    }

    /**
     * Cell 27 backs setUniqueId.
     */
    private static void applyUniqueId(PrivateServerUpdatePacket p0, UUID p1){
        Linkage lnk=Linkage.cells.get(27);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(27, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", packetUniqueIdType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(27, null, le);
            }
        }
        try {
            ((CallSite) lnk.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 20 backs setServerData.
     */
    private static void applyServerData(PrivateServerUpdatePacket p0, Document p1){
        Linkage lnk=Linkage.cells.get(20);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(20, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", packetDocumentType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(20, null, le);
            }
        }
        try {
            ((CallSite) lnk.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cells 20 and 24 share this type.
     */
    private static MethodType packetDocumentType(){
        return MethodType.methodType(void.class, new Class[]{PrivateServerUpdatePacket.class, Document.class});
    }

    /**
     * Cell 15 adds the second entry in createDocument and returns a Document.
     */
    private static Document putEntry(Document p0, String p1, Object p2){
        Linkage lnk=Linkage.cells.get(15);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(15, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(15, null, le);
            }
        }
        try {
            return (Document) ((CallSite) lnk.get()).getTarget().invokeExact(p0, p1, p2);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cells 15 and 16 share this type. The value parameter is Object, so the String and the
     * Document both fit without a cast.
     */
    private static MethodType documentPutType(){
        return MethodType.methodType(Document.class, new Class[]{Document.class, String.class, Object.class});
    }

    /**
     * Cell 16 adds the first entry in createDocument.
     */
    private static Document putInitialEntry(Document p0, String p1, Object p2){
        Linkage lnk=Linkage.cells.get(16);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(16, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(16, null, le);
            }
        }
        try {
            return (Document) ((CallSite) lnk.get()).getTarget().invokeExact(p0, p1, p2);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 17 turns a UUID into the String stored in the serialised Document.
     */
    private static String uniqueIdString(UUID p0){
        Linkage lnk=Linkage.cells.get(17);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(17, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", uniqueIdStringType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(17, null, le);
            }
        }
        try {
            return (String) ((CallSite) lnk.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * This type belongs to cell 17 alone.
     */
    private static MethodType uniqueIdStringType(){
        return MethodType.methodType(String.class, new Class[]{UUID.class});
    }

    /**
     * Cell 0 takes the looked-up server and the incoming Document and returns the PrivateServer
     * that received passes on.
     */
    private static PrivateServer updatePrivateServer(PrivateServer p0, Document p1){
        Linkage lnk=Linkage.cells.get(0);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(0, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapTypeForUpdate()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(0, null, le);
            }
        }
        try {
            return (PrivateServer) ((CallSite) lnk.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Despite its name, this type belongs to cell 0 and not to the bootstrap handle.
     */
    private static MethodType bootstrapTypeForUpdate(){
        return MethodType.methodType(PrivateServer.class, new Class[]{PrivateServer.class, Document.class});
    }

    /**
     * Cell 2 resolves a PrivateServer from a manager and a UUID.
     */
    private static PrivateServer findPrivateServer(PrivateServerManager p0, UUID p1){
        Linkage lnk=Linkage.cells.get(2);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(2, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", findPrivateServerType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(2, null, le);
            }
        }
        try {
            return (PrivateServer) ((CallSite) lnk.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The manager comes first and the UUID second, matching the nesting in received.
     */
    private static MethodType findPrivateServerType(){
        return MethodType.methodType(PrivateServer.class, new Class[]{PrivateServerManager.class, UUID.class});
    }

    /**
     * Cell 5 reads this packet's UUID for the lookup in received.
     */
    private static UUID fetchUniqueId(PrivateServerUpdatePacket p0){
        Linkage lnk=Linkage.cells.get(5);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(5, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", uniqueIdType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(5, null, le);
            }
        }
        try {
            return (UUID) ((CallSite) lnk.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 6 reads this packet's Document for the update in received.
     */
    private static Document fetchServerData(PrivateServerUpdatePacket p0){
        Linkage lnk=Linkage.cells.get(6);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(6, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverDataType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(6, null, le);
            }
        }
        try {
            return (Document) ((CallSite) lnk.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 3 maps a module to its manager.
     */
    private static PrivateServerManager getManager(PrivateServerModule p0){
        Linkage lnk=Linkage.cells.get(3);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(3, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getManagerType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(3, null, le);
            }
        }
        try {
            return (PrivateServerManager) ((CallSite) lnk.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * This type belongs to cell 3 alone.
     */
    private static MethodType getManagerType(){
        return MethodType.methodType(PrivateServerManager.class, new Class[]{PrivateServerModule.class});
    }

    /**
     * Cell 4 takes no arguments and starts the chain that received builds.
     */
    private static PrivateServerModule getModule(){
        Linkage lnk=Linkage.cells.get(4);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(4, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getModuleType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(4, null, le);
            }
        }
        try {
            return (PrivateServerModule) ((CallSite) lnk.get()).getTarget().invokeExact();
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * This type belongs to cell 4 alone.
     */
    private static MethodType getModuleType(){
        return MethodType.methodType(PrivateServerModule.class, new Class[]{});
    }

    /**
     * Cell 14 backs getUniqueId.
     */
    private static UUID getUniqueIdField(PrivateServerUpdatePacket p0){
        Linkage lnk=Linkage.cells.get(14);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(14, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", uniqueIdType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(14, null, le);
            }
        }
        try {
            return (UUID) ((CallSite) lnk.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 28 backs getServerData and is the last of the 29 cells.
     */
    private static Document getServerDataField(PrivateServerUpdatePacket p0){
        Linkage lnk=Linkage.cells.get(28);
        if(lnk==null) {
            try {
                lnk = Linkage.keep(28, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverDataType()), null);
            }
            catch (LinkageError le) {
                lnk = Linkage.keep(28, null, le);
            }
        }
        try {
            return (Document) ((CallSite) lnk.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }
}
