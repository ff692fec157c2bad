package net.galrevik.serverapi.utils.common.delayed;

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

import net.galrevik.serverapi.player.impl.APIPlayer;

public class DelayedActionTask {

    public final String name;
    public long useableTime;
    public final APIPlayer apiPlayer;
    public boolean networkBlock;

    public DelayedActionTask(APIPlayer apiPlayer, String name){
        this.name = name;
        this.apiPlayer = apiPlayer;
        writeUseableTime4(this, 0L);
    }

    public APIPlayer getApiPlayer() {
        return readApiPlayer(this);
    }

    public void use(long tick){
        writeUseableTime3(this, currentTime()+(tick*50));
    }

    public String getName() {
        return readName(this);
    }

    public long getUseableTime() {
        return readUseableTime(this);
    }

    public void setUseableTime(long useableTime) {
        setUseableTime2(this, useableTime);
    }

    public boolean isNetworkBlock() {
        return readNetworkBlock(this);
    }

    public void setNetworkBlock(boolean networkBlock) {
        writeNetworkBlock(this, networkBlock);
    }

    public boolean isBlocked(){
        return currentTime2()<readUseableTime2(this);
    }

    public boolean useOrBlocked(long tick){
        if(DelayedActionTask.canUse(this)){
            DelayedActionTask.sendMessage(DelayedActionTask.loadApiPlayer(this), DelayedActionTask.builderToString(DelayedActionTask.appendText(DelayedActionTask.appendText2(new StringBuilder(), DelayedActionTask.playerName2(DelayedActionTask.loadApiPlayer2(this))), stringTable[intTable[0]])));
            return true;
        }
        DelayedActionTask.writeUseableTime2(this, tick);
        return false;
    }

    public boolean useOrBlocked(long tick, boolean message){
        if(DelayedActionTask.baseUseable(this)){
            if(message){
                DelayedActionTask.notifyPlayer(DelayedActionTask.fetchApiPlayer(this), DelayedActionTask.buildText(DelayedActionTask.appendValue(DelayedActionTask.useableWarning(new StringBuilder(), DelayedActionTask.playerName(DelayedActionTask.fetchApiPlayer2(this))), stringTable[intTable[1]])));
            }
            return true;
        }
        DelayedActionTask.writeUseableTime(this, tick);
        return false;
    }


    // Resolves an encoded member reference (class, name, descriptor or type index, kind) into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String callName, MethodType type) {
        try {
            String testName = linkNameTable[Integer.parseInt(callName)];
            String[] split = testName.split(stringTable[2]);

            Class<?> classOrigin = Class.forName(split[0]);

            String name = split[1];
            MethodHandle handle = null;
            // The length of the last part encodes the kind of member handle to build
            int methodType = split[3].length();
            if(methodType <= 2){
                MethodType methodType1 = MethodType.fromMethodDescriptorString(split[2], DelayedActionTask.class.getClassLoader());
                if(methodType == 2){
                    handle = caller.findVirtual(classOrigin, name, methodType1);
                }else{
                    handle = caller.findStatic(classOrigin, name, methodType1);
                }
            }else{
                Class<?> class1 = classTable[Integer.parseInt(split[2])];

                if(methodType == 3){
                    handle = caller.findGetter(classOrigin, name, class1);
                }else if(methodType == 4){
                    handle = caller.findStaticGetter(classOrigin, name, class1);
                }else if(methodType == 5){
                    handle = caller.findSetter(classOrigin, name, class1);
                }else{
                    handle = caller.findStaticSetter(classOrigin, name, class1);
                }
            }
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    private static int[] intTable;
    private static String[] stringTable;
    private static String[] linkNameTable;
    private static Class<?>[] classTable;
    private static void initIntTable() {
        intTable = new int[17];

        intTable[0] = (0xaa ^ 0x89 ^ (0xda ^ 0xa4)) & (0xde ^ 0x96 ^ (0x8e ^ 0x9b) ^ -"\u0001".length());

        intTable[1] = "\u0001".length();

        intTable[2] = "\u0001\u0001".length();

        intTable[3] = "\u0001\u0001\u0001".length();

        intTable[4] = 0x38 ^ 0x3c;

        intTable[5] = 0x39 ^ 0x3c;

        intTable[6] = 0x32 ^ 0x61 ^ (0x1b ^ 0x45);

        intTable[7] = 0x1d ^ 0x14 ^ (0x1c ^ 0x19);

        intTable[8] = 0xbb ^ 0x9e ^ (0xaa ^ 0x88);

        intTable[9] = (142 + 54 - 118 + 81 ^ 121 + 59 - 86 + 59);

        intTable[10] = 0x5d ^ 0x49 ^ (0x56 ^ 0x49);

        intTable[11] = 0xf8 ^ 0x97 ^ (0x17 ^ 0x70);

        intTable[12] = 0x48 ^ 0x41;

        intTable[13] = 0x73 ^ 0x7f ^ (0x72 ^ 0x74);

        intTable[14] = (113 + 67 - 66 + 37 ^ 22 + 88 - 13 + 56);

        intTable[15] = 0x19 ^ 0x16;

        intTable[16] = (41 + 94 - 34 + 81 ^ 62 + 65 - 33 + 72);

    }
    private static void initStringTable() {
        stringTable = new String[intTable[16]];

        stringTable[intTable[0]] = decryptHashed("", "");

        stringTable[intTable[1]] = decryptHashed("", "");

        stringTable[intTable[2]] = decryptDes("", "");

        stringTable[intTable[3]] = decryptXor("", "");

        stringTable[intTable[4]] = decryptDes("", "");

        stringTable[intTable[5]] = decryptHashed("", "");

        stringTable[intTable[9]] = decryptHashed("", "");

        stringTable[intTable[8]] = decryptDes("", "");

        stringTable[intTable[11]] = decryptXor("", "");

        stringTable[intTable[12]] = decryptDes("", "");

        stringTable[intTable[13]] = decryptDes("", "");

        stringTable[intTable[10]] = decryptDes("", "");

        stringTable[intTable[7]] = decryptDes("", "");

        stringTable[intTable[6]] = decryptHashed("", "");

        stringTable[intTable[14]] = decryptDes("", "");

        stringTable[intTable[15]] = decryptHashed("", "");

    }
    private static void initLinkTable() {
        linkNameTable = new String[intTable[6]];

        linkNameTable[intTable[7]] = stringTable[intTable[3]];

        linkNameTable[intTable[3]] = stringTable[intTable[4]];

        linkNameTable[intTable[0]] = stringTable[intTable[5]];

        linkNameTable[intTable[8]] = stringTable[intTable[9]];

        linkNameTable[intTable[10]] = stringTable[intTable[8]];

        linkNameTable[intTable[1]] = stringTable[intTable[11]];

        linkNameTable[intTable[2]] = stringTable[intTable[12]];

        linkNameTable[intTable[13]] = stringTable[intTable[13]];

        linkNameTable[intTable[4]] = stringTable[intTable[10]];

        linkNameTable[intTable[9]] = stringTable[intTable[7]];

        linkNameTable[intTable[5]] = stringTable[intTable[6]];

        linkNameTable[intTable[12]] = stringTable[intTable[14]];

        linkNameTable[intTable[11]] = stringTable[intTable[15]];

        classTable = new Class[intTable[4]];

        classTable[intTable[3]] = Boolean.TYPE;

        classTable[intTable[0]] = String.class;

        classTable[intTable[2]] = Long.TYPE;

        classTable[intTable[1]] = APIPlayer.class;


    }
    static{
        initIntTable();
        initStringTable();
        initLinkTable();
    }
    private static String decryptHashed(String data, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher instance = Cipher.getInstance("");
            instance.init(intTable[2], secretKey);
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    private static String decryptXor(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int keyIndex = intTable[0];
        for (final char c : data.toCharArray()) {
            sb.append((char)(c ^ charArray[keyIndex % charArray.length]));
            keyIndex += "\u0001".length();
        }
        return String.valueOf(sb);
    }
    private static String decryptDes(final String data, final String key) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("");
            final byte[] digest = messageDigest.digest(key.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(digest, intTable[11]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(intTable[2], secretKey);
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static final class CallLinkage {
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(30);
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            Object site;
            try {
                site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
            return site;
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private static boolean baseUseable(DelayedActionTask self) {
        CallLinkage linkage = CallLinkage.cells.get(0);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(0, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", baseUseableCfsType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(0, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (boolean)site.getTarget().invokeExact(self);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodHandle baseUseableCfsBootstrap() {
        CallLinkage linkage = CallLinkage.cells.get(1);
        if (linkage == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodHandle bootstrap = lookup.findStatic(DelayedActionTask.class, "", baseUseableCfbType());
                linkage = CallLinkage.keep(1, bootstrap, null);
            }
            catch (ReflectiveOperationException error) {
                linkage = CallLinkage.keep(1, null, CallLinkage.failure(error));
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType baseUseableCfbType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType baseUseableCfsType() {
        Class<?>[] parameters = new Class[]{DelayedActionTask.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static void notifyPlayer(APIPlayer player, String string) {
        CallLinkage linkage = CallLinkage.cells.get(2);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(2, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", playerMessageType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(2, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            site.getTarget().invokeExact(player, string);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType playerMessageType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class, String.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static APIPlayer fetchApiPlayer(DelayedActionTask self) {
        CallLinkage linkage = CallLinkage.cells.get(3);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(3, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", apiPlayerType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(3, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (APIPlayer)site.getTarget().invokeExact(self);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType apiPlayerType() {
        Class<?>[] parameters = new Class[]{DelayedActionTask.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    private static String buildText(StringBuilder builder) {
        CallLinkage linkage = CallLinkage.cells.get(4);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(4, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", String2Type()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(4, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (String)site.getTarget().invokeExact(builder);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType String2Type() {
        Class<?>[] parameters = new Class[]{StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static StringBuilder appendValue(StringBuilder builder, String text) {
        CallLinkage linkage = CallLinkage.cells.get(5);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(5, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", SBType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(5, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (StringBuilder)site.getTarget().invokeExact(builder, text);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType SBType() {
        Class<?>[] parameters = new Class[]{StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder useableWarning(StringBuilder builder, String player) {
        CallLinkage linkage = CallLinkage.cells.get(6);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(6, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", SBType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(6, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (StringBuilder)site.getTarget().invokeExact(builder, player);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String playerName(APIPlayer player) {
        CallLinkage linkage = CallLinkage.cells.get(7);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(7, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", playerTextType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(7, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (String)site.getTarget().invokeExact(player);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType playerTextType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static APIPlayer fetchApiPlayer2(DelayedActionTask self) {
        CallLinkage linkage = CallLinkage.cells.get(8);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(8, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", apiPlayerType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(8, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (APIPlayer)site.getTarget().invokeExact(self);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static void writeUseableTime(DelayedActionTask self, long usableTime) {
        CallLinkage linkage = CallLinkage.cells.get(9);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(9, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", setUseableTimeType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(9, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            site.getTarget().invokeExact(self, usableTime);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType setUseableTimeType() {
        Class<?>[] parameters = new Class[]{DelayedActionTask.class, Long.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static long readUseableTime(DelayedActionTask self) {
        CallLinkage linkage = CallLinkage.cells.get(10);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(10, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", getUseableTimeType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(10, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (long)site.getTarget().invokeExact(self);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType getUseableTimeType() {
        Class<?>[] parameters = new Class[]{DelayedActionTask.class};
        return MethodType.methodType(Long.TYPE, parameters);
    }

    private static void setUseableTime2(DelayedActionTask self, long usableTime) {
        CallLinkage linkage = CallLinkage.cells.get(11);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(11, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", setUseableTimeType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(11, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            site.getTarget().invokeExact(self, usableTime);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static void writeNetworkBlock(DelayedActionTask self, boolean networkBlock) {
        CallLinkage linkage = CallLinkage.cells.get(12);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(12, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", setNetworkBlockType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(12, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            site.getTarget().invokeExact(self, networkBlock);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType setNetworkBlockType() {
        Class<?>[] parameters = new Class[]{DelayedActionTask.class, Boolean.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static String readName(DelayedActionTask self) {
        CallLinkage linkage = CallLinkage.cells.get(13);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(13, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", getNameType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(13, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (String)site.getTarget().invokeExact(self);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType getNameType() {
        Class<?>[] parameters = new Class[]{DelayedActionTask.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static boolean readNetworkBlock(DelayedActionTask self) {
        CallLinkage linkage = CallLinkage.cells.get(14);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(14, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", isNetworkBlockType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(14, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (boolean)site.getTarget().invokeExact(self);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType isNetworkBlockType() {
        Class<?>[] parameters = new Class[]{DelayedActionTask.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static APIPlayer readApiPlayer(DelayedActionTask self) {
        CallLinkage linkage = CallLinkage.cells.get(15);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(15, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", apiPlayerType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(15, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (APIPlayer)site.getTarget().invokeExact(self);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static boolean canUse(DelayedActionTask self) {
        CallLinkage linkage = CallLinkage.cells.get(16);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(16, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", isNetworkBlockType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(16, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (boolean)site.getTarget().invokeExact(self);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static void sendMessage(APIPlayer player, String message) {
        CallLinkage linkage = CallLinkage.cells.get(17);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(17, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", playerMessageType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(17, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            site.getTarget().invokeExact(player, message);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static APIPlayer loadApiPlayer(DelayedActionTask self) {
        CallLinkage linkage = CallLinkage.cells.get(18);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(18, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", apiPlayerType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(18, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (APIPlayer)site.getTarget().invokeExact(self);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String builderToString(StringBuilder builder) {
        CallLinkage linkage = CallLinkage.cells.get(19);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(19, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", String2Type()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(19, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (String)site.getTarget().invokeExact(builder);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static StringBuilder appendText(StringBuilder builder, String text) {
        CallLinkage linkage = CallLinkage.cells.get(20);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(20, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", SBType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(20, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (StringBuilder)site.getTarget().invokeExact(builder, text);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static StringBuilder appendText2(StringBuilder builder, String text) {
        CallLinkage linkage = CallLinkage.cells.get(21);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(21, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", SBType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(21, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (StringBuilder)site.getTarget().invokeExact(builder, text);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String playerName2(APIPlayer player) {
        CallLinkage linkage = CallLinkage.cells.get(22);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(22, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", playerTextType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(22, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (String)site.getTarget().invokeExact(player);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static APIPlayer loadApiPlayer2(DelayedActionTask self) {
        CallLinkage linkage = CallLinkage.cells.get(23);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(23, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", apiPlayerType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(23, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (APIPlayer)site.getTarget().invokeExact(self);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static void writeUseableTime2(DelayedActionTask self, long usableTime) {
        CallLinkage linkage = CallLinkage.cells.get(24);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(24, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", setUseableTimeType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(24, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            site.getTarget().invokeExact(self, usableTime);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static void writeUseableTime3(DelayedActionTask self, long usableTime) {
        CallLinkage linkage = CallLinkage.cells.get(25);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(25, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", setUseableTimeType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(25, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            site.getTarget().invokeExact(self, usableTime);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static long currentTime() {
        CallLinkage linkage = CallLinkage.cells.get(26);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(26, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", currentTimeType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(26, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (long)site.getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType currentTimeType() {
        Class<?>[] parameters = new Class[0];
        return MethodType.methodType(Long.TYPE, parameters);
    }

    private static long currentTime2() {
        CallLinkage linkage = CallLinkage.cells.get(27);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(27, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", currentTimeType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(27, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (long)site.getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static long readUseableTime2(DelayedActionTask self) {
        CallLinkage linkage = CallLinkage.cells.get(28);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(28, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", getUseableTimeType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(28, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            return (long)site.getTarget().invokeExact(self);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static void writeUseableTime4(DelayedActionTask self, long usableTime) {
        CallLinkage linkage = CallLinkage.cells.get(29);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = baseUseableCfsBootstrap();
                linkage = CallLinkage.keep(29, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", setUseableTimeType()), null);
            }
            catch (LinkageError error) {
                linkage = CallLinkage.keep(29, null, error);
            }
        }
        try {
            CallSite site = (CallSite)linkage.get();
            site.getTarget().invokeExact(self, usableTime);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
}
