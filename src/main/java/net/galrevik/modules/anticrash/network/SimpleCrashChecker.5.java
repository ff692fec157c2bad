package net.galrevik.modules.anticrash.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.GenericFutureListener;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.util.UUID;
import net.galrevik.modules.anticrash.AntiCrashPlayer;
import net.galrevik.modules.anticrash.utils.Settings;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.entity.Player;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SimpleCrashChecker {

    // Each site method links its call site lazily on first use, caches it (or the linkage error)
    // in its own cell, and then invokes the cached target.

    private static StringBuilder site$121(StringBuilder target, String value) {
        Linkage$ linked = Linkage$.cells.get(122);
        if (linked == null) {
            try {
                linked = Linkage$.keep(122, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(122, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static int site$122(Settings.PACKET_DECODER decoder) {
        Linkage$ linked = Linkage$.cells.get(123);
        if (linked == null) {
            try {
                linked = Linkage$.keep(123, Linkage$.site(handle$0(), MethodHandles.lookup(), "23", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(123, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(decoder);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static int site$123(ByteBuf buffer) {
        Linkage$ linked = Linkage$.cells.get(124);
        if (linked == null) {
            try {
                linked = Linkage$.keep(124, Linkage$.site(handle$0(), MethodHandles.lookup(), "10", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(124, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(buffer);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static ByteBuf site$124(ByteBuf buffer) {
        Linkage$ linked = Linkage$.cells.get(125);
        if (linked == null) {
            try {
                linked = Linkage$.keep(125, Linkage$.site(handle$0(), MethodHandles.lookup(), "11", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(125, null, error);
            }
        }
        try {
            return (ByteBuf) ((CallSite) linked.get()).getTarget().invokeExact(buffer);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static int site$125(Settings.KICK kick) {
        Linkage$ linked = Linkage$.cells.get(126);
        if (linked == null) {
            try {
                linked = Linkage$.keep(126, Linkage$.site(handle$0(), MethodHandles.lookup(), "14", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(126, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(kick);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static Settings.KICK site$126(Settings settings) {
        Linkage$ linked = Linkage$.cells.get(127);
        if (linked == null) {
            try {
                linked = Linkage$.keep(127, Linkage$.site(handle$0(), MethodHandles.lookup(), "13", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(127, null, error);
            }
        }
        try {
            return (Settings.KICK) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static Settings site$127() {
        Linkage$ linked = Linkage$.cells.get(128);
        if (linked == null) {
            try {
                linked = Linkage$.keep(128, Linkage$.site(handle$0(), MethodHandles.lookup(), "12", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(128, null, error);
            }
        }
        try {
            return (Settings) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static ChannelFuture site$128(ChannelFuture future, GenericFutureListener listener) {
        Linkage$ linked = Linkage$.cells.get(129);
        if (linked == null) {
            try {
                linked = Linkage$.keep(129, Linkage$.site(handle$0(), MethodHandles.lookup(), "16", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(129, null, error);
            }
        }
        try {
            return (ChannelFuture) ((CallSite) linked.get()).getTarget().invokeExact(future, listener);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static ChannelFuture site$129(ChannelHandlerContext context) {
        Linkage$ linked = Linkage$.cells.get(130);
        if (linked == null) {
            try {
                linked = Linkage$.keep(130, Linkage$.site(handle$0(), MethodHandles.lookup(), "15", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(130, null, error);
            }
        }
        try {
            return (ChannelFuture) ((CallSite) linked.get()).getTarget().invokeExact(context);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static void site$130(CloudBasedCore core, Runnable runnable) {
        Linkage$ linked = Linkage$.cells.get(131);
        if (linked == null) {
            try {
                linked = Linkage$.keep(131, Linkage$.site(handle$0(), MethodHandles.lookup(), "18", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(131, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, runnable);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static CloudBasedCore site$131() {
        Linkage$ linked = Linkage$.cells.get(132);
        if (linked == null) {
            try {
                linked = Linkage$.keep(132, Linkage$.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(132, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static void site$132(CloudBasedCore core, Object value) {
        Linkage$ linked = Linkage$.cells.get(133);
        if (linked == null) {
            try {
                linked = Linkage$.keep(133, Linkage$.site(handle$0(), MethodHandles.lookup(), "31", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(133, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, value);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static CloudBasedCore site$133() {
        Linkage$ linked = Linkage$.cells.get(134);
        if (linked == null) {
            try {
                linked = Linkage$.keep(134, Linkage$.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(134, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static AntiCrashPlayer site$134(PacketInjector injector) {
        Linkage$ linked = Linkage$.cells.get(135);
        if (linked == null) {
            try {
                linked = Linkage$.keep(135, Linkage$.site(handle$0(), MethodHandles.lookup(), "6", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(135, null, error);
            }
        }
        try {
            return (AntiCrashPlayer) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static void site$135(CloudBasedCore core, Runnable runnable) {
        Linkage$ linked = Linkage$.cells.get(136);
        if (linked == null) {
            try {
                linked = Linkage$.keep(136, Linkage$.site(handle$0(), MethodHandles.lookup(), "18", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(136, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, runnable);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static CloudBasedCore site$136() {
        Linkage$ linked = Linkage$.cells.get(137);
        if (linked == null) {
            try {
                linked = Linkage$.keep(137, Linkage$.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(137, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static BukkitAPIPlayer site$137(BukkitCore core, UUID uniqueId) {
        Linkage$ linked = Linkage$.cells.get(138);
        if (linked == null) {
            try {
                linked = Linkage$.keep(138, Linkage$.site(handle$0(), MethodHandles.lookup(), "28", type$21()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(138, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uniqueId);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static BukkitCore site$138(CloudBasedCore core) {
        Linkage$ linked = Linkage$.cells.get(139);
        if (linked == null) {
            try {
                linked = Linkage$.keep(139, Linkage$.site(handle$0(), MethodHandles.lookup(), "25", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(139, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static CloudBasedCore site$139() {
        Linkage$ linked = Linkage$.cells.get(140);
        if (linked == null) {
            try {
                linked = Linkage$.keep(140, Linkage$.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(140, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static UUID site$140(Player player) {
        Linkage$ linked = Linkage$.cells.get(141);
        if (linked == null) {
            try {
                linked = Linkage$.keep(141, Linkage$.site(handle$0(), MethodHandles.lookup(), "27", type$23()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(141, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static Player site$141(PacketInjector injector) {
        Linkage$ linked = Linkage$.cells.get(142);
        if (linked == null) {
            try {
                linked = Linkage$.keep(142, Linkage$.site(handle$0(), MethodHandles.lookup(), "26", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(142, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static void site$142(Player player, String value) {
        Linkage$ linked = Linkage$.cells.get(143);
        if (linked == null) {
            try {
                linked = Linkage$.keep(143, Linkage$.site(handle$0(), MethodHandles.lookup(), "30", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(143, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, value);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static Player site$143(PacketInjector injector) {
        Linkage$ linked = Linkage$.cells.get(144);
        if (linked == null) {
            try {
                linked = Linkage$.keep(144, Linkage$.site(handle$0(), MethodHandles.lookup(), "26", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(144, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static String site$144(StringBuilder builder) {
        Linkage$ linked = Linkage$.cells.get(145);
        if (linked == null) {
            try {
                linked = Linkage$.keep(145, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(145, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static StringBuilder site$145(StringBuilder target, String value) {
        Linkage$ linked = Linkage$.cells.get(146);
        if (linked == null) {
            try {
                linked = Linkage$.keep(146, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(146, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static StringBuilder site$146(StringBuilder target, String value) {
        Linkage$ linked = Linkage$.cells.get(147);
        if (linked == null) {
            try {
                linked = Linkage$.keep(147, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(147, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static String site$147(BukkitAPIPlayer player) {
        Linkage$ linked = Linkage$.cells.get(148);
        if (linked == null) {
            try {
                linked = Linkage$.keep(148, Linkage$.site(handle$0(), MethodHandles.lookup(), "29", type$26()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(148, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static void site$148(CloudBasedCore core, Object value) {
        Linkage$ linked = Linkage$.cells.get(149);
        if (linked == null) {
            try {
                linked = Linkage$.keep(149, Linkage$.site(handle$0(), MethodHandles.lookup(), "31", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(149, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, value);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static CloudBasedCore site$149() {
        Linkage$ linked = Linkage$.cells.get(150);
        if (linked == null) {
            try {
                linked = Linkage$.keep(150, Linkage$.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(150, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static AntiCrashPlayer site$150(PacketInjector injector) {
        Linkage$ linked = Linkage$.cells.get(151);
        if (linked == null) {
            try {
                linked = Linkage$.keep(151, Linkage$.site(handle$0(), MethodHandles.lookup(), "6", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(151, null, error);
            }
        }
        try {
            return (AntiCrashPlayer) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static void site$151(String message) {
        Linkage$ linked = Linkage$.cells.get(152);
        if (linked == null) {
            try {
                linked = Linkage$.keep(152, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(152, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static String site$152(StringBuilder builder) {
        Linkage$ linked = Linkage$.cells.get(153);
        if (linked == null) {
            try {
                linked = Linkage$.keep(153, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(153, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static StringBuilder site$153(StringBuilder target, String value) {
        Linkage$ linked = Linkage$.cells.get(154);
        if (linked == null) {
            try {
                linked = Linkage$.keep(154, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(154, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static StringBuilder site$154(StringBuilder target, String value) {
        Linkage$ linked = Linkage$.cells.get(155);
        if (linked == null) {
            try {
                linked = Linkage$.keep(155, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(155, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

    private static StringBuilder site$155(StringBuilder target, String value) {
        Linkage$ linked = Linkage$.cells.get(156);
        if (linked == null) {
            try {
                linked = Linkage$.keep(156, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(156, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage$.pass(cause);
        }
    }

}
