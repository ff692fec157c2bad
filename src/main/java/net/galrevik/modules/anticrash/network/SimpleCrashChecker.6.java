package net.galrevik.modules.anticrash.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.GenericFutureListener;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import net.galrevik.modules.anticrash.AntiCrashPlayer;
import net.galrevik.modules.anticrash.utils.ExploitData;
import net.galrevik.modules.anticrash.utils.Settings;
import net.galrevik.serverapi.CloudBasedCore;

import org.bukkit.entity.Player;

public class SimpleCrashChecker {

    // Each site method links its call site once, caches the result (or the linkage error) and invokes its target.
    private static StringBuilder site$156(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(157);
        if (linked == null) {
            try {
                linked = Linkage$.keep(157, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(157, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$157(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(158);
        if (linked == null) {
            try {
                linked = Linkage$.keep(158, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(158, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$158(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(159);
        if (linked == null) {
            try {
                linked = Linkage$.keep(159, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(159, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$159(Player player) {
        Linkage$ linked = Linkage$.cells.get(160);
        if (linked == null) {
            try {
                linked = Linkage$.keep(160, Linkage$.site(handle$0(), MethodHandles.lookup(), "19", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(160, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$160(Class type) {
        Linkage$ linked = Linkage$.cells.get(161);
        if (linked == null) {
            try {
                linked = Linkage$.keep(161, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(161, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Class site$161(Object value) {
        Linkage$ linked = Linkage$.cells.get(162);
        if (linked == null) {
            try {
                linked = Linkage$.keep(162, Linkage$.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(162, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$162(ExploitData data) {
        Linkage$ linked = Linkage$.cells.get(163);
        if (linked == null) {
            try {
                linked = Linkage$.keep(163, Linkage$.site(handle$0(), MethodHandles.lookup(), "20", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(163, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(data);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static boolean site$163(String text, Object other) {
        Linkage$ linked = Linkage$.cells.get(164);
        if (linked == null) {
            try {
                linked = Linkage$.keep(164, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(164, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text, other);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$164(Class type) {
        Linkage$ linked = Linkage$.cells.get(165);
        if (linked == null) {
            try {
                linked = Linkage$.keep(165, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(165, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Class site$165(Object value) {
        Linkage$ linked = Linkage$.cells.get(166);
        if (linked == null) {
            try {
                linked = Linkage$.keep(166, Linkage$.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(166, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static boolean site$166(String text, Object other) {
        Linkage$ linked = Linkage$.cells.get(167);
        if (linked == null) {
            try {
                linked = Linkage$.keep(167, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(167, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text, other);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$167(Class type) {
        Linkage$ linked = Linkage$.cells.get(168);
        if (linked == null) {
            try {
                linked = Linkage$.keep(168, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(168, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Class site$168(Object value) {
        Linkage$ linked = Linkage$.cells.get(169);
        if (linked == null) {
            try {
                linked = Linkage$.keep(169, Linkage$.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(169, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static int site$169(Settings.PACKET_DECODER decoder) {
        Linkage$ linked = Linkage$.cells.get(170);
        if (linked == null) {
            try {
                linked = Linkage$.keep(170, Linkage$.site(handle$0(), MethodHandles.lookup(), "24", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(170, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(decoder);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static int site$170(Settings.PACKET_DECODER decoder) {
        Linkage$ linked = Linkage$.cells.get(171);
        if (linked == null) {
            try {
                linked = Linkage$.keep(171, Linkage$.site(handle$0(), MethodHandles.lookup(), "24", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(171, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(decoder);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static AntiCrashPlayer site$171(PacketInjector injector) {
        Linkage$ linked = Linkage$.cells.get(172);
        if (linked == null) {
            try {
                linked = Linkage$.keep(172, Linkage$.site(handle$0(), MethodHandles.lookup(), "6", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(172, null, error);
            }
        }
        try {
            return (AntiCrashPlayer) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$172(Class type) {
        Linkage$ linked = Linkage$.cells.get(173);
        if (linked == null) {
            try {
                linked = Linkage$.keep(173, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(173, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Class site$173(Object value) {
        Linkage$ linked = Linkage$.cells.get(174);
        if (linked == null) {
            try {
                linked = Linkage$.keep(174, Linkage$.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(174, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$174(StringBuilder builder) {
        Linkage$ linked = Linkage$.cells.get(175);
        if (linked == null) {
            try {
                linked = Linkage$.keep(175, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(175, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$175(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(176);
        if (linked == null) {
            try {
                linked = Linkage$.keep(176, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(176, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$176(StringBuilder builder, int number) {
        Linkage$ linked = Linkage$.cells.get(177);
        if (linked == null) {
            try {
                linked = Linkage$.keep(177, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$10()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(177, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, number);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$177(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(178);
        if (linked == null) {
            try {
                linked = Linkage$.keep(178, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(178, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$178(StringBuilder builder, int number) {
        Linkage$ linked = Linkage$.cells.get(179);
        if (linked == null) {
            try {
                linked = Linkage$.keep(179, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$10()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(179, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, number);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$179(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(180);
        if (linked == null) {
            try {
                linked = Linkage$.keep(180, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(180, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static int site$180(Settings.PACKET_DECODER decoder) {
        Linkage$ linked = Linkage$.cells.get(181);
        if (linked == null) {
            try {
                linked = Linkage$.keep(181, Linkage$.site(handle$0(), MethodHandles.lookup(), "24", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(181, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(decoder);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static int site$181(ByteBuf buffer) {
        Linkage$ linked = Linkage$.cells.get(182);
        if (linked == null) {
            try {
                linked = Linkage$.keep(182, Linkage$.site(handle$0(), MethodHandles.lookup(), "10", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(182, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(buffer);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static ByteBuf site$182(ByteBuf buffer) {
        Linkage$ linked = Linkage$.cells.get(183);
        if (linked == null) {
            try {
                linked = Linkage$.keep(183, Linkage$.site(handle$0(), MethodHandles.lookup(), "11", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(183, null, error);
            }
        }
        try {
            return (ByteBuf) ((CallSite) linked.get()).getTarget().invokeExact(buffer);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static int site$183(Settings.KICK kick) {
        Linkage$ linked = Linkage$.cells.get(184);
        if (linked == null) {
            try {
                linked = Linkage$.keep(184, Linkage$.site(handle$0(), MethodHandles.lookup(), "14", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(184, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(kick);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Settings.KICK site$184(Settings settings) {
        Linkage$ linked = Linkage$.cells.get(185);
        if (linked == null) {
            try {
                linked = Linkage$.keep(185, Linkage$.site(handle$0(), MethodHandles.lookup(), "13", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(185, null, error);
            }
        }
        try {
            return (Settings.KICK) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Settings site$185() {
        Linkage$ linked = Linkage$.cells.get(186);
        if (linked == null) {
            try {
                linked = Linkage$.keep(186, Linkage$.site(handle$0(), MethodHandles.lookup(), "12", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(186, null, error);
            }
        }
        try {
            return (Settings) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static ChannelFuture site$186(ChannelFuture future, GenericFutureListener listener) {
        Linkage$ linked = Linkage$.cells.get(187);
        if (linked == null) {
            try {
                linked = Linkage$.keep(187, Linkage$.site(handle$0(), MethodHandles.lookup(), "16", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(187, null, error);
            }
        }
        try {
            return (ChannelFuture) ((CallSite) linked.get()).getTarget().invokeExact(future, listener);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static ChannelFuture site$187(ChannelHandlerContext context) {
        Linkage$ linked = Linkage$.cells.get(188);
        if (linked == null) {
            try {
                linked = Linkage$.keep(188, Linkage$.site(handle$0(), MethodHandles.lookup(), "15", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(188, null, error);
            }
        }
        try {
            return (ChannelFuture) ((CallSite) linked.get()).getTarget().invokeExact(context);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$188(CloudBasedCore core, Runnable task) {
        Linkage$ linked = Linkage$.cells.get(189);
        if (linked == null) {
            try {
                linked = Linkage$.keep(189, Linkage$.site(handle$0(), MethodHandles.lookup(), "18", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(189, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, task);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static CloudBasedCore site$189() {
        Linkage$ linked = Linkage$.cells.get(190);
        if (linked == null) {
            try {
                linked = Linkage$.keep(190, Linkage$.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(190, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$190(CloudBasedCore core, Object value) {
        Linkage$ linked = Linkage$.cells.get(191);
        if (linked == null) {
            try {
                linked = Linkage$.keep(191, Linkage$.site(handle$0(), MethodHandles.lookup(), "31", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(191, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
}
