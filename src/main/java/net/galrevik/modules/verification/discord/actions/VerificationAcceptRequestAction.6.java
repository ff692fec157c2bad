package net.galrevik.modules.verification.discord.actions;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.function.Consumer;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.requests.restaction.MessageAction;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.VerificationObject;

/**
 * Each private site method wraps one dynamically linked call. It looks up its own cell in
 * Linkage$.cells, links that cell on first use, and then invokes the target with invokeExact. The
 * cell index is always the method number plus one, so site$98 uses cell 99 and site$132 uses cell
 * 133. No two methods may share an index, because the second one would pick up a CallSite whose
 * type does not match its own invokeExact call.
 */
public class VerificationAcceptRequestAction implements IModuleAction {

    // Each site method links its call site on first use and caches it (or the linkage error) in Linkage$.cells.
    private static boolean site$98(CloudBasedCore core) {
        // A cell is null only until keep has stored either a site or an error. After that, every
        // call skips linking and goes straight to linked.get().
        Linkage$ linked = Linkage$.cells.get(99);
        if (linked == null) {
            try {
                // Only LinkageError is turned into a stored failure. Any other exception from
                // Linkage$.site leaves this method before keep runs, so the cell stays empty and
                // the next call tries to link again.
                linked = Linkage$.keep(99, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$11()), null);
            } catch (LinkageError error) {
                // The error is stored with a null site so that a failed link is remembered. A
                // later call finds the cell non-null and does not repeat the linking attempt.
                linked = Linkage$.keep(99, null, error);
            }
        }
        // invokeExact requires the return cast and the static argument types to match the site's
        // MethodType exactly: a boolean result and one CloudBasedCore argument. Changing the cast
        // to (Boolean) makes the call throw WrongMethodTypeException.
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This method takes no arguments. The cast to CloudBasedCore has to stay identical to the
     * return type of type$12.
     */
    private static CloudBasedCore site$99() {
        Linkage$ linked = Linkage$.cells.get(100);
        if (linked == null) {
            try {
                linked = Linkage$.keep(100, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(100, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * site$100, site$105, site$114 and site$119 all link the name "27" with type$32. Each one
     * still owns a separate cell, so each gets its own CallSite.
     */
    private static void site$100(VerificationObject object, String key, Object value) {
        Linkage$ linked = Linkage$.cells.get(101);
        if (linked == null) {
            try {
                linked = Linkage$.keep(101, Linkage$.site(handle$0(), MethodHandles.lookup(), "27", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(101, null, error);
            }
        }
        // invokeExact used as a plain statement has a void return type, which matches type$32.
        // Assigning its result to a variable here would change the call type and break the exact
        // match.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, key, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This builds the type (VerificationObject, String, Object) returning void. Because value is
     * declared as Object, callers pass primitives already boxed, and the static types at the
     * invokeExact call must stay exactly these three.
     */
    private static MethodType type$32() {
        Class<?>[] parameters = {VerificationObject.class, String.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * site$101, site$106, site$111, site$115, site$120 and site$125 all link "23" with type$29.
     * The argument order player, type must match that MethodType.
     */
    private static VerificationObject site$101(APIPlayer player, VerificationType type) {
        Linkage$ linked = Linkage$.cells.get(102);
        if (linked == null) {
            try {
                linked = Linkage$.keep(102, Linkage$.site(handle$0(), MethodHandles.lookup(), "23", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(102, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This is one of six no-argument sites linking "22" with type$30. They differ only by their
     * cell, from 103 to 127.
     */
    private static VerificationType site$102() {
        Linkage$ linked = Linkage$.cells.get(103);
        if (linked == null) {
            try {
                linked = Linkage$.keep(103, Linkage$.site(handle$0(), MethodHandles.lookup(), "22", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(103, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * site$103 and site$117 both link "26" with type$33. The single User argument is passed
     * exactly as declared.
     */
    private static String site$103(User user) {
        Linkage$ linked = Linkage$.cells.get(104);
        if (linked == null) {
            try {
                linked = Linkage$.keep(104, Linkage$.site(handle$0(), MethodHandles.lookup(), "26", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(104, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This builds the type (User) returning String, and the cast in site$103 and site$117 depends
     * on it.
     */
    private static MethodType type$33() {
        Class<?>[] parameters = {User.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * The action instance itself is the only argument here. site$118 and site$132 link the same
     * name "8" with type$1.
     */
    private static User site$104(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(105);
        if (linked == null) {
            try {
                linked = Linkage$.keep(105, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(105, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$105(VerificationObject object, String key, Object value) {
        Linkage$ linked = Linkage$.cells.get(106);
        if (linked == null) {
            try {
                linked = Linkage$.keep(106, Linkage$.site(handle$0(), MethodHandles.lookup(), "27", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(106, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, key, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static VerificationObject site$106(APIPlayer player, VerificationType type) {
        Linkage$ linked = Linkage$.cells.get(107);
        if (linked == null) {
            try {
                linked = Linkage$.keep(107, Linkage$.site(handle$0(), MethodHandles.lookup(), "23", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(107, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static VerificationType site$107() {
        Linkage$ linked = Linkage$.cells.get(108);
        if (linked == null) {
            try {
                linked = Linkage$.keep(108, Linkage$.site(handle$0(), MethodHandles.lookup(), "22", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(108, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This takes a primitive long and returns a boxed Long, matching type$34. Changing the cast to
     * (long) would no longer match the declared return type.
     */
    private static Long site$108(long value) {
        Linkage$ linked = Linkage$.cells.get(109);
        if (linked == null) {
            try {
                linked = Linkage$.keep(109, Linkage$.site(handle$0(), MethodHandles.lookup(), "29", type$34()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(109, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This builds (long) returning Long: the argument is primitive and the result is boxed.
     */
    private static MethodType type$34() {
        Class<?>[] parameters = {long.class};
        return MethodType.methodType(Long.class, parameters);
    }

    /**
     * The result is a primitive long with no arguments, and site$123 links the same name "28". Its
     * value is meant to feed into the long parameter of site$108 or site$122.
     */
    private static long site$109() {
        Linkage$ linked = Linkage$.cells.get(110);
        if (linked == null) {
            try {
                linked = Linkage$.keep(110, Linkage$.site(handle$0(), MethodHandles.lookup(), "28", type$35()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(110, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * An empty parameter array gives a type with no parameters that returns long.
     */
    private static MethodType type$35() {
        Class<?>[] parameters = {};
        return MethodType.methodType(long.class, parameters);
    }

    /**
     * site$110 and site$124 link "30" with type$36. There is no result, so nothing is cast.
     */
    private static void site$110(VerificationObject object) {
        Linkage$ linked = Linkage$.cells.get(111);
        if (linked == null) {
            try {
                linked = Linkage$.keep(111, Linkage$.site(handle$0(), MethodHandles.lookup(), "30", type$36()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(111, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This builds the type (VerificationObject) returning void.
     */
    private static MethodType type$36() {
        Class<?>[] parameters = {VerificationObject.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static VerificationObject site$111(APIPlayer player, VerificationType type) {
        Linkage$ linked = Linkage$.cells.get(112);
        if (linked == null) {
            try {
                linked = Linkage$.keep(112, Linkage$.site(handle$0(), MethodHandles.lookup(), "23", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(112, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static VerificationType site$112() {
        Linkage$ linked = Linkage$.cells.get(113);
        if (linked == null) {
            try {
                linked = Linkage$.keep(113, Linkage$.site(handle$0(), MethodHandles.lookup(), "22", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(113, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This site takes an APIPlayer and returns a primitive boolean, through name "31" and type$31.
     */
    private static boolean site$113(APIPlayer player) {
        Linkage$ linked = Linkage$.cells.get(114);
        if (linked == null) {
            try {
                linked = Linkage$.keep(114, Linkage$.site(handle$0(), MethodHandles.lookup(), "31", type$31()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(114, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$114(VerificationObject object, String key, Object value) {
        Linkage$ linked = Linkage$.cells.get(115);
        if (linked == null) {
            try {
                linked = Linkage$.keep(115, Linkage$.site(handle$0(), MethodHandles.lookup(), "27", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(115, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, key, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static VerificationObject site$115(APIPlayer player, VerificationType type) {
        Linkage$ linked = Linkage$.cells.get(116);
        if (linked == null) {
            try {
                linked = Linkage$.keep(116, Linkage$.site(handle$0(), MethodHandles.lookup(), "23", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(116, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static VerificationType site$116() {
        Linkage$ linked = Linkage$.cells.get(117);
        if (linked == null) {
            try {
                linked = Linkage$.keep(117, Linkage$.site(handle$0(), MethodHandles.lookup(), "22", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(117, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$117(User user) {
        Linkage$ linked = Linkage$.cells.get(118);
        if (linked == null) {
            try {
                linked = Linkage$.keep(118, Linkage$.site(handle$0(), MethodHandles.lookup(), "26", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(118, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static User site$118(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(119);
        if (linked == null) {
            try {
                linked = Linkage$.keep(119, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(119, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$119(VerificationObject object, String key, Object value) {
        Linkage$ linked = Linkage$.cells.get(120);
        if (linked == null) {
            try {
                linked = Linkage$.keep(120, Linkage$.site(handle$0(), MethodHandles.lookup(), "27", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(120, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, key, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static VerificationObject site$120(APIPlayer player, VerificationType type) {
        Linkage$ linked = Linkage$.cells.get(121);
        if (linked == null) {
            try {
                linked = Linkage$.keep(121, Linkage$.site(handle$0(), MethodHandles.lookup(), "23", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(121, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static VerificationType site$121() {
        Linkage$ linked = Linkage$.cells.get(122);
        if (linked == null) {
            try {
                linked = Linkage$.keep(122, Linkage$.site(handle$0(), MethodHandles.lookup(), "22", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(122, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Long site$122(long value) {
        Linkage$ linked = Linkage$.cells.get(123);
        if (linked == null) {
            try {
                linked = Linkage$.keep(123, Linkage$.site(handle$0(), MethodHandles.lookup(), "29", type$34()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(123, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static long site$123() {
        Linkage$ linked = Linkage$.cells.get(124);
        if (linked == null) {
            try {
                linked = Linkage$.keep(124, Linkage$.site(handle$0(), MethodHandles.lookup(), "28", type$35()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(124, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$124(VerificationObject object) {
        Linkage$ linked = Linkage$.cells.get(125);
        if (linked == null) {
            try {
                linked = Linkage$.keep(125, Linkage$.site(handle$0(), MethodHandles.lookup(), "30", type$36()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(125, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static VerificationObject site$125(APIPlayer player, VerificationType type) {
        Linkage$ linked = Linkage$.cells.get(126);
        if (linked == null) {
            try {
                linked = Linkage$.keep(126, Linkage$.site(handle$0(), MethodHandles.lookup(), "23", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(126, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static VerificationType site$126() {
        Linkage$ linked = Linkage$.cells.get(127);
        if (linked == null) {
            try {
                linked = Linkage$.keep(127, Linkage$.site(handle$0(), MethodHandles.lookup(), "22", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(127, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The callback parameter is the raw Consumer type. Generics erase to the same class, so a
     * parameterised Consumer would still match type$15, but changing the parameter to any other
     * interface would not.
     */
    private static void site$127(MessageAction messageAction, Consumer callback) {
        Linkage$ linked = Linkage$.cells.get(128);
        if (linked == null) {
            try {
                linked = Linkage$.keep(128, Linkage$.site(handle$0(), MethodHandles.lookup(), "14", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(128, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(messageAction, callback);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The extra embeds arrive as one MessageEmbed[] argument, not spread out, because invokeExact
     * is called with three arguments. The array itself must be passed along unchanged.
     */
    private static MessageAction site$128(TextChannel channel, MessageEmbed embed, MessageEmbed[] otherEmbeds) {
        Linkage$ linked = Linkage$.cells.get(129);
        if (linked == null) {
            try {
                linked = Linkage$.keep(129, Linkage$.site(handle$0(), MethodHandles.lookup(), "13", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(129, null, error);
            }
        }
        try {
            return (MessageAction) ((CallSite) linked.get()).getTarget().invokeExact(channel, embed, otherEmbeds);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This site turns a Message into a TextChannel through name "7" and type$17.
     */
    private static TextChannel site$129(Message message) {
        Linkage$ linked = Linkage$.cells.get(130);
        if (linked == null) {
            try {
                linked = Linkage$.keep(130, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(130, null, error);
            }
        }
        try {
            return (TextChannel) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The action instance is the argument, and a Message is returned through name "0" and type$3.
     */
    private static Message site$130(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(131);
        if (linked == null) {
            try {
                linked = Linkage$.keep(131, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(131, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This site takes a User and two Strings, in that order, and returns a MessageEmbed through
     * name "12" and type$18. Swapping first and second still type-checks, because both are String.
     */
    private static MessageEmbed site$131(User user, String first, String second) {
        Linkage$ linked = Linkage$.cells.get(132);
        if (linked == null) {
            try {
                linked = Linkage$.keep(132, Linkage$.site(handle$0(), MethodHandles.lookup(), "12", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(132, null, error);
            }
        }
        try {
            return (MessageEmbed) ((CallSite) linked.get()).getTarget().invokeExact(user, first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static User site$132(VerificationAcceptRequestAction action) {
        Linkage$ linked = Linkage$.cells.get(133);
        if (linked == null) {
            try {
                linked = Linkage$.keep(133, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(133, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
}
