package net.galrevik.modules.friend.actions.impl;

import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.player.text.CloudText;
import eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromise;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.galrevik.modules.friend.actions.FriendAction;
import net.galrevik.serverapi.player.impl.APIPlayer;

// Call-site accessors that link once through the bootstrap handle and cache the result per cell.
public class FriendAddAction extends FriendAction {

    private static APIPlayer site$148(FriendAddAction action) {
        Linkage$ linked = Linkage$.cells.get(149);
        if (linked == null) {
            try {
                linked = Linkage$.keep(149, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(149, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static ICommunicationPromise site$149(ICloudPlayer player, String text) {
        Linkage$ linked = Linkage$.cells.get(150);
        if (linked == null) {
            try {
                linked = Linkage$.keep(150, Linkage$.site(handle$0(), MethodHandles.lookup(), "27", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(150, null, error);
            }
        }
        try {
            return (ICommunicationPromise) ((CallSite) linked.get()).getTarget().invokeExact(player, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$28() {
        Class<?>[] parameters = {ICloudPlayer.class, String.class};
        return MethodType.methodType(ICommunicationPromise.class, parameters);
    }

    private static String site$150(APIPlayer player) {
        Linkage$ linked = Linkage$.cells.get(151);
        if (linked == null) {
            try {
                linked = Linkage$.keep(151, Linkage$.site(handle$0(), MethodHandles.lookup(), "26", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(151, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static APIPlayer site$151(FriendAddAction action) {
        Linkage$ linked = Linkage$.cells.get(152);
        if (linked == null) {
            try {
                linked = Linkage$.keep(152, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(152, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static ICommunicationPromise site$152(ICloudPlayer player, String text) {
        Linkage$ linked = Linkage$.cells.get(153);
        if (linked == null) {
            try {
                linked = Linkage$.keep(153, Linkage$.site(handle$0(), MethodHandles.lookup(), "27", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(153, null, error);
            }
        }
        try {
            return (ICommunicationPromise) ((CallSite) linked.get()).getTarget().invokeExact(player, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$153(StringBuilder builder) {
        Linkage$ linked = Linkage$.cells.get(154);
        if (linked == null) {
            try {
                linked = Linkage$.keep(154, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(154, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$154(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(155);
        if (linked == null) {
            try {
                linked = Linkage$.keep(155, Linkage$.site(handle$0(), MethodHandles.lookup(), "20", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(155, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$155(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(156);
        if (linked == null) {
            try {
                linked = Linkage$.keep(156, Linkage$.site(handle$0(), MethodHandles.lookup(), "20", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(156, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$156(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(157);
        if (linked == null) {
            try {
                linked = Linkage$.keep(157, Linkage$.site(handle$0(), MethodHandles.lookup(), "20", type$25()), null);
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
                linked = Linkage$.keep(158, Linkage$.site(handle$0(), MethodHandles.lookup(), "20", type$25()), null);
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

    private static String site$158(APIPlayer player) {
        Linkage$ linked = Linkage$.cells.get(159);
        if (linked == null) {
            try {
                linked = Linkage$.keep(159, Linkage$.site(handle$0(), MethodHandles.lookup(), "28", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(159, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static APIPlayer site$159(FriendAddAction action) {
        Linkage$ linked = Linkage$.cells.get(160);
        if (linked == null) {
            try {
                linked = Linkage$.keep(160, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(160, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$160(APIPlayer player) {
        Linkage$ linked = Linkage$.cells.get(161);
        if (linked == null) {
            try {
                linked = Linkage$.keep(161, Linkage$.site(handle$0(), MethodHandles.lookup(), "1", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(161, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static APIPlayer site$161(FriendAddAction action) {
        Linkage$ linked = Linkage$.cells.get(162);
        if (linked == null) {
            try {
                linked = Linkage$.keep(162, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(162, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static ICommunicationPromise site$162(ICloudPlayer player, CloudText text) {
        Linkage$ linked = Linkage$.cells.get(163);
        if (linked == null) {
            try {
                linked = Linkage$.keep(163, Linkage$.site(handle$0(), MethodHandles.lookup(), "29", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(163, null, error);
            }
        }
        try {
            return (ICommunicationPromise) ((CallSite) linked.get()).getTarget().invokeExact(player, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$29() {
        Class<?>[] parameters = {ICloudPlayer.class, CloudText.class};
        return MethodType.methodType(ICommunicationPromise.class, parameters);
    }

    private static ICommunicationPromise site$163(ICloudPlayer player, String text) {
        Linkage$ linked = Linkage$.cells.get(164);
        if (linked == null) {
            try {
                linked = Linkage$.keep(164, Linkage$.site(handle$0(), MethodHandles.lookup(), "27", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(164, null, error);
            }
        }
        try {
            return (ICommunicationPromise) ((CallSite) linked.get()).getTarget().invokeExact(player, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$164(APIPlayer player) {
        Linkage$ linked = Linkage$.cells.get(165);
        if (linked == null) {
            try {
                linked = Linkage$.keep(165, Linkage$.site(handle$0(), MethodHandles.lookup(), "26", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(165, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static APIPlayer site$165(FriendAddAction action) {
        Linkage$ linked = Linkage$.cells.get(166);
        if (linked == null) {
            try {
                linked = Linkage$.keep(166, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(166, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$166(FriendAddAction action, APIPlayer player) {
        Linkage$ linked = Linkage$.cells.get(167);
        if (linked == null) {
            try {
                linked = Linkage$.keep(167, Linkage$.site(handle$0(), MethodHandles.lookup(), "25", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(167, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action, player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$30() {
        Class<?>[] parameters = {FriendAddAction.class, APIPlayer.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static APIPlayer site$167(FriendAddAction action) {
        Linkage$ linked = Linkage$.cells.get(168);
        if (linked == null) {
            try {
                linked = Linkage$.keep(168, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(168, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$168(FriendAddAction action, APIPlayer player) {
        Linkage$ linked = Linkage$.cells.get(169);
        if (linked == null) {
            try {
                linked = Linkage$.keep(169, Linkage$.site(handle$0(), MethodHandles.lookup(), "25", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(169, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action, player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static APIPlayer site$169(FriendAddAction action) {
        Linkage$ linked = Linkage$.cells.get(170);
        if (linked == null) {
            try {
                linked = Linkage$.keep(170, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(170, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    // Holds either a linked call site or the error its linking raised; the first stored result per cell wins.
    private static final class Linkage$ {
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(171);
        final Object value;
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage$ keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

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

        // Rethrows any throwable unchecked.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
