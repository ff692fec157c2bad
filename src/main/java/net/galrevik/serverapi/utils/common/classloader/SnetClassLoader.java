package net.galrevik.serverapi.utils.common.classloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileAttribute;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SnetClassLoader extends URLClassLoader {

    public void addJarToClasspath(final URL url) {
        addURL(this, url);
    }

    private static String decryptCipher(String text, String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(SnetClassLoader.ints[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static URL extractJar(final ClassLoader loaderClassLoader, final File file) throws Exception {
        final URL jarUrl = uriToUrl(fileToUri(file));
        if (jarUrl == null) {
            throw new Exception(SnetClassLoader.strings[SnetClassLoader.ints[3]]);
        }
        Path tempFile;
        try {
            // the call sites rethrow checked exceptions unchecked; this throw lets the catch below compile
            if (false) {
                throw (IOException) null;
            }
            tempFile = createTempFile(SnetClassLoader.strings[SnetClassLoader.ints[4]], SnetClassLoader.strings[SnetClassLoader.ints[5]], new FileAttribute[SnetClassLoader.ints[1]]);
        }
        catch (IOException cause) {
            throw new Exception(SnetClassLoader.strings[SnetClassLoader.ints[6]], cause);
        }
        deleteOnExit(toFile(tempFile));
        copy: {
            try {
                if (false) {
                    throw (IOException) null;
                }
                final InputStream stream = openStream(jarUrl);
                Throwable primary = null;
                try {
                    try {
                        final CopyOption[] options = new CopyOption[SnetClassLoader.ints[0]];
                        options[SnetClassLoader.ints[1]] = replaceExisting();
                        copyStream(stream, tempFile, options);
                    }
                    catch (Throwable t) {
                        primary = t;
                        throw t;
                    }
                }
                catch (Throwable t) {
                    if (stream != null) {
                        if (primary != null) {
                            try {
                                closeStream(stream);
                            }
                            catch (Throwable t2) {
                                addSuppressed(primary, t2);
                                throw t;
                            }
                        }
                        else {
                            closeStreamAgain(stream);
                        }
                    }
                    throw t;
                }
                if (stream != null) {
                    if (primary != null) {
                        try {
                            closeStreamChecked(stream);
                        }
                        catch (Throwable t) {
                            addSuppressedAgain(primary, t);
                            break copy;
                        }
                    }
                    else {
                        closeStreamLast(stream);
                    }
                }
            }
            catch (IOException cause) {
                throw new Exception(SnetClassLoader.strings[SnetClassLoader.ints[7]], cause);
            }
        }
        try {
            if (false) {
                throw (MalformedURLException) null;
            }
            return uriToUrlAgain(pathToUri(tempFile));
        }
        catch (MalformedURLException cause) {
            throw new Exception(SnetClassLoader.strings[SnetClassLoader.ints[8]], cause);
        }
    }

    // "owner name descriptor kind" entries resolved by the bootstrap method
    private static String[] bootstrapSpecs;
    private static Class[] classes;
    private static int[] ints;
    private static String[] strings;

    static {
        initInts();
        initStrings();
        initSpecs();
        checkBootstrap();
        resolveString(SnetClassLoader.strings[SnetClassLoader.ints[9]]);
    }

    private static void initStrings() {
        (strings = new String[SnetClassLoader.ints[34]])[SnetClassLoader.ints[1]] = decryptCipher("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[0]] = decryptCipher("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[2]] = decryptDes("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[3]] = decryptXor("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[4]] = decryptXor("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[5]] = decryptCipher("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[6]] = decryptDes("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[7]] = decryptDes("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[8]] = decryptDes("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[9]] = decryptDes("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[10]] = decryptCipher("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[13]] = decryptXor("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[14]] = decryptXor("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[15]] = decryptXor("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[17]] = decryptCipher("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[19]] = decryptXor("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[16]] = decryptXor("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[12]] = decryptXor("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[21]] = decryptDes("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[22]] = decryptDes("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[23]] = decryptXor("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[20]] = decryptDes("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[18]] = decryptDes("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[11]] = decryptCipher("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[24]] = decryptDes("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[25]] = decryptXor("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[26]] = decryptXor("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[27]] = decryptCipher("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[28]] = decryptDes("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[29]] = decryptDes("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[30]] = decryptDes("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[31]] = decryptXor("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[32]] = decryptXor("", "");
        SnetClassLoader.strings[SnetClassLoader.ints[33]] = decryptDes("", "");
    }

    private static void initInts() {
        (ints = new int[35])[0] = 1;
        SnetClassLoader.ints[1] = (0x40 ^ 5) & ~(0xc1 ^ 0x84);
        SnetClassLoader.ints[2] = 2;
        SnetClassLoader.ints[3] = 3;
        SnetClassLoader.ints[4] = 0xac ^ 0xa8;
        SnetClassLoader.ints[5] = 3 + 44 - -71 + 16 ^ 1 + 57 - 56 + 129;
        SnetClassLoader.ints[6] = 0x27 ^ 0x21;
        SnetClassLoader.ints[7] = 0x2a ^ 0x2d;
        SnetClassLoader.ints[8] = 0x84 ^ 0x8c;
        SnetClassLoader.ints[9] = 0xa7 ^ 0x9b ^ (0x14 ^ 0x21);
        SnetClassLoader.ints[10] = 0x43 ^ 0x67 ^ (3 ^ 0x2d);
        SnetClassLoader.ints[11] = 0x7b ^ 0x6c;
        SnetClassLoader.ints[12] = 0x7f ^ 0x6e;
        SnetClassLoader.ints[13] = 0xba ^ 0xb1;
        SnetClassLoader.ints[14] = 0x45 ^ 0x3d ^ (0xb1 ^ 0xc5);
        SnetClassLoader.ints[15] = 97 + 157 - 198 + 121 ^ 159 + 13 - 88 + 104;
        SnetClassLoader.ints[16] = 0x11 ^ 0x6a ^ (0x21 ^ 0x4a);
        SnetClassLoader.ints[17] = 0x2b ^ 0x25;
        SnetClassLoader.ints[18] = 127 + 128 - 123 + 7 ^ 27 + 38 - -38 + 54;
        SnetClassLoader.ints[19] = 0xba ^ 0xb5;
        SnetClassLoader.ints[20] = 0x1a ^ 8 ^ (0x24 ^ 0x23);
        SnetClassLoader.ints[21] = 0x60 ^ 0x7f ^ (0x5b ^ 0x56);
        SnetClassLoader.ints[22] = 0x93 ^ 0xb4 ^ (5 ^ 0x31);
        SnetClassLoader.ints[23] = 8 ^ 0x1c;
        SnetClassLoader.ints[24] = 0xa ^ 0xf ^ (0x75 ^ 0x68);
        SnetClassLoader.ints[25] = 0x17 ^ 0xe;
        SnetClassLoader.ints[26] = 0xde ^ 0xaf ^ (0x50 ^ 0x3b);
        SnetClassLoader.ints[27] = 0x26 ^ 0x3d;
        SnetClassLoader.ints[28] = 0x64 ^ 0x78;
        SnetClassLoader.ints[29] = 0x67 ^ 0x14 ^ (0xcf ^ 0xa1);
        SnetClassLoader.ints[30] = 0xb ^ 0x15;
        SnetClassLoader.ints[31] = 27 + 13 - -9 + 96 ^ 138 + 76 - 159 + 87;
        SnetClassLoader.ints[32] = 0xa1 ^ 0x81;
        SnetClassLoader.ints[33] = 0x68 ^ 0x23 ^ (0xec ^ 0x86);
        SnetClassLoader.ints[34] = 0x16 ^ 0x34;
    }

    private static void initSpecs() {
        (bootstrapSpecs = new String[SnetClassLoader.ints[11]])[SnetClassLoader.ints[12]] = SnetClassLoader.strings[SnetClassLoader.ints[13]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[13]] = SnetClassLoader.strings[SnetClassLoader.ints[14]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[5]] = SnetClassLoader.strings[SnetClassLoader.ints[15]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[16]] = SnetClassLoader.strings[SnetClassLoader.ints[17]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[18]] = SnetClassLoader.strings[SnetClassLoader.ints[19]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[7]] = SnetClassLoader.strings[SnetClassLoader.ints[16]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[9]] = SnetClassLoader.strings[SnetClassLoader.ints[12]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[20]] = SnetClassLoader.strings[SnetClassLoader.ints[21]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[1]] = SnetClassLoader.strings[SnetClassLoader.ints[22]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[22]] = SnetClassLoader.strings[SnetClassLoader.ints[23]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[4]] = SnetClassLoader.strings[SnetClassLoader.ints[20]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[6]] = SnetClassLoader.strings[SnetClassLoader.ints[18]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[8]] = SnetClassLoader.strings[SnetClassLoader.ints[11]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[23]] = SnetClassLoader.strings[SnetClassLoader.ints[24]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[19]] = SnetClassLoader.strings[SnetClassLoader.ints[25]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[14]] = SnetClassLoader.strings[SnetClassLoader.ints[26]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[0]] = SnetClassLoader.strings[SnetClassLoader.ints[27]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[15]] = SnetClassLoader.strings[SnetClassLoader.ints[28]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[17]] = SnetClassLoader.strings[SnetClassLoader.ints[29]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[10]] = SnetClassLoader.strings[SnetClassLoader.ints[30]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[3]] = SnetClassLoader.strings[SnetClassLoader.ints[31]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[21]] = SnetClassLoader.strings[SnetClassLoader.ints[32]];
        SnetClassLoader.bootstrapSpecs[SnetClassLoader.ints[2]] = SnetClassLoader.strings[SnetClassLoader.ints[33]];
        (classes = new Class[SnetClassLoader.ints[0]])[SnetClassLoader.ints[1]] = StandardCopyOption.class;
    }

    private static String decryptXor(String text, String key) {
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int n = SnetClassLoader.ints[1];
        for (final char c : text.toCharArray()) {
            sb.append((char)(c ^ keyChars[n % keyChars.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    public SnetClassLoader(ClassLoader loaderClassLoader, final File file) throws Exception {
        super(new URL[] { resolveJarUrl(loaderClassLoader, file) }, loaderClassLoader);
    }

    public <T> LoaderBootstrap instantiatePlugin(final String bootstrapClass, final Class<T> loaderPluginType, final T loaderPlugin) throws Exception {
        Class<? extends LoaderBootstrap> subclass;
        try {
            if (false) {
                throw (ReflectiveOperationException) null;
            }
            subclass = asSubclass(loadClass(this, bootstrapClass), LoaderBootstrap.class);
        }
        catch (ReflectiveOperationException cause) {
            throw new Exception(SnetClassLoader.strings[SnetClassLoader.ints[1]], cause);
        }
        Constructor<? extends LoaderBootstrap> constructor;
        try {
            if (false) {
                throw (ReflectiveOperationException) null;
            }
            final Class[] array = new Class[SnetClassLoader.ints[0]];
            array[SnetClassLoader.ints[1]] = loaderPluginType;
            constructor = getConstructor(subclass, array);
        }
        catch (ReflectiveOperationException cause) {
            throw new Exception(SnetClassLoader.strings[SnetClassLoader.ints[0]], cause);
        }
        try {
            if (false) {
                throw (ReflectiveOperationException) null;
            }
            final Object[] array2 = new Object[SnetClassLoader.ints[0]];
            array2[SnetClassLoader.ints[1]] = loaderPlugin;
            return (LoaderBootstrap)newInstance(constructor, array2);
        }
        catch (ReflectiveOperationException cause) {
            throw new Exception(SnetClassLoader.strings[SnetClassLoader.ints[2]], cause);
        }
    }

    private static String decryptDes(String text, String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), SnetClassLoader.ints[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(SnetClassLoader.ints[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void deleteJarResource() {
        final URL[] urls = getURLs(this);
        if (urls.length == 0) {
            return;
        }
        try {
            final Path jarPath = uriToPath(urlToUri(urls[SnetClassLoader.ints[1]]));
            deleteIfExists(jarPath);
        }
        catch (Exception ex) {
            return;
        }
    }

    // Resolves a spec entry to a method, getter or setter handle; the length of the kind field selects which
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String index, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            final String[] split = SnetClassLoader.bootstrapSpecs[Integer.parseInt(index)].split(SnetClassLoader.strings[SnetClassLoader.ints[10]]);
            final Class<?> owner = Class.forName(split[SnetClassLoader.ints[1]]);
            final String name = split[SnetClassLoader.ints[0]];
            MethodHandle methodHandle = null;
            final int length = split[SnetClassLoader.ints[3]].length();
            if (length <= SnetClassLoader.ints[2]) {
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[SnetClassLoader.ints[2]], SnetClassLoader.class.getClassLoader());
                if (length == SnetClassLoader.ints[2]) {
                    methodHandle = lookup.findVirtual(owner, name, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(owner, name, methodDesc);
                }
            }
            else {
                final Class<?> fieldType = SnetClassLoader.classes[Integer.parseInt(split[SnetClassLoader.ints[2]])];
                if (length == SnetClassLoader.ints[3]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                }
                else if (length == SnetClassLoader.ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                }
                else if (length == SnetClassLoader.ints[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static boolean checkBootstrap() {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(SnetClassLoader.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType booleanType() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static String resolveString(final String s) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType stringType() {
        final Class<?>[] parameters = { String.class };
        return MethodType.methodType(String.class, parameters);
    }

    private static void addURL(final SnetClassLoader snetClassLoader, final URL url) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addUrlType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(snetClassLoader, url);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType addUrlType() {
        final Class<?>[] parameters = { SnetClassLoader.class, URL.class };
        return MethodType.methodType(void.class, parameters);
    }

    private static URL uriToUrl(final URI uri) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uriToUrlType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (URL)((CallSite)linkage.get()).getTarget().invokeExact(uri);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType uriToUrlType() {
        final Class<?>[] parameters = { URI.class };
        return MethodType.methodType(URL.class, parameters);
    }

    private static URI fileToUri(final File file) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fileToUriType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (URI)((CallSite)linkage.get()).getTarget().invokeExact(file);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType fileToUriType() {
        final Class<?>[] parameters = { File.class };
        return MethodType.methodType(URI.class, parameters);
    }

    private static Path createTempFile(final String prefix, final String suffix, final FileAttribute[] attributes) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createTempFileType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (Path)((CallSite)linkage.get()).getTarget().invokeExact(prefix, suffix, attributes);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType createTempFileType() {
        final Class<?>[] parameters = { String.class, String.class, FileAttribute[].class };
        return MethodType.methodType(Path.class, parameters);
    }

    private static void deleteOnExit(final File file) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fileConsumerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(file);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType fileConsumerType() {
        final Class<?>[] parameters = { File.class };
        return MethodType.methodType(void.class, parameters);
    }

    private static File toFile(final Path path) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathToFileType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (File)((CallSite)linkage.get()).getTarget().invokeExact(path);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType pathToFileType() {
        final Class<?>[] parameters = { Path.class };
        return MethodType.methodType(File.class, parameters);
    }

    private static InputStream openStream(final URL url) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", openStreamType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (InputStream)((CallSite)linkage.get()).getTarget().invokeExact(url);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType openStreamType() {
        final Class<?>[] parameters = { URL.class };
        return MethodType.methodType(InputStream.class, parameters);
    }

    private static StandardCopyOption replaceExisting() {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", copyOptionType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (StandardCopyOption)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType copyOptionType() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(StandardCopyOption.class, parameters);
    }

    private static long copyStream(final InputStream inputStream, final Path path, final CopyOption[] options) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", copyStreamType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact(inputStream, path, options);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType copyStreamType() {
        final Class<?>[] parameters = { InputStream.class, Path.class, CopyOption[].class };
        return MethodType.methodType(long.class, parameters);
    }

    private static void closeStream(final InputStream inputStream) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamConsumerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(inputStream);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType streamConsumerType() {
        final Class<?>[] parameters = { InputStream.class };
        return MethodType.methodType(void.class, parameters);
    }

    private static void addSuppressed(final Throwable t, final Throwable suppressed) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwablePairType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(t, suppressed);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType throwablePairType() {
        final Class<?>[] parameters = { Throwable.class, Throwable.class };
        return MethodType.methodType(void.class, parameters);
    }

    private static void closeStreamAgain(final InputStream inputStream) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamConsumerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(inputStream);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void closeStreamChecked(final InputStream inputStream) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamConsumerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(inputStream);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void addSuppressedAgain(final Throwable t, final Throwable suppressed) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwablePairType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(t, suppressed);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void closeStreamLast(final InputStream inputStream) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamConsumerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(inputStream);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static URL uriToUrlAgain(final URI uri) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uriToUrlType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (URL)((CallSite)linkage.get()).getTarget().invokeExact(uri);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static URI pathToUri(final Path path) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathToUriType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (URI)((CallSite)linkage.get()).getTarget().invokeExact(path);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType pathToUriType() {
        final Class<?>[] parameters = { Path.class };
        return MethodType.methodType(URI.class, parameters);
    }

    private static URL resolveJarUrl(final ClassLoader classLoader, final File file) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolveJarUrlType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (URL)((CallSite)linkage.get()).getTarget().invokeExact(classLoader, file);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType resolveJarUrlType() {
        final Class<?>[] parameters = { ClassLoader.class, File.class };
        return MethodType.methodType(URL.class, parameters);
    }

    private static Class asSubclass(final Class clazz, final Class superclass) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", asSubclassType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (Class)((CallSite)linkage.get()).getTarget().invokeExact(clazz, superclass);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType asSubclassType() {
        final Class<?>[] parameters = { Class.class, Class.class };
        return MethodType.methodType(Class.class, parameters);
    }

    private static Class loadClass(final SnetClassLoader snetClassLoader, final String name) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loadClassType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (Class)((CallSite)linkage.get()).getTarget().invokeExact(snetClassLoader, name);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType loadClassType() {
        final Class<?>[] parameters = { SnetClassLoader.class, String.class };
        return MethodType.methodType(Class.class, parameters);
    }

    private static Constructor getConstructor(final Class clazz, final Class[] parameterTypes) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getConstructorType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (Constructor)((CallSite)linkage.get()).getTarget().invokeExact(clazz, parameterTypes);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getConstructorType() {
        final Class<?>[] parameters = { Class.class, Class[].class };
        return MethodType.methodType(Constructor.class, parameters);
    }

    private static Object newInstance(final Constructor constructor, final Object[] arguments) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newInstanceType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            return (Object)((CallSite)linkage.get()).getTarget().invokeExact(constructor, arguments);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType newInstanceType() {
        final Class<?>[] parameters = { Constructor.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }

    private static URL[] getURLs(final SnetClassLoader snetClassLoader) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getUrlsType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (URL[])((CallSite)linkage.get()).getTarget().invokeExact(snetClassLoader);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getUrlsType() {
        final Class<?>[] parameters = { SnetClassLoader.class };
        return MethodType.methodType(URL[].class, parameters);
    }

    private static Path uriToPath(final URI uri) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uriToPathType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            return (Path)((CallSite)linkage.get()).getTarget().invokeExact(uri);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType uriToPathType() {
        final Class<?>[] parameters = { URI.class };
        return MethodType.methodType(Path.class, parameters);
    }

    private static URI urlToUri(final URL url) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", urlToUriType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            return (URI)((CallSite)linkage.get()).getTarget().invokeExact(url);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType urlToUriType() {
        final Class<?>[] parameters = { URL.class };
        return MethodType.methodType(URI.class, parameters);
    }

    private static boolean deleteIfExists(final Path path) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deleteIfExistsType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(28, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(path);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType deleteIfExistsType() {
        final Class<?>[] parameters = { Path.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    // Caches each call site (or its linkage failure) once per slot
    private static final class Linkage
    {
        final LinkageError error;
        final Object value;
        static final AtomicReferenceArray<Linkage> cells;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(final int n, final Object o, final LinkageError error) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, error));
            return Linkage.cells.get(n);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle methodHandle, final Object... array) {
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
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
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
        
        // Rethrows any throwable without declaring it
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
        
        static {
            cells = new AtomicReferenceArray<Linkage>(29);
        }
    }
}
