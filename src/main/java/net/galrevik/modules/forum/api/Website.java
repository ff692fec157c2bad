/*
 * Builds a read-only view of a website record from a BSON Document. The constructor reads a
 * required key, a version string, a list of module names, a nested document with an availability
 * flag and, when that flag holds, an update version and urgency flag, and finally a language
 * string. Each document read and each public getter goes through a private static helper. On first
 * use that helper has a bootstrap method resolve a member from the linkSpecs table, then caches
 * the call site in a Linkage cell shared with Update. The static initializer must fill constants,
 * then decodedStrings, then linkSpecs and classTypes, because each step indexes arrays built by
 * the one before.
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
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bson.Document;

public class Website {
    /**
     * Assigned once in the constructor; the public getters below do not read these fields directly
     * but return whatever their linked call sites produce.
     */
    public final String version;
    public final String[] modules;
    /**
     * Holds an empty Optional when the nested availability flag converts to false; the constructor
     * sets it on both branches, so it is never left unassigned.
     */
    public final Optional<Update> update;
    public final String language;

    // Resolves the member for the given link spec index; the length of the kind part selects the lookup
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // methodName is parsed as a decimal index into linkSpecs, and that spec is split on
            // the delimiter held in decodedStrings[constants[8]]; a non-numeric or out-of-range
            // name throws, which the catch below turns into a null result.
            String[] linkInfo = linkSpecs[Integer.parseInt(methodName)].split(decodedStrings[constants[8]]);
            // Spec parts are used as follows: the class name at constants[0], the member name at
            // 1, at 2 either a method descriptor or a classTypes index, and at 3 a marker of which
            // only the length matters.
            Class<?> targetClass = Class.forName(linkInfo[constants[0]]);
            String targetMethodName = linkInfo[constants[1]];
            MethodHandle handle = null;
            int kind = linkInfo[constants[3]].length();
            // constants[2] is the length 2, so a two-character marker links an instance method
            // through findVirtual and a one-character marker links a static method.
            if (kind <= constants[2]) {
                // The descriptor is resolved against Website's own class loader, so every type it
                // names must be visible from that loader or parsing throws.
                MethodType desc = MethodType.fromMethodDescriptorString(linkInfo[constants[2]], Website.class.getClassLoader());
                if (kind == constants[2]) {
                    handle = lookup.findVirtual(targetClass, targetMethodName, desc);
                } else handle = lookup.findStatic(targetClass, targetMethodName, desc);
            } else {
                // Marker lengths above 2 mean a field, and part 2 is then an integer index into
                // classTypes; in this class "1" selects String[].class and "2" selects
                // Optional.class.
                Class<?> fieldClass = classTypes[Integer.parseInt(linkInfo[constants[2]])];
                // Length 3 gives an instance getter, a length equal to constants[4] a static
                // getter, constants[5] an instance setter, and any other length a static setter.
                if (kind == constants[3]) {
                    handle = lookup.findGetter(targetClass, targetMethodName, fieldClass);
                } else if (kind == constants[4]) {
                    handle = lookup.findStaticGetter(targetClass, targetMethodName, fieldClass);
                } else if (kind == constants[5]) {
                    handle = lookup.findSetter(targetClass, targetMethodName, fieldClass);
                } else {
                    handle = lookup.findStaticSetter(targetClass, targetMethodName, fieldClass);
                }
            }
            // A ConstantCallSite keeps this target for good; Linkage.site afterwards checks that
            // its type equals the MethodType the caller asked for.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Website(Document document) {
        // The returned Object is discarded; the call runs only for the effect of the site typed
        // (Object,String)Object on the document and the key in decodedStrings[constants[0]].
        requireKey(document, decodedStrings[constants[0]]);
        this.version = readVersion(document, decodedStrings[constants[1]]);
        // toArray with a zero-length String array lets the List allocate a String[] of the right
        // size; a list holding a non-String element makes this throw ArrayStoreException.
        this.modules = (String[]) readList(document, decodedStrings[constants[2]], String.class).toArray(new String[0]);
        // This reader takes the key first and the document second, the reverse of the other
        // readers, matching readDocumentType.
        Document parsed = readDocument(decodedStrings[constants[3]], document);
        // The boxed Boolean read from the nested document passes through a second site of type
        // (Boolean)boolean to yield the primitive used by the branch.
        boolean av = isAvailable(readBoolean(parsed, decodedStrings[constants[4]]));
        if (av) {
            String version = readUpdateVersion(parsed, decodedStrings[constants[5]]);
            boolean isUrgent = isUrgent(readUrgent(parsed, decodedStrings[constants[6]]));
            // The Update is built only on this branch, so when the flag is false the version and
            // urgency keys of the nested document are never read.
            this.update = wrapUpdate(new Update(isUrgent, version));
        } else {
            this.update = emptyUpdate();
        }
        // The language is read from the outer document, not from the nested one.
        this.language = readLanguage(document, decodedStrings[constants[7]]);
    }

    /**
     * Returns the result of the site in cell 19, typed (Website)Optional, rather than reading the
     * update field.
     */
    public Optional<Update> getUpdate() {
        return getUpdateOptional(this);
    }

    /**
     * Two linked calls in sequence: cell 2 maps this Website to a String, and cell 0 turns that
     * String into a NamelessVersion.
     */
    public NamelessVersion getParsedVersion() {
        return parseVersion(versionOf(this));
    }

    /**
     * Finds this class's static method of type (Lookup,String,MethodType)CallSite once and caches
     * it in cell 1. A reflective failure is stored as a LinkageError through Linkage.failure, so
     * later calls rethrow the same error instead of retrying the lookup.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(Website.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }

        // get() throws the cached LinkageError when the lookup failed, otherwise returns the
        // handle.
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, params);
    }

    /**
     * The pattern shared by every helper: read the cell; if it is empty, run the bootstrap through
     * Linkage.site with the expected MethodType and store either the call site or the
     * LinkageError; then invoke the target with invokeExact.
     */
    private static NamelessVersion parseVersion(String version) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Linkage.keep may hand back a Linkage that another thread stored first, so the
                // local variable always ends up holding the cell's single winning value.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", parseVersionType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the call's static type to match the site type exactly, which is
            // why the argument is typed String and the result cast to NamelessVersion; any
            // mismatch throws WrongMethodTypeException.
            return (NamelessVersion) ((CallSite) linkage.get()).getTarget().invokeExact(version);
        } catch (Throwable error) {
            // Linkage.pass rethrows the original Throwable unchanged, checked or not, so callers
            // see the target's own exception; the throw keyword is only there to satisfy the
            // compiler.
            throw Linkage.pass(error);
        }
    }

    /**
     * Must agree with the argument and cast at the invokeExact call above, and Linkage.site
     * compares it with the linked target's type.
     */
    private static MethodType parseVersionType() {
        Class<?>[] params = {String.class};
        return MethodType.methodType(NamelessVersion.class, params);
    }

    /**
     * Shares the (Website)String type with loadLanguage and loadVersion but owns cell 2, so each
     * of these links its own spec independently.
     */
    private static String versionOf(Website what) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", websiteToStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(what);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static MethodType websiteToStringType() {
        Class<?>[] params = {Website.class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Uses cell 3. The (Website)String[] type fixes only the shape of the call, not which member
     * the spec resolves to.
     */
    private static String[] loadModules(Website what) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modulesType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }

        try {
            return (String[]) ((CallSite) linkage.get()).getTarget().invokeExact(what);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static MethodType modulesType() {
        Class<?>[] params = {Website.class};
        return MethodType.methodType(String[].class, params);
    }

    public String[] getModules() {
        return loadModules(this);
    }

    /**
     * Uses cell 4 with the same (Website)String type as versionOf.
     */
    private static String loadLanguage(Website what) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", websiteToStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(what);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    public String getLanguage() {
        return loadLanguage(this);
    }

    /**
     * Uses cell 5; getVersion is its only caller here.
     */
    private static String loadVersion(Website what) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", websiteToStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(what);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    public String getVersion() {
        return loadVersion(this);
    }

    /**
     * Uses cell 6, typed (Object,String)Object, so the constructor's Document is passed widened to
     * Object.
     */
    private static Object requireKey(Object object, String key) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", requireKeyType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }

        try {
            // The (Object) cast keeps the call's return type at Object, which invokeExact requires
            // even though the value is discarded.
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(object, key);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static MethodType requireKeyType() {
        Class<?>[] params = {Object.class, String.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * Cells 7, 13 and 18 all use the (Document,Object)String type from readStringType, yet each is
     * linked and cached separately.
     */
    private static String readVersion(Document what, Object key) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(what, key);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static MethodType readStringType() {
        Class<?>[] params = {Document.class, Object.class};
        return MethodType.methodType(String.class, params);
    }

    private static Object[] toArray(List list) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toArrayType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }

        try {
            return (Object[]) ((CallSite) linkage.get()).getTarget().invokeExact(list);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static MethodType toArrayType() {
        Class<?>[] params = {List.class};
        return MethodType.methodType(Object[].class, params);
    }

    /**
     * Uses cell 9. The Class argument is forwarded to the target unchanged; the constructor passes
     * String.class to go with its String[] conversion.
     */
    private static List readList(Document what, Object key, Class of) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readListType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }

        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(what, key, of);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static MethodType readListType() {
        Class<?>[] params = {Document.class, Object.class, Class.class};
        return MethodType.methodType(List.class, params);
    }

    /**
     * Uses cell 10; its key-first parameter order must match readDocumentType.
     */
    private static Document readDocument(String key, Document what) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readDocumentType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }

        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(key, what);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static MethodType readDocumentType() {
        Class<?>[] params = {String.class, Document.class};
        return MethodType.methodType(Document.class, params);
    }

    /**
     * Uses cell 11. It shares booleanType with isUrgent in cell 14 but keeps its own site.
     */
    private static boolean isAvailable(Boolean boo) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }

        try {
            // The primitive boolean cast matches booleanType's return type; a target returning a
            // boxed Boolean would fail the type check in Linkage.site.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(boo);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static MethodType booleanType() {
        Class<?>[] params = {Boolean.class};
        return MethodType.methodType(boolean.class, params);
    }

    /**
     * Uses cell 12; readUrgent in cell 15 has the same (Document,Object)Boolean type.
     */
    private static Boolean readBoolean(Document what, Object key) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readBooleanType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }

        try {
            return (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(what, key);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static MethodType readBooleanType() {
        Class<?>[] params = {Document.class, Object.class};
        return MethodType.methodType(Boolean.class, params);
    }

    private static String readUpdateVersion(Document what, Object key) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(what, key);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static boolean isUrgent(Boolean boo) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(boo);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static Boolean readUrgent(Document what, Object key) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readBooleanType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        }

        try {
            return (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(what, key);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Takes Object so that the call type is (Object)Optional; the constructor's Update is widened
     * to fit.
     */
    private static Optional wrapUpdate(Object update) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapUpdateType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }
        }

        try {
            return (Optional) ((CallSite) linkage.get()).getTarget().invokeExact(update);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static MethodType wrapUpdateType() {
        Class<?>[] params = {Object.class};
        return MethodType.methodType(Optional.class, params);
    }

    /**
     * Uses cell 17, a zero-argument site, hence the empty argument list in invokeExact.
     */
    private static Optional emptyUpdate() {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", emptyUpdateType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }
        }

        try {
            return (Optional) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static MethodType emptyUpdateType() {
        Class<?>[] params = {};
        return MethodType.methodType(Optional.class, params);
    }

    private static String readLanguage(Document what, Object key) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(18, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(what, key);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Uses cell 19. It backs getUpdate, so the result comes from the site rather than from the
     * update field.
     */
    private static Optional getUpdateOptional(Website what) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", updateOptionalType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }
        }

        try {
            return (Optional) ((CallSite) linkage.get()).getTarget().invokeExact(what);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static MethodType updateOptionalType() {
        Class<?>[] params = {Website.class};
        return MethodType.methodType(Optional.class, params);
    }

    /**
     * Carries the urgency flag and version of an available update. Like the outer class, its
     * getters go through linked sites, using cells 20 to 24 of the shared Linkage table with its
     * own constants, decodedStrings, linkSpecs and classTypes.
     */
    public static class Update {
        public final boolean isUrgent;
        public final String version;

        // Resolves the member for the given link spec index; the length of the kind part selects the lookup
        private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType type) throws IllegalAccessException, NoSuchMethodException {
            try {
                // Same spec layout as the outer bootstrap, but using Update's tables: the
                // delimiter is decodedStrings[constants[0]], the marker is part constants[2] (3),
                // and the descriptor or type index is part constants[3] (2).
                String[] linkInfo = linkSpecs[Integer.parseInt(methodName)].split(decodedStrings[constants[0]]);
                Class<?> targetClass = Class.forName(linkInfo[constants[0]]);
                String targetMethodName = linkInfo[constants[1]];
                MethodHandle handle = null;
                int kind = linkInfo[constants[2]].length();
                // Here constants[3] is the length 2 and constants[2] is 3, so a two-character
                // marker gives findVirtual, a shorter one findStatic, and a three-character one an
                // instance getter.
                if (kind <= constants[3]) {
                    MethodType desc = MethodType.fromMethodDescriptorString(linkInfo[constants[3]], Update.class.getClassLoader());
                    if (kind == constants[3]) {
                        handle = lookup.findVirtual(targetClass, targetMethodName, desc);
                    } else handle = lookup.findStatic(targetClass, targetMethodName, desc);
                } else {
                    // classTypes here holds only boolean at index 0 and String at index 1, so a
                    // field spec's index must be 0 or 1.
                    Class<?> fieldClass = classTypes[Integer.parseInt(linkInfo[constants[3]])];
                    if (kind == constants[2]) {
                        handle = lookup.findGetter(targetClass, targetMethodName, fieldClass);
                    } else if (kind == constants[4]) {
                        handle = lookup.findStaticGetter(targetClass, targetMethodName, fieldClass);
                    } else if (kind == constants[5]) {
                        handle = lookup.findSetter(targetClass, targetMethodName, fieldClass);
                    } else {
                        handle = lookup.findStaticSetter(targetClass, targetMethodName, fieldClass);
                    }
                }
                return new ConstantCallSite(handle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Base64-decodes the input and reads it as UTF-8 text, then XORs each char with the key's
         * chars in turn, wrapping with the modulo. The key position starts at constants[0], so
         * initConstants must run first. For example, with key "ab" and a start of 0, the third
         * char is XORed with 'a' again.
         */
        private static String decodeXor(String what, String key) {
            what = new String(Base64.getDecoder().decode(what.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            StringBuilder sb = new StringBuilder();
            char[] keyChars = key.toCharArray();
            int border = constants[0];
            for (char ch : what.toCharArray()) {
                // The XOR works on UTF-16 chars, so the output can hold any char value, not just
                // values below 256.
                sb.append((char) (ch ^ keyChars[border++ % keyChars.length]));
            }
            return String.valueOf(sb);
        }

        /**
         * Stores both values as given; nothing here checks version for null.
         */
        public Update(boolean isUrgent, String version) {
            this.isUrgent = isUrgent;
            this.version = version;
        }

        /**
         * Resolves this Update to a String through cell 23, then parses it through cell 22.
         */
        public NamelessVersion getParsedVersion() {
            return parseVersion(versionOf(this));
        }

        /**
         * Caches Update's own bootstrap method in cell 21, recording reflective failures as a
         * LinkageError the same way the outer class does.
         */
        private static MethodHandle bootstrapHandle() {
            Linkage linkage = Linkage.cells.get(21);
            if (linkage == null) {
                try {
                    linkage = Linkage.keep(21, MethodHandles.lookup().findStatic(Update.class, "", bootstrapType()), null);
                } catch (ReflectiveOperationException error) {
                    linkage = Linkage.keep(21, null, Linkage.failure(error));
                } catch (LinkageError error) {
                    linkage = Linkage.keep(21, null, error);
                }
            }

            return (MethodHandle) linkage.get();
        }

        private static MethodType bootstrapType() {
            Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
            return MethodType.methodType(CallSite.class, params);
        }

        /**
         * Uses cell 20 and shares updateToStringType with versionOf in cell 23.
         */
        private static String loadVersion(Update what) {
            Linkage linkage = Linkage.cells.get(20);
            if (linkage == null) {
                try {
                    linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", updateToStringType()), null);
                } catch (LinkageError error) {
                    linkage = Linkage.keep(20, null, error);
                }
            }

            try {
                return (String) ((CallSite) linkage.get()).getTarget().invokeExact(what);
            } catch (Throwable error) {
                throw Linkage.pass(error);
            }
        }

        private static MethodType updateToStringType() {
            Class<?>[] params = {Update.class};
            return MethodType.methodType(String.class, params);
        }

        public String getVersion() {
            return loadVersion(this);
        }

        private static NamelessVersion parseVersion(String version) {
            Linkage linkage = Linkage.cells.get(22);
            if (linkage == null) {
                try {
                    linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", parseVersionType()), null);
                } catch (LinkageError error) {
                    linkage = Linkage.keep(22, null, error);
                }
            }

            try {
                return (NamelessVersion) ((CallSite) linkage.get()).getTarget().invokeExact(version);
            } catch (Throwable error) {
                throw Linkage.pass(error);
            }
        }

        private static MethodType parseVersionType() {
            Class<?>[] params = {String.class};
            return MethodType.methodType(NamelessVersion.class, params);
        }

        private static String versionOf(Update what) {
            Linkage linkage = Linkage.cells.get(23);
            if (linkage == null) {
                try {
                    linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", updateToStringType()), null);
                } catch (LinkageError error) {
                    linkage = Linkage.keep(23, null, error);
                }
            }

            try {
                return (String) ((CallSite) linkage.get()).getTarget().invokeExact(what);
            } catch (Throwable error) {
                throw Linkage.pass(error);
            }
        }

        /**
         * Delegates to the static overload taking an Update; the two are told apart only by their
         * parameter lists.
         */
        public boolean isUrgent() {
            return isUrgent(this);
        }

        /**
         * Uses cell 24, typed (Update)boolean.
         */
        private static boolean isUrgent(Update what) {
            Linkage linkage = Linkage.cells.get(24);
            if (linkage == null) {
                try {
                    linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", updateIsUrgentType()), null);
                } catch (LinkageError error) {
                    linkage = Linkage.keep(24, null, error);
                }
            }

            try {
                return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(what);
            } catch (Throwable error) {
                throw Linkage.pass(error);
            }
        }

        private static MethodType updateIsUrgentType() {
            Class<?>[] params = {Update.class};
            return MethodType.methodType(boolean.class, params);
        }

        /**
         * Hashes the key text, then cuts or zero-pads the digest to constants[6] bytes with
         * Arrays.copyOf to form the key. It decrypts the Base64 input in mode constants[3], which
         * is 2 (Cipher.DECRYPT_MODE), and reads the plaintext as UTF-8. Any failure is printed and
         * returns null, leaving that decodedStrings slot null.
         */
        private static String decryptDes(String what, String key) {
            try {
                MessageDigest sha = MessageDigest.getInstance("");
                SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(sha.digest(key.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
                Cipher des = Cipher.getInstance("DES");
                des.init(constants[3], keySpec);
                return new String(des.doFinal(Base64.getDecoder().decode(what.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        /**
         * Fills a three-slot linkSpecs array (constants[2] is 3) from decoded strings at shifted
         * indices, for example linkSpecs[2] takes decodedStrings[3] and linkSpecs[1] takes
         * decodedStrings[1]. The bootstrap's parsed index selects from this array.
         */
        private static void initLinkSpecs() {
            linkSpecs = new String[constants[2]];
            linkSpecs[constants[1]] = decodedStrings[constants[1]];
            linkSpecs[constants[0]] = decodedStrings[constants[3]];
            linkSpecs[constants[3]] = decodedStrings[constants[2]];
            // Two slots, since constants[3] is 2.
            classTypes = new Class[constants[3]];
            classTypes[constants[0]] = boolean.class;
            classTypes[constants[1]] = String.class;
        }

        /**
         * Entries 1 to 3 are plain string lengths 1, 3 and 2, in that order, which is easy to
         * misread. The rest come from arithmetic and serve as array sizes, indices and selectors
         * elsewhere in Update.
         */
        private static void initConstants() {
            constants = new int[7];
            constants[0] = (12 ^ 92 ^ (127 ^ 122)) & (71 ^ 13 ^ (140 ^ 147) ^ -" ".length());
            constants[1] = " ".length();
            constants[2] = "   ".length();
            constants[3] = "  ".length();
            constants[4] = (32 ^ 36);
            constants[5] = (207 ^ 171) ^ (162 ^ 195);
            constants[6] = (108 ^ 100);
        }

        private static String[] linkSpecs;
        private static Class[] classTypes;
        private static String[] decodedStrings;
        private static int[] constants;

        static {
            initConstants();
            initStrings();
            initLinkSpecs();
        }

        /**
         * decodedStrings has constants[4] slots. The slot at constants[2] comes from decryptDes
         * and the others from decodeXor, each placed at a constants-derived index.
         */
        private static void initStrings() {
            decodedStrings = new String[constants[4]];
            decodedStrings[constants[0]] = decodeXor("", "");
            decodedStrings[constants[1]] = decodeXor("", "");
            decodedStrings[constants[3]] = decodeXor("", "");
            decodedStrings[constants[2]] = decryptDes("", "");
        }
    }

    /**
     * Same scheme as Update.decryptDes, but the digest is cut or padded to constants[8] bytes and
     * the mode is constants[2], which is 2 (Cipher.DECRYPT_MODE); a failure prints and returns
     * null.
     */
    private static String decryptDes(String what, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(sha.digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(constants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(what.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Sizes linkSpecs by constants[9] and maps each spec index to a decoded string; a changed
     * mapping silently makes a helper's bootstrap index resolve a different member.
     */
    private static void initLinkSpecs() {
        linkSpecs = new String[constants[9]];
        linkSpecs[constants[0]] = decodedStrings[constants[10]];
        linkSpecs[constants[11]] = decodedStrings[constants[11]];
        linkSpecs[constants[10]] = decodedStrings[constants[12]];
        linkSpecs[constants[13]] = decodedStrings[constants[14]];
        linkSpecs[constants[14]] = decodedStrings[constants[13]];
        linkSpecs[constants[7]] = decodedStrings[constants[9]];
        linkSpecs[constants[8]] = decodedStrings[constants[15]];
        linkSpecs[constants[1]] = decodedStrings[constants[16]];
        linkSpecs[constants[4]] = decodedStrings[constants[17]];
        linkSpecs[constants[5]] = decodedStrings[constants[18]];
        linkSpecs[constants[6]] = decodedStrings[constants[19]];
        linkSpecs[constants[3]] = decodedStrings[constants[20]];
        linkSpecs[constants[2]] = decodedStrings[constants[21]];
        linkSpecs[constants[12]] = decodedStrings[constants[22]];
        // Three field types: String at constants[0], String[] at 1 and Optional at 2, matching the
        // indices a field spec may name.
        classTypes = new Class[constants[3]];
        classTypes[constants[1]] = String[].class;
        classTypes[constants[2]] = Optional.class;
        classTypes[constants[0]] = String.class;
    }

    /**
     * Identical to Update.decodeXor, but it starts at the outer class's constants[0].
     */
    private static String decodeXor(String what, String key) {
        what = new String(Base64.getDecoder().decode(what.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int border = constants[0];
        for (char ch : what.toCharArray()) {
            sb.append((char) (ch ^ keyChars[border++ % keyChars.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * Holds 24 entries; entries 1, 2 and 3 are the lengths 1, 2 and 3. Many values serve as
     * indices into decodedStrings and linkSpecs and also as sizes (constants[23] sizes
     * decodedStrings, constants[9] sizes linkSpecs), so changing one value shifts several tables
     * at once.
     */
    private static void initConstants() {
        constants = new int[24];
        constants[0] = (50 ^ 43 ^ (58 ^ 65)) & (52 + 148 - 61 + 115 ^ 41 + 91 - 91 + 115 ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = (0 ^ 4);
        constants[5] = (175 ^ 170);
        constants[6] = (141 ^ 139);
        constants[7] = (67 ^ 68);
        constants[8] = (94 + 93 - 84 + 63 ^ 0 + 5 - -115 + 54);
        constants[9] = (163 ^ 173);
        constants[10] = (99 + 66 - -36 + 3 ^ 67 + 127 - 9 + 12);
        constants[11] = (89 ^ 83);
        constants[12] = (218 ^ 192 ^ (79 ^ 94));
        constants[13] = (183 ^ 186);
        constants[14] = (128 ^ 140);
        constants[15] = (200 ^ 199);
        constants[16] = (70 ^ 38 ^ (46 ^ 94));
        constants[17] = (84 ^ 69);
        constants[18] = (213 ^ 199);
        constants[19] = (123 ^ 104);
        constants[20] = (30 ^ 10);
        constants[21] = (2 ^ 23);
        constants[22] = (171 ^ 189);
        constants[23] = (71 ^ 80);
    }

    private static String[] linkSpecs;
    private static Class[] classTypes;
    private static String[] decodedStrings;
    private static int[] constants;

    static {
        initConstants();
        initStrings();
        initLinkSpecs();
    }

    /**
     * Each slot is filled by one of three decoders. A decoder that fails leaves null, and if that
     * null is the delimiter or a spec, the bootstrap's split throws NullPointerException, which
     * its catch turns into a null result.
     */
    private static void initStrings() {
        decodedStrings = new String[constants[23]];
        decodedStrings[constants[0]] = decodeXor("", "");
        decodedStrings[constants[1]] = decryptDes("", "");
        decodedStrings[constants[2]] = decryptDes("", "");
        decodedStrings[constants[3]] = decryptCipher("", "");
        decodedStrings[constants[4]] = decryptCipher("", "");
        decodedStrings[constants[5]] = decodeXor("", "");
        decodedStrings[constants[6]] = decodeXor("", "");
        decodedStrings[constants[7]] = decryptCipher("", "");
        decodedStrings[constants[8]] = decryptCipher("", "");
        decodedStrings[constants[10]] = decodeXor("", "");
        decodedStrings[constants[11]] = decryptDes("", "");
        decodedStrings[constants[12]] = decryptCipher("", "");
        decodedStrings[constants[14]] = decryptDes("", "");
        decodedStrings[constants[13]] = decryptCipher("", "");
        decodedStrings[constants[9]] = decryptCipher("", "");
        decodedStrings[constants[15]] = decryptCipher("", "");
        decodedStrings[constants[16]] = decodeXor("", "");
        decodedStrings[constants[17]] = decryptCipher("", "");
        decodedStrings[constants[18]] = decryptDes("", "");
        decodedStrings[constants[19]] = decryptDes("", "");
        decodedStrings[constants[20]] = decodeXor("", "");
        decodedStrings[constants[21]] = decryptCipher("", "");
        decodedStrings[constants[22]] = decodeXor("", "");
    }

    /**
     * Unlike the DES variants, this one uses the whole digest as the key without cutting it and
     * decrypts in mode constants[2]; on failure it prints the exception and returns null.
     */
    private static String decryptCipher(String what, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            SecretKeySpec keySpec = new SecretKeySpec(sha.digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(constants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(what.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    // Lazily linked call sites and handles, one cell per site
    private static final class Linkage {
        /**
         * Twenty-five slots: Website owns 0 to 19 and Update owns 20 to 24, one per helper.
         * Reusing an index would hand the second helper the first one's site, and invokeExact
         * would then throw WrongMethodTypeException if the types differ.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(25);
        /**
         * A MethodHandle in the bootstrap cells (1 and 21) and a CallSite everywhere else; the
         * helpers store either a value or an error, never both.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only succeeds on an empty cell, so the first stored Linkage wins and is
         * never replaced. A thread that loses the race drops its own result and returns the
         * winner's, which also makes a cached error permanent.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the same stored LinkageError instance on every call, so a failed link is never
         * attempted again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) as given. It rejects a result that is
         * not a CallSite, including the null a failed bootstrap returns, and a target whose type
         * differs from arguments[2]. Errors pass through unchanged; anything else is wrapped in
         * BootstrapMethodError, a LinkageError, so the helpers' catch blocks cache it.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return (CallSite) made;
            } catch (Error exception) {
                throw exception;
            } catch (Throwable exception) {
                throw new BootstrapMethodError(exception);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2) {
                    if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                        throw new BootstrapMethodError();
                    }
                    return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
                throw new BootstrapMethodError();
            } catch (Error exception) {
                throw exception;
            } catch (Throwable exception) {
                throw new BootstrapMethodError(exception);
            }
        }

        /**
         * Returns a LinkageError cause as is. Otherwise it maps the exception type, and later
         * checks override earlier ones, with IncompatibleClassChangeError as the default. The
         * cause is set to the original cause, or to the exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at each call, so the compiler treats the throw as
         * unchecked while the JVM throws the original Throwable unchanged. The RuntimeException
         * return type lets callers write throw pass(error) to end the method.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw ((T) thrown);
        }
    }
}
