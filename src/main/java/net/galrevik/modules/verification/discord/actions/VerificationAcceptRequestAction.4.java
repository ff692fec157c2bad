package net.galrevik.modules.verification.discord.actions;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.function.Consumer;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.requests.restaction.AuditableRestAction;
import net.dv8tion.jda.api.requests.restaction.MessageAction;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.CloudBasedCore;

/**
 * Every member shown is a private static helper that links one call site on first use and then
 * invokes its target, so the call-site plumbing stays out of the action logic.
 */
public class VerificationAcceptRequestAction implements IModuleAction {

    // Each site$ method links its call site once through the bootstrap handle and caches it in a Linkage$ cell.
    private static User site$0(VerificationAcceptRequestAction action) {
        // Each helper owns exactly one cell index. A new helper needs an index no other helper
        // uses, because a shared index would hand one site's target to a caller expecting a
        // different type.
        Linkage$ linked = Linkage$.cells.get(0);
        // No lock is held between this check and keep, so two threads making a first call at the
        // same moment can each link the site.
        if (linked == null) {
            try {
                // The name string goes to the bootstrap unchanged, and the MethodType fixes the
                // exact shape the target must have. If either changes, the cast and arguments in
                // the invoke below must change with it.
                linked = Linkage$.keep(0, Linkage$.site(handle$0(), MethodHandles.lookup(), "38", type$1()), null);
            } catch (LinkageError error) {
                // A LinkageError is handed to keep with a null site rather than thrown here. Any
                // failure then surfaces through linked.get() in the try below.
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static argument types and the cast return type to match type$1
            // exactly, here (VerificationAcceptRequestAction)User. Widening the parameter or
            // dropping the cast throws WrongMethodTypeException.
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            // invokeExact declares Throwable. Routing it through Linkage$.pass and throwing the
            // result keeps the helpers free of a throws clause, and the explicit throw tells the
            // compiler the method cannot fall through.
            throw Linkage$.pass(thrown);
        }
    }

    // Resolves the bootstrap method shared by all call sites of this class.
    private static MethodHandle handle$0() {
        // Cell 1 is reserved for the bootstrap handle, which is why the site indices skip it:
        // site$0 uses 0 and site$1 uses 2.
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                // The bootstrap must be a static method of this class named lIIllIllIIlII with the
                // type$0 shape. A rename or a signature change makes every site fail to link.
                linked = Linkage$.keep(1,
                        MethodHandles.lookup()
                        .findStatic(VerificationAcceptRequestAction.class, "lIIllIllIIlII", type$0()), null);
            } catch (ReflectiveOperationException error) {
                // The reflective lookup failures are checked exceptions, so Linkage$.failure
                // converts them before they are kept. A LinkageError is kept as is.
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        // Every site helper calls this method before linking, so a failure stored here affects all
        // sites rather than one.
        return (MethodHandle) linked.get();
    }

    private static MethodType type$0() {
        // Lookup, String and MethodType returning CallSite is the standard invokedynamic bootstrap
        // shape. It is the same triple that Linkage$.site receives next to the handle.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type helpers build a fresh MethodType on every call. They are only reached while a cell
     * is still empty, so each one runs about once per site.
     */
    private static MethodType type$1() {
        Class<?>[] parameters = {VerificationAcceptRequestAction.class};
        return MethodType.methodType(User.class, parameters);
    }

    /**
     * The parameter is declared Object because type$2 takes Object. Passing a narrower static type
     * to invokeExact would not match, even though any object is accepted at run time.
     */
    private static int site$1(Object value) {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2, Linkage$.site(handle$0(), MethodHandles.lookup(), "41", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        try {
            // The (int) cast is what makes invokeExact's return type int. A cast to Integer would
            // ask for a different signature.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$2() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * site$2, site$8, site$9 and site$19 share the name and type but keep cells 3, 9, 10 and 20.
     * Each links independently, so one failing does not stop the others from being linked.
     */
    private static Message site$2(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3, Linkage$.site(handle$0(), MethodHandles.lookup(), "40", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$3() {
        Class<?>[] parameters = {VerificationAcceptRequestAction.class};
        return MethodType.methodType(Message.class, parameters);
    }

    private static int site$3(Object value) {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4, Linkage$.site(handle$0(), MethodHandles.lookup(), "41", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The first argument is typed as this class and the second as Object, matching type$4. The two
     * positions cannot be swapped without changing type$4.
     */
    private static boolean site$4(VerificationAcceptRequestAction action, Object other) {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage$.keep(5, Linkage$.site(handle$0(), MethodHandles.lookup(), "37", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(action, other);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$4() {
        Class<?>[] parameters = {VerificationAcceptRequestAction.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * site$0, site$5, site$6 and site$18 are the same shape of call, each cached in its own cell.
     */
    private static User site$5(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage$.keep(6, Linkage$.site(handle$0(), MethodHandles.lookup(), "38", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(6, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static User site$6(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage$.keep(7, Linkage$.site(handle$0(), MethodHandles.lookup(), "38", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(7, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Both operands are Object to match type$5. Callers holding typed values pass them through
     * that static type.
     */
    private static boolean site$7(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage$.keep(8, Linkage$.site(handle$0(), MethodHandles.lookup(), "39", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(8, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$5() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static Message site$8(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage$.keep(9, Linkage$.site(handle$0(), MethodHandles.lookup(), "40", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(9, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Message site$9(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage$.keep(10, Linkage$.site(handle$0(), MethodHandles.lookup(), "40", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(10, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static boolean site$10(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage$.keep(11, Linkage$.site(handle$0(), MethodHandles.lookup(), "39", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(11, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The name differs from site$2's while the type is the same, so the two bind to separate
     * targets despite returning Message from the same receiver.
     */
    private static Message site$11(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage$.keep(12, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(12, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * site$12 to site$17 share the StringBuilder in and StringBuilder or String out shape, so
     * calls can be chained on one builder. The builder instance is passed along, and nothing here
     * copies it.
     */
    private static String site$12(StringBuilder builder) {
        Linkage$ linked = Linkage$.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage$.keep(13, Linkage$.site(handle$0(), MethodHandles.lookup(), "11", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$6() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static StringBuilder site$13(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage$.keep(14, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$7() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * The value is typed as Object (type$8), unlike site$13, whose text parameter is String
     * (type$7). Choosing the wrong helper for a value changes which linked target runs.
     */
    private static StringBuilder site$14(StringBuilder builder, Object value) {
        Linkage$ linked = Linkage$.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage$.keep(15, Linkage$.site(handle$0(), MethodHandles.lookup(), "42", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$8() {
        Class<?>[] parameters = {StringBuilder.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder site$15(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage$.keep(16, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$16(StringBuilder builder, Object value) {
        Linkage$ linked = Linkage$.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage$.keep(17, Linkage$.site(handle$0(), MethodHandles.lookup(), "42", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$17(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage$.keep(18, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(18, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static User site$18(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage$.keep(19, Linkage$.site(handle$0(), MethodHandles.lookup(), "38", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(19, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Message site$19(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage$.keep(20, Linkage$.site(handle$0(), MethodHandles.lookup(), "40", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(20, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The Message to String result here can feed site$22, whose type$10 takes a String and returns
     * int.
     */
    private static String site$20(Message message) {
        Linkage$ linked = Linkage$.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage$.keep(21, Linkage$.site(handle$0(), MethodHandles.lookup(), "1", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$9() {
        Class<?>[] parameters = {Message.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static Message site$21(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage$.keep(22, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(22, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static int site$22(String text) {
        Linkage$ linked = Linkage$.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage$.keep(23, Linkage$.site(handle$0(), MethodHandles.lookup(), "2", type$10()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(23, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$10() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * The receiver is typed exactly as CloudBasedCore, so a subclass reference must be held in a
     * CloudBasedCore variable before the call.
     */
    private static boolean site$23(CloudBasedCore core) {
        Linkage$ linked = Linkage$.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage$.keep(24, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(24, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$11() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * This site takes no arguments (type$12 is empty), so its invokeExact is called with an empty
     * argument list.
     */
    private static CloudBasedCore site$24() {
        Linkage$ linked = Linkage$.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage$.keep(25, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(25, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$12() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * A void target is invoked as a plain statement. Adding a cast or an assignment would change
     * the expected return type and stop it matching type$13.
     */
    private static void site$25(AuditableRestAction restAction) {
        Linkage$ linked = Linkage$.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage$.keep(26, Linkage$.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(26, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(restAction);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$13() {
        Class<?>[] parameters = {AuditableRestAction.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static AuditableRestAction site$26(Message message) {
        Linkage$ linked = Linkage$.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage$.keep(27, Linkage$.site(handle$0(), MethodHandles.lookup(), "5", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(27, null, error);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$14() {
        Class<?>[] parameters = {Message.class};
        return MethodType.methodType(AuditableRestAction.class, parameters);
    }

    private static Message site$27(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage$.keep(28, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(28, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Consumer is raw here and in type$15. A parameterised or lambda-specific static type still
     * erases to Consumer, but the static argument type must be exactly Consumer.
     */
    private static void site$28(MessageAction messageAction, Consumer callback) {
        Linkage$ linked = Linkage$.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage$.keep(29, Linkage$.site(handle$0(), MethodHandles.lookup(), "14", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(messageAction, callback);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$15() {
        Class<?>[] parameters = {MessageAction.class, Consumer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * The trailing embeds arrive as an explicit array. invokeExact does not spread varargs, so
     * callers with no extra embeds must pass an empty MessageEmbed array.
     */
    private static MessageAction site$29(TextChannel channel, MessageEmbed embed, MessageEmbed[] otherEmbeds) {
        Linkage$ linked = Linkage$.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage$.keep(30, Linkage$.site(handle$0(), MethodHandles.lookup(), "13", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(30, null, error);
            }
        }
        try {
            // The three arguments must stay in the order of type$16: channel, first embed, then
            // the array.
            return (MessageAction) ((CallSite) linked.get()).getTarget().invokeExact(channel, embed, otherEmbeds);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$16() {
        Class<?>[] parameters = {TextChannel.class, MessageEmbed.class, MessageEmbed[].class};
        return MethodType.methodType(MessageAction.class, parameters);
    }
}
