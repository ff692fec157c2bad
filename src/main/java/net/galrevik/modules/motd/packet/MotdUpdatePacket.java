/*
 * A channel packet with no payload: on receipt it gets the core, then its module handler, then the
 * MOTD module, and passes that module to a handler call. Each of these steps, and the two
 * document-reading paths, goes through a call site that is built on first use and kept in one slot
 * of the CallLinkage table, so later calls reuse it. Each call site comes from bootstrapCallSite,
 * which reads an encoded member reference out of callSiteData. The static tables must be filled in
 * a fixed order: integers, then decrypted strings, then call-site data.
 */
package net.galrevik.modules.motd.packet;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.modules.ModuleHandler;
import net.galrevik.modules.motd.MOTDModule;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

import org.bson.Document;

public class MotdUpdatePacket extends ChannelPacket {
    /**
     * Small index table that the rest of the class uses instead of literals; note that slot 2
     * holds 3 and slot 3 holds 2, so reads like intConstants[3] mean the value 2.
     */
    private static int[] intConstants;
    /**
     * Encoded member references indexed by the numeric name passed to bootstrapCallSite; each
     * entry splits into owner class, member name, a kind marker and a descriptor or class index.
     */
    private static String[] callSiteData;
    /**
     * Field types for field-access call sites, looked up by the index in the fourth part of a
     * callSiteData entry.
     */
    private static Class[] classConstants;
    /**
     * Decrypted strings; slot 0 is the separator used to split callSiteData entries, and slots 1
     * to 5 are copied into callSiteData.
     */
    private static String[] stringConstants;

    static {
        // Must run first, because every later initializer indexes through intConstants.
        initIntConstants();
        initStringConstants();
        // Runs after initStringConstants because it only copies entries from stringConstants.
        initCallSiteData();
    }
    
    @Override
    public void received() {

        // Reads inside out: the core is fetched, its module handler, then the module registered
        // for MOTDModule.class, which is cast and handed to invokeReceived.
        invokeReceived((MOTDModule) getModule(getModuleHandler(getCore()), MOTDModule.class));

    }

    private static void initStringConstants() {
        // Length 6 gives slots 0 to 5, one for each decrypted value below.
        stringConstants = new String[intConstants[6]];
        stringConstants[intConstants[0]] = decryptWithDigestKey("", "");
        stringConstants[intConstants[1]] = decryptWithDigestKey("", "");
        stringConstants[intConstants[3]] = decryptXor("", "");
        stringConstants[intConstants[2]] = decryptDes("", "");
        stringConstants[intConstants[4]] = decryptDes("", "");
        stringConstants[intConstants[5]] = decryptWithDigestKey("", "");
    }
    
    private static String decryptWithDigestKey(String encrypted, String key) {
        try {
            // The key is the whole digest of the UTF-8 key text, not the key bytes themselves.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // The value 2 equals Cipher.DECRYPT_MODE.
            cipher.init(intConstants[3], keySpec);
            // The input is Base64 text; the decrypted bytes are read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as bad Base64, padding or an unknown algorithm, prints the trace
            // and leaves a null in the caller's slot instead of failing class setup.
            return null;
        }
    }

    private static void initIntConstants() {
        intConstants = new int[8];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 3;
        intConstants[3] = 2;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 8;
    }
    
    @Override
    public Document createDocument() {
        // The packet carries no fields, so its outgoing document is always empty.
        return new Document();
    }
    
    // Resolves an invokedynamic call site from its encoded "owner name kind descriptor" entry.
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String siteIndex, final MethodType siteType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // siteIndex is the call-site name, parsed as a decimal index into callSiteData; a name
            // that is not a number throws and ends in the catch below.
            final String[] parts = MotdUpdatePacket.callSiteData[Integer.parseInt(siteIndex)].split(MotdUpdatePacket.stringConstants[intConstants[0]]);
            final Class<?> owner = Class.forName(parts[intConstants[0]]);
            final String memberName = parts[intConstants[1]];
            MethodHandle handle = null;
            // The kind is the length of the third part, not its content: length 1 is a static
            // method, 2 a virtual method, 3 a getter, 4 a static getter, 5 a setter, and anything
            // longer a static setter.
            final int kind = parts[intConstants[2]].length();
            if (kind <= intConstants[3]) {
                // For methods the fourth part is a JVM descriptor such as "(Ljava/lang/String;)V",
                // resolved with this class's loader.
                final MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[3]], MotdUpdatePacket.class.getClassLoader());
                if (kind == intConstants[3]) {
                    handle = lookup.findVirtual(owner, memberName, descriptor);
                }
                else {
                    handle = lookup.findStatic(owner, memberName, descriptor);
                }
            }
            else {
                // For fields the fourth part is a decimal index into classConstants giving the
                // field's type.
                final Class<?> fieldType = MotdUpdatePacket.classConstants[Integer.parseInt(parts[intConstants[3]])];
                if (kind == intConstants[2]) {
                    handle = lookup.findGetter(owner, memberName, fieldType);
                }
                else if (kind == intConstants[4]) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                }
                else if (kind == intConstants[5]) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                }
                else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite is never relinked, so the first resolved target holds for the
            // life of the class.
            return new ConstantCallSite(handle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Returning null makes CallLinkage.link reject the result with a ClassCastException,
            // which it then wraps as a BootstrapMethodError.
            return null;
        }
    }

    private static String decryptDes(final String encrypted, final String key) {
        try {
            // DES needs an 8-byte key, so the digest is cut to its first intConstants[7] = 8
            // bytes.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[7]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private static void invokeReceived(final MOTDModule module) {
        // Cell 0 holds the call site for the MOTDModule handler call; it is linked once and then
        // reused.
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallLinkage.store(0, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", receivedType()), null);
            }
            catch (LinkageError error) {
                // A linking failure is stored too, so every later call rethrows the same error and
                // does not try to link again.
                linked = CallLinkage.store(0, null, error);
            }
        }
        try {
            final CallSite callSite = (CallSite)linked.get();
            // invokeExact needs the static types here to match receivedType exactly: one
            // MOTDModule argument and a void result.
            callSite.getTarget().invokeExact(module);
        }
        catch (Throwable thrown) {
            // Whatever the target throws, checked or not, passes to the caller unwrapped.
            throw CallLinkage.rethrow(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap method handle shared by every call site in this class.
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.store(1, MethodHandles.lookup().findStatic(MotdUpdatePacket.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into their LinkageError counterparts so
                // they fit the error slot of CallLinkage.
                linked = CallLinkage.store(1, null, CallLinkage.toError(error));
            }
            catch (LinkageError error) {
                linked = CallLinkage.store(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrapCallSite's parameters: lookup, site name and site type.
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType receivedType() {
        Class<?>[] parameters = { MOTDModule.class };
        return MethodType.methodType(void.class, parameters);
    }

    private static Object getModule(final ModuleHandler moduleHandler, final Class moduleClass) {
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.store(2, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModuleType()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.store(2, null, error);
            }
        }
        try {
            // The cast to Object and the arguments of exactly ModuleHandler and Class keep
            // invokeExact's call type equal to getModuleType.
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(moduleHandler, moduleClass);
        }
        catch (Throwable thrown) {
            throw CallLinkage.rethrow(thrown);
        }
    }

    private static MethodType getModuleType() {
        Class<?>[] parameters = { ModuleHandler.class, Class.class };
        return MethodType.methodType(Object.class, parameters);
    }

    private static ModuleHandler getModuleHandler(final CloudBasedCore core) {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.store(3, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModuleHandlerType()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.store(3, null, error);
            }
        }
        try {
            return (ModuleHandler)((CallSite)linked.get()).getTarget().invokeExact(core);
        }
        catch (Throwable thrown) {
            throw CallLinkage.rethrow(thrown);
        }
    }

    private static MethodType getModuleHandlerType() {
        Class<?>[] parameters = { CloudBasedCore.class };
        return MethodType.methodType(ModuleHandler.class, parameters);
    }

    private static CloudBasedCore getCore() {
        CallLinkage linked = CallLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallLinkage.store(4, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.store(4, null, error);
            }
        }
        try {
            // A call site with no arguments; its type returns CloudBasedCore, matching
            // getCoreType.
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw CallLinkage.rethrow(thrown);
        }
    }

    private static MethodType getCoreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    @Override
    public DocumentCommon readFromDocument_2(final Document document) {
        // Goes through cell 5; the cell 6 path below links with the same method type but its own
        // call site.
        return readDocumentCommon(this, document);
    }
    
    @Override
    public ChannelPacket readFromDocument(final Document document) {
        return readDocument(this, document);
    }
    
    public MotdUpdatePacket readFromDocument_3(final Document document) {
        // Reads nothing from the document and returns this packet unchanged.
        return this;
    }

    private static MotdUpdatePacket readDocumentCommon(final MotdUpdatePacket packet, final Document document) {
        CallLinkage linked = CallLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallLinkage.store(5, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readDocumentType()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.store(5, null, error);
            }
        }
        try {
            // The target gets this packet and the document and returns the packet typed as
            // MotdUpdatePacket.
            return (MotdUpdatePacket)((CallSite)linked.get()).getTarget().invokeExact(packet, document);
        }
        catch (Throwable thrown) {
            throw CallLinkage.rethrow(thrown);
        }
    }

    private static MethodType readDocumentType() {
        Class<?>[] parameters = { MotdUpdatePacket.class, Document.class };
        return MethodType.methodType(MotdUpdatePacket.class, parameters);
    }
    
    private static MotdUpdatePacket readDocument(final MotdUpdatePacket packet, final Document document) {
        CallLinkage linked = CallLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallLinkage.store(6, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readDocumentType()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.store(6, null, error);
            }
        }
        try {
            return (MotdUpdatePacket)((CallSite)linked.get()).getTarget().invokeExact(packet, document);
        }
        catch (Throwable thrown) {
            throw CallLinkage.rethrow(thrown);
        }
    }
    
    private static String decryptXor(String encrypted, final String key) {
        // The input is Base64 text; it is decoded and read as UTF-8 before the characters are
        // XORed.
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder result = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        final char[] chars = encrypted.toCharArray();
        final int length = chars.length;
        int index = intConstants[0];
        while (index < length) {
            final char c = chars[index];
            // The key repeats: with a two-character key, character 3 is XORed with key character
            // 1, because 3 % 2 is 1.
            result.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            index++;
        }
        return String.valueOf(result);
    }
    
    private static void initCallSiteData() {
        // Five entries, slots 0 to 4; each takes one decrypted string from slots 1 to 5.
        MotdUpdatePacket.callSiteData = new String[intConstants[5]];
        // " ".length() is 1, so this copies stringConstants[1]; the two lines below use 2 and 3
        // the same way.
        MotdUpdatePacket.callSiteData[intConstants[4]] = MotdUpdatePacket.stringConstants[" ".length()];
        MotdUpdatePacket.callSiteData[" ".length()] = MotdUpdatePacket.stringConstants["  ".length()];
        MotdUpdatePacket.callSiteData[intConstants[2]] = MotdUpdatePacket.stringConstants["   ".length()];
        MotdUpdatePacket.callSiteData[intConstants[3]] = MotdUpdatePacket.stringConstants[intConstants[4]];
        MotdUpdatePacket.callSiteData[intConstants[0]] = MotdUpdatePacket.stringConstants[intConstants[5]];
        // Created with intConstants[0] = 0 entries, so the table is empty.
        MotdUpdatePacket.classConstants = new Class[intConstants[0]];
    }
    
    @Override
    public ChannelPacket emptyPacket() {
        // A fresh instance with no state; the class has no instance fields to copy.
        return new MotdUpdatePacket();
    }
    
    /**
     * Lazily filled table of linked call sites and handles, each slot holding either a value or
     * the LinkageError met while making it.
     */
    private static final class CallLinkage
    {
        /**
         * Seven slots: 0 is the handler call, 1 the bootstrap handle, 2 to 4 the module, handler
         * and core lookups, 5 and 6 the two document readers.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;
        
        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallLinkage store(final int cell, final Object value, final LinkageError error) {
            // Only the first store into an empty slot wins; a thread that loses a race gets the
            // winner's entry, so all callers see one result.
            CallLinkage.cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return CallLinkage.cells.get(cell);
        }
        
        Object get() {
            if (this.error != null) {
                // A stored error is thrown again on every access.
                throw this.error;
            }
            return this.value;
        }
        
        static Object link(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // The arguments are lookup, name and type, so arguments[2] is the requested
                // MethodType.
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                final MethodType targetType = ((CallSite)made).getTarget().type();
                // The site's target must have exactly the requested type; otherwise the caller's
                // invokeExact could not use it.
                if (!targetType.equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors, including ones the checks above raise, pass through as they are; any
                // other throwable is wrapped as BootstrapMethodError.
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // The bootstrap handle must take a Lookup first and at least one more argument.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the bootstrap result through identity of the class in arguments[2] casts
                // it to that type, or fails if it cannot.
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static LinkageError toError(final ReflectiveOperationException thrown) {
            // A LinkageError that is already the cause is returned as it is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below replace it with the
            // matching access, method or field error.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause becomes the underlying cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }
        
        // Rethrows any throwable without declaring it as checked.
        static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
            // At each call site T is inferred as RuntimeException, so checked exceptions escape
            // undeclared; the RuntimeException return type lets callers write "throw" so the
            // compiler sees the path end.
            throw (T) thrown;
        }
    }
}
