package net.galrevik.modules.verification.discord.actions;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.requests.restaction.AuditableRestAction;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Every private static site$ method below follows one pattern: link a call site lazily into its
 * own Linkage$ slot, then invoke its target. Each wrapper owns exactly one slot, and no two
 * wrappers share one.
 */
public class VerificationAcceptRequestAction implements IModuleAction {

    /**
     * Links on first use into slot 134 and returns the String the call site produces from the
     * builder. Any failure, at link time or at call time, reaches the caller unwrapped.
     */
    private static String site$133(StringBuilder builder) {
        // A plain read without a lock is enough, because a slot changes only once, from null to
        // its final entry. Null means no thread has finished linking this slot yet.
        Linkage$ linked = Linkage$.cells.get(134);
        if (linked == null) {
            try {
                // Two threads can both reach this line and both run the bootstrap. Only the first
                // result is stored, and both threads go on with that stored entry.
                linked = Linkage$.keep(134, Linkage$.site(handle$0(), MethodHandles.lookup(), "11", type$6()), null);
            } catch (LinkageError error) {
                // A linkage failure is stored like a success, so later calls throw the same
                // LinkageError again and never run the bootstrap a second time.
                linked = Linkage$.keep(134, null, error);
            }
        }
        try {
            // invokeExact does no conversion. The argument types and the return cast here must
            // equal the type this slot was linked with, or the call throws
            // WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            // Whatever the target throws, checked exceptions included, leaves this method
            // unchanged; pass only returns a value so that this line can be written as a throw.
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$134(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(135);
        if (linked == null) {
            try {
                linked = Linkage$.keep(135, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(135, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$135(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(136);
        if (linked == null) {
            try {
                linked = Linkage$.keep(136, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(136, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$136() {
        Linkage$ linked = Linkage$.cells.get(137);
        if (linked == null) {
            try {
                linked = Linkage$.keep(137, Linkage$.site(handle$0(), MethodHandles.lookup(), "10", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(137, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$137(StringBuilder builder) {
        Linkage$ linked = Linkage$.cells.get(138);
        if (linked == null) {
            try {
                linked = Linkage$.keep(138, Linkage$.site(handle$0(), MethodHandles.lookup(), "11", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(138, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$138(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(139);
        if (linked == null) {
            try {
                linked = Linkage$.keep(139, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(139, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$139(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(140);
        if (linked == null) {
            try {
                linked = Linkage$.keep(140, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(140, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$140(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(141);
        if (linked == null) {
            try {
                linked = Linkage$.keep(141, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(141, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Has the same shape as site$160 and shares type$37 with it, but is linked under a different
     * name and in its own slot.
     */
    private static String site$141(APIPlayer player) {
        Linkage$ linked = Linkage$.cells.get(142);
        if (linked == null) {
            try {
                linked = Linkage$.keep(142, Linkage$.site(handle$0(), MethodHandles.lookup(), "32", type$37()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(142, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Gives (APIPlayer)String. It must stay in step with site$141 and site$160, whose invokeExact
     * calls pass one APIPlayer and cast the result to String.
     */
    private static MethodType type$37() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static int site$142(CloudBasedCore core, Runnable task, long delay) {
        Linkage$ linked = Linkage$.cells.get(143);
        if (linked == null) {
            try {
                linked = Linkage$.keep(143, Linkage$.site(handle$0(), MethodHandles.lookup(), "45", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(143, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(core, task, delay);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * site$150 uses the same name and type, but each wrapper links its own slot, so the bootstrap
     * runs once for slot 144 and once more for slot 151.
     */
    private static CloudBasedCore site$143() {
        Linkage$ linked = Linkage$.cells.get(144);
        if (linked == null) {
            try {
                linked = Linkage$.keep(144, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(144, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$144(AuditableRestAction action) {
        Linkage$ linked = Linkage$.cells.get(145);
        if (linked == null) {
            try {
                linked = Linkage$.keep(145, Linkage$.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(145, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static AuditableRestAction site$145(Message message) {
        Linkage$ linked = Linkage$.cells.get(146);
        if (linked == null) {
            try {
                linked = Linkage$.keep(146, Linkage$.site(handle$0(), MethodHandles.lookup(), "5", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(146, null, error);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$146(AuditableRestAction action) {
        Linkage$ linked = Linkage$.cells.get(147);
        if (linked == null) {
            try {
                linked = Linkage$.keep(147, Linkage$.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(147, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static AuditableRestAction site$147(Message message) {
        Linkage$ linked = Linkage$.cells.get(148);
        if (linked == null) {
            try {
                linked = Linkage$.keep(148, Linkage$.site(handle$0(), MethodHandles.lookup(), "5", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(148, null, error);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Message site$148(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(149);
        if (linked == null) {
            try {
                linked = Linkage$.keep(149, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(149, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$149(CloudBasedCore core, Runnable task) {
        Linkage$ linked = Linkage$.cells.get(150);
        if (linked == null) {
            try {
                linked = Linkage$.keep(150, Linkage$.site(handle$0(), MethodHandles.lookup(), "33", type$38()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(150, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, task);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Gives (CloudBasedCore, Runnable)void, the exact shape site$149 passes to invokeExact with no
     * result.
     */
    private static MethodType type$38() {
        Class<?>[] parameters = {CloudBasedCore.class, Runnable.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static CloudBasedCore site$150() {
        Linkage$ linked = Linkage$.cells.get(151);
        if (linked == null) {
            try {
                linked = Linkage$.keep(151, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(151, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$151(VerificationUpdateAction updateAction) {
        Linkage$ linked = Linkage$.cells.get(152);
        if (linked == null) {
            try {
                linked = Linkage$.keep(152, Linkage$.site(handle$0(), MethodHandles.lookup(), "44", type$39()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(152, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(updateAction);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Gives (VerificationUpdateAction)void, which is the shape site$151 calls.
     */
    private static MethodType type$39() {
        Class<?>[] parameters = {VerificationUpdateAction.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static UUID site$152(APIPlayer player) {
        Linkage$ linked = Linkage$.cells.get(153);
        if (linked == null) {
            try {
                linked = Linkage$.keep(153, Linkage$.site(handle$0(), MethodHandles.lookup(), "43", type$40()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(153, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Gives (APIPlayer)UUID. The (UUID) cast in site$152 has to match this return type exactly.
     */
    private static MethodType type$40() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    private static User site$153(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(154);
        if (linked == null) {
            try {
                linked = Linkage$.keep(154, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(154, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$154(APIPlayer player, String value) {
        Linkage$ linked = Linkage$.cells.get(155);
        if (linked == null) {
            try {
                linked = Linkage$.keep(155, Linkage$.site(handle$0(), MethodHandles.lookup(), "36", type$41()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(155, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Gives (APIPlayer, String)void, which is the shape site$154 calls.
     */
    private static MethodType type$41() {
        Class<?>[] parameters = {APIPlayer.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static String site$155(StringBuilder builder) {
        Linkage$ linked = Linkage$.cells.get(156);
        if (linked == null) {
            try {
                linked = Linkage$.keep(156, Linkage$.site(handle$0(), MethodHandles.lookup(), "11", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(156, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$156(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(157);
        if (linked == null) {
            try {
                linked = Linkage$.keep(157, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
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
                linked = Linkage$.keep(158, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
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
                linked = Linkage$.keep(159, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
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

    private static StringBuilder site$159(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(160);
        if (linked == null) {
            try {
                linked = Linkage$.keep(160, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(160, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$160(APIPlayer player) {
        Linkage$ linked = Linkage$.cells.get(161);
        if (linked == null) {
            try {
                linked = Linkage$.keep(161, Linkage$.site(handle$0(), MethodHandles.lookup(), "34", type$37()), null);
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

    private static String site$161(User user) {
        Linkage$ linked = Linkage$.cells.get(162);
        if (linked == null) {
            try {
                linked = Linkage$.keep(162, Linkage$.site(handle$0(), MethodHandles.lookup(), "35", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(162, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static User site$162(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(163);
        if (linked == null) {
            try {
                linked = Linkage$.keep(163, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(163, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 164 is the last index of the 165 cells. Any new wrapper needs the array made larger
     * first, or cells.get throws IndexOutOfBoundsException.
     */
    private static User site$163(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(164);
        if (linked == null) {
            try {
                linked = Linkage$.keep(164, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(164, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    // Caches each bootstrapped call site (or its linkage failure) once per slot.
    private static final class Linkage$ {
        /**
         * Index i holds the entry for one call site. Slots run from 0 to 164, and each one is
         * written at most once.
         */
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(165);
        final Object value;
        final LinkageError error;

        /**
         * Exactly one of the two fields is meaningful: value when linking worked, error when it
         * failed.
         */
        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage$ keep(int cell, Object value, LinkageError error) {
            // The entry is stored only if the slot is still empty, so the first thread to finish
            // wins. A success that arrives after a stored failure, or a failure after a stored
            // success, is dropped.
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            // Reads the slot again rather than returning the new object, so every caller sees the
            // single stored entry even if it lost the race.
            return cells.get(cell);
        }

        Object get() {
            // Throws the same LinkageError object on every call, so its stack trace points to
            // where linking first failed.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments holds the lookup, the name and the expected MethodType, in that order,
         * followed by any extra bootstrap arguments. Index 2 must therefore be the MethodType.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // Runs the bootstrap handle with the given arguments. If it returns anything other
                // than a CallSite, the check that follows throws.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Requires the target type to equal the expected type exactly, because later
                // invokeExact calls rely on it. For example, a target of (StringBuilder)Object is
                // rejected when (StringBuilder)String was expected.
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

        /**
         * Runs a constant bootstrap and converts its result to the class given at arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // A constant bootstrap must take at least a Lookup and a name, with the Lookup
                // first. Any other shape is rejected before the bootstrap is invoked.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity(type).invoke applies asType to the bootstrap result. A value that
                // cannot be cast or unboxed to arguments[2] fails here and ends up wrapped in
                // BootstrapMethodError.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError that is already the cause is returned as it is, without any new
            // wrapper.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the fallback for any ReflectiveOperationException
            // that none of the three checks below matches.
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
            // The chained cause is the underlying cause when there is one, otherwise the
            // reflective exception itself. The cause is never left empty.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The unchecked cast to T is erased, so any throwable, including a checked one, leaves
            // here as it is. This method never returns normally.
            throw (T) thrown;
        }
    }
}
