package net.galrevik.modules.anticrash.network;

import io.netty.buffer.ByteBuf;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.galrevik.modules.anticrash.AntiCrashModule;
import net.galrevik.modules.anticrash.AntiCrashPlayer;
import net.galrevik.modules.anticrash.utils.Settings;

@SuppressWarnings("unused")
public class SimpleCrashChecker {

    private static int[] lIlIlllIlIIll;

    private static String[] lIlIlIlllllIl;

    private static String[] lIlIlIlllIlII;

    /**
     * Fills the name table from the decoded strings and sets up the class table.
     */
    private static void lIIlIIIIlIIIII() {
        lIlIlIlllIlII = new String[lIlIlllIlIIll[34]];
        lIlIlIlllIlII[lIlIlllIlIIll[23]] = lIlIlIlllllIl[lIlIlllIlIIll[39]];
        lIlIlIlllIlII[lIlIlllIlIIll[26]] = lIlIlIlllllIl[lIlIlllIlIIll[40]];
        lIlIlIlllIlII[lIlIlllIlIIll[6]] = lIlIlIlllllIl[lIlIlllIlIIll[41]];
        lIlIlIlllIlII[lIlIlllIlIIll[12]] = lIlIlIlllllIl[lIlIlllIlIIll[42]];
        lIlIlIlllIlII[lIlIlllIlIIll[19]] = lIlIlIlllllIl[lIlIlllIlIIll[43]];
        lIlIlIlllIlII[lIlIlllIlIIll[3]] = lIlIlIlllllIl[lIlIlllIlIIll[44]];
        lIlIlIlllIlII[lIlIlllIlIIll[29]] = lIlIlIlllllIl[lIlIlllIlIIll[45]];
        lIlIlIlllIlII[lIlIlllIlIIll[33]] = lIlIlIlllllIl[lIlIlllIlIIll[46]];
        lIlIlIlllIlII[lIlIlllIlIIll[24]] = lIlIlIlllllIl[lIlIlllIlIIll[47]];
        lIlIlIlllIlII[lIlIlllIlIIll[27]] = lIlIlIlllllIl[lIlIlllIlIIll[48]];
        lIlIlIlllIlII[lIlIlllIlIIll[28]] = lIlIlIlllllIl[lIlIlllIlIIll[49]];
        lIlIlIlllIlII[lIlIlllIlIIll[10]] = lIlIlIlllllIl[lIlIlllIlIIll[50]];
        lIlIlIlllIlII[lIlIlllIlIIll[11]] = lIlIlIlllllIl[lIlIlllIlIIll[51]];
        lIlIlIlllIlII[lIlIlllIlIIll[14]] = lIlIlIlllllIl[lIlIlllIlIIll[52]];
        lIlIlIlllIlII[lIlIlllIlIIll[9]] = lIlIlIlllllIl[lIlIlllIlIIll[53]];
        lIlIlIlllIlII[lIlIlllIlIIll[0]] = lIlIlIlllllIl[lIlIlllIlIIll[54]];
        lIlIlIlllIlII[lIlIlllIlIIll[31]] = lIlIlIlllllIl[lIlIlllIlIIll[55]];
        lIlIlIlllIlII[lIlIlllIlIIll[25]] = lIlIlIlllllIl[lIlIlllIlIIll[56]];
        lIlIlIlllIlII[lIlIlllIlIIll[18]] = lIlIlIlllllIl[lIlIlllIlIIll[57]];
        lIlIlIlllIlII[lIlIlllIlIIll[21]] = lIlIlIlllllIl[lIlIlllIlIIll[58]];
        lIlIlIlllIlII[lIlIlllIlIIll[22]] = lIlIlIlllllIl[lIlIlllIlIIll[59]];
        lIlIlIlllIlII[lIlIlllIlIIll[2]] = lIlIlIlllllIl[lIlIlllIlIIll[60]];
        lIlIlIlllIlII[lIlIlllIlIIll[8]] = lIlIlIlllllIl[lIlIlllIlIIll[61]];
        lIlIlIlllIlII[lIlIlllIlIIll[20]] = lIlIlIlllllIl[lIlIlllIlIIll[62]];
        lIlIlIlllIlII[lIlIlllIlIIll[30]] = lIlIlIlllllIl[lIlIlllIlIIll[63]];
        lIlIlIlllIlII[lIlIlllIlIIll[32]] = lIlIlIlllllIl[lIlIlllIlIIll[64]];
        lIlIlIlllIlII[lIlIlllIlIIll[5]] = lIlIlIlllllIl[lIlIlllIlIIll[65]];
        lIlIlIlllIlII[lIlIlllIlIIll[13]] = lIlIlIlllllIl[lIlIlllIlIIll[66]];
        lIlIlIlllIlII[lIlIlllIlIIll[4]] = lIlIlIlllllIl[lIlIlllIlIIll[67]];
        lIlIlIlllIlII[lIlIlllIlIIll[15]] = lIlIlIlllllIl[lIlIlllIlIIll[68]];
        lIlIlIlllIlII[lIlIlllIlIIll[7]] = lIlIlIlllllIl[lIlIlllIlIIll[69]];
        lIlIlIlllIlII[lIlIlllIlIIll[16]] = lIlIlIlllllIl[lIlIlllIlIIll[70]];
        lIlIlIlllIlII[lIlIlllIlIIll[17]] = lIlIlIlllllIl[lIlIlllIlIIll[71]];
        lIlIlIlllIlIl = new Class[lIlIlllIlIIll[4]];
        lIlIlIlllIlIl[lIlIlllIlIIll[3]] = Settings.KICK.class;
        lIlIlIlllIlIl[lIlIlllIlIIll[0]] = int.class;
        lIlIlIlllIlIl[lIlIlllIlIIll[2]] = Settings.class;
    }

    /**
     * Each call site below is linked lazily through the bootstrap method
     * and cached in its own cell before being invoked.
     *
     * @param module The module passed to the call site
     * @return The call site's result
     */
    private static boolean site$0(AntiCrashModule module) {
        boolean result = false;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(0);
        if (site == null) {
            try {
                site = Linkage$.keep(0, Linkage$.site(handle$0(), MethodHandles.lookup(), "1", type$1()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(0, null, error);
            }
        }
        try {
            result = (boolean) ((CallSite) site.get()).getTarget().invokeExact(module);
            return (boolean) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodHandle handle$0() {
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(1);
        MethodHandle result = null;
        if (site == null) {
            try {
                site = Linkage$.keep(1, MethodHandles.lookup().findStatic(SimpleCrashChecker.class, "lIIlIIIIIllIII", type$0()), null);
            } catch (ReflectiveOperationException error) {
                site = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                site = Linkage$.keep(1, null, error);
            }
        }
        result = (MethodHandle) site.get();
        return result;
    }

    private static MethodType type$0() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        result = MethodType.methodType(CallSite.class, parameters);
        return result;
    }

    private static MethodType type$1() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {AntiCrashModule.class};
        result = MethodType.methodType(boolean.class, parameters);
        return result;
    }

    private static AntiCrashModule site$1() {
        @SuppressWarnings("all")
        AntiCrashModule result = null;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(2);
        if (site == null) {
            try {
                site = Linkage$.keep(2, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$2()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(2, null, error);
            }
        }
        try {
            result = (AntiCrashModule) ((CallSite) site.get()).getTarget().invokeExact();
            return (AntiCrashModule) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$2() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {};
        result = MethodType.methodType(AntiCrashModule.class, parameters);
        return result;
    }

    private static boolean site$2(String text, Object candidate) {
        boolean result = false;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(3);
        if (site == null) {
            try {
                site = Linkage$.keep(3, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$3()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(3, null, error);
            }
        }
        try {
            result = (boolean) ((CallSite) site.get()).getTarget().invokeExact(text, candidate);
            return (boolean) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$3() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {String.class, Object.class};
        result = MethodType.methodType(boolean.class, parameters);
        return result;
    }

    private static String site$3(Class type) {
        String result = null;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(4);
        if (site == null) {
            try {
                site = Linkage$.keep(4, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(4, null, error);
            }
        }
        try {
            result = (String) ((CallSite) site.get()).getTarget().invokeExact(type);
            return (String) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$4() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {Class.class};
        result = MethodType.methodType(String.class, parameters);
        return result;
    }

    private static Class site$4(Object instance) {
        @SuppressWarnings("all")
        Class result = null;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(5);
        if (site == null) {
            try {
                site = Linkage$.keep(5, Linkage$.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(5, null, error);
            }
        }
        try {
            result = (Class) ((CallSite) site.get()).getTarget().invokeExact(instance);
            return (Class) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$5() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {Object.class};
        result = MethodType.methodType(Class.class, parameters);
        return result;
    }

    private static int site$5(Settings.PACKET_DECODER decoder) {
        int result = 0;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(6);
        if (site == null) {
            try {
                site = Linkage$.keep(6, Linkage$.site(handle$0(), MethodHandles.lookup(), "5", type$6()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(6, null, error);
            }
        }
        try {
            result = (int) ((CallSite) site.get()).getTarget().invokeExact(decoder);
            return (int) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$6() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {Settings.PACKET_DECODER.class};
        result = MethodType.methodType(int.class, parameters);
        return result;
    }

    private static int site$6(Settings.PACKET_DECODER decoder) {
        int result = 0;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(7);
        if (site == null) {
            try {
                site = Linkage$.keep(7, Linkage$.site(handle$0(), MethodHandles.lookup(), "5", type$6()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(7, null, error);
            }
        }
        try {
            result = (int) ((CallSite) site.get()).getTarget().invokeExact(decoder);
            return (int) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static AntiCrashPlayer site$7(PacketInjector injector) {
        @SuppressWarnings("all")
        AntiCrashPlayer result = null;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(8);
        if (site == null) {
            try {
                site = Linkage$.keep(8, Linkage$.site(handle$0(), MethodHandles.lookup(), "6", type$7()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(8, null, error);
            }
        }
        try {
            result = (AntiCrashPlayer) ((CallSite) site.get()).getTarget().invokeExact(injector);
            return (AntiCrashPlayer) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$7() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {PacketInjector.class};
        result = MethodType.methodType(AntiCrashPlayer.class, parameters);
        return result;
    }

    private static String site$8(Class type) {
        String result = null;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(9);
        if (site == null) {
            try {
                site = Linkage$.keep(9, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(9, null, error);
            }
        }
        try {
            result = (String) ((CallSite) site.get()).getTarget().invokeExact(type);
            return (String) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static Class site$9(Object instance) {
        @SuppressWarnings("all")
        Class result = null;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(10);
        if (site == null) {
            try {
                site = Linkage$.keep(10, Linkage$.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(10, null, error);
            }
        }
        try {
            result = (Class) ((CallSite) site.get()).getTarget().invokeExact(instance);
            return (Class) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static String site$10(StringBuilder builder) {
        @SuppressWarnings("all")
        String result = null;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(11);
        if (site == null) {
            try {
                site = Linkage$.keep(11, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$8()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(11, null, error);
            }
        }
        try {
            result = (String) ((CallSite) site.get()).getTarget().invokeExact(builder);
            return (String) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$8() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {StringBuilder.class};
        result = MethodType.methodType(String.class, parameters);
        return result;
    }

    private static StringBuilder site$11(StringBuilder builder, String text) {
        @SuppressWarnings("all")
        StringBuilder result = null;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(12);
        if (site == null) {
            try {
                site = Linkage$.keep(12, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(12, null, error);
            }
        }
        try {
            result = (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(builder, text);
            return (StringBuilder) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$9() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {StringBuilder.class, String.class};
        result = MethodType.methodType(StringBuilder.class, parameters);
        return result;
    }

    private static StringBuilder site$12(StringBuilder builder, int length) {
        @SuppressWarnings("all")
        StringBuilder result = null;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(13);
        if (site == null) {
            try {
                site = Linkage$.keep(13, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$10()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(13, null, error);
            }
        }
        try {
            result = (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(builder, length);
            return (StringBuilder) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$10() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {StringBuilder.class, int.class};
        result = MethodType.methodType(StringBuilder.class, parameters);
        return result;
    }

    private static StringBuilder site$13(StringBuilder builder, String text) {
        @SuppressWarnings("all")
        StringBuilder result = null;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(14);
        if (site == null) {
            try {
                site = Linkage$.keep(14, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(14, null, error);
            }
        }
        try {
            result = (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(builder, text);
            return (StringBuilder) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$14(StringBuilder builder, int length) {
        @SuppressWarnings("all")
        StringBuilder result = null;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(15);
        if (site == null) {
            try {
                site = Linkage$.keep(15, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$10()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(15, null, error);
            }
        }
        try {
            result = (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(builder, length);
            return (StringBuilder) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$15(StringBuilder builder, String text) {
        @SuppressWarnings("all")
        StringBuilder result = null;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(16);
        if (site == null) {
            try {
                site = Linkage$.keep(16, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(16, null, error);
            }
        }
        try {
            result = (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(builder, text);
            return (StringBuilder) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static int site$16(Settings.PACKET_DECODER decoder) {
        int result = 0;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(17);
        if (site == null) {
            try {
                site = Linkage$.keep(17, Linkage$.site(handle$0(), MethodHandles.lookup(), "5", type$6()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(17, null, error);
            }
        }
        try {
            result = (int) ((CallSite) site.get()).getTarget().invokeExact(decoder);
            return (int) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static int site$17(ByteBuf buffer) {
        int result = 0;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(18);
        if (site == null) {
            try {
                site = Linkage$.keep(18, Linkage$.site(handle$0(), MethodHandles.lookup(), "10", type$11()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(18, null, error);
            }
        }
        try {
            result = (int) ((CallSite) site.get()).getTarget().invokeExact(buffer);
            return (int) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$11() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {ByteBuf.class};
        result = MethodType.methodType(int.class, parameters);
        return result;
    }

    private static ByteBuf site$18(ByteBuf buffer) {
        @SuppressWarnings("all")
        ByteBuf result = null;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(19);
        if (site == null) {
            try {
                site = Linkage$.keep(19, Linkage$.site(handle$0(), MethodHandles.lookup(), "11", type$12()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(19, null, error);
            }
        }
        try {
            result = (ByteBuf) ((CallSite) site.get()).getTarget().invokeExact(buffer);
            return (ByteBuf) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$12() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {ByteBuf.class};
        result = MethodType.methodType(ByteBuf.class, parameters);
        return result;
    }

    private static int site$19(Settings.KICK kick) {
        int result = 0;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(20);
        if (site == null) {
            try {
                site = Linkage$.keep(20, Linkage$.site(handle$0(), MethodHandles.lookup(), "14", type$13()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(20, null, error);
            }
        }
        try {
            result = (int) ((CallSite) site.get()).getTarget().invokeExact(kick);
            return (int) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$13() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {Settings.KICK.class};
        result = MethodType.methodType(int.class, parameters);
        return result;
    }

    private static Settings.KICK site$20(Settings settings) {
        @SuppressWarnings("all")
        Settings.KICK result = null;
        @SuppressWarnings("all")
        Linkage$ site = Linkage$.cells.get(21);
        if (site == null) {
            try {
                site = Linkage$.keep(21, Linkage$.site(handle$0(), MethodHandles.lookup(), "13", type$14()), null);
            } catch (LinkageError error) {
                site = Linkage$.keep(21, null, error);
            }
        }
        try {
            result = (Settings.KICK) ((CallSite) site.get()).getTarget().invokeExact(settings);
            return (Settings.KICK) result;
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$14() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {Settings.class};
        result = MethodType.methodType(Settings.KICK.class, parameters);
        return result;
    }

    private static Class[] lIlIlIlllIlIl;
}
