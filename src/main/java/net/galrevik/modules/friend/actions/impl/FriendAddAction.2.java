package net.galrevik.modules.friend.actions.impl;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.UUID;

import net.galrevik.modules.friend.actions.FriendAction;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.serverapi.language.LanguageBuilder;
import net.galrevik.serverapi.language.LanguageKey;
import net.galrevik.serverapi.language.LanguagePerformer;
import net.galrevik.serverapi.language.impl.LanguageChatMessage;
import net.galrevik.serverapi.language.placeholder.PlaceholderCollection;
import net.galrevik.serverapi.language.placeholder.PlaceholderProvider;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class FriendAddAction extends FriendAction {

    // Call sites are linked lazily on first use and cached by index in Linkage$.cells.
    private static PlayerText site$74(PlayerText param) {
        Linkage$ cell = Linkage$.cells.get(75);
        if (cell == null) {
            try { cell = Linkage$.keep(75, Linkage$.site(handle$0(), MethodHandles.lookup(), "31", type$13()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(75, null, error); }
        }
        try { return (PlayerText)((CallSite) cell.get()).getTarget().invokeExact(param); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static APIPlayer site$75(FriendAddAction instance) {
        Linkage$ cell = Linkage$.cells.get(76);
        if (cell == null) {
            try { cell = Linkage$.keep(76, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(76, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static boolean site$76(List list, Object value) {
        Linkage$ cell = Linkage$.cells.get(77);
        if (cell == null) {
            try { cell = Linkage$.keep(77, Linkage$.site(handle$0(), MethodHandles.lookup(), "12", type$16()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(77, null, error); }
        }
        try { return (boolean)((CallSite) cell.get()).getTarget().invokeExact(list, value); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static List site$77(Friends friends) {
        Linkage$ cell = Linkage$.cells.get(78);
        if (cell == null) {
            try { cell = Linkage$.keep(78, Linkage$.site(handle$0(), MethodHandles.lookup(), "13", type$17()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(78, null, error); }
        }
        try { return (List)((CallSite) cell.get()).getTarget().invokeExact(friends); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static Friends site$78(APIPlayer player) {
        Linkage$ cell = Linkage$.cells.get(79);
        if (cell == null) {
            try { cell = Linkage$.keep(79, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$18()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(79, null, error); }
        }
        try { return (Friends)((CallSite) cell.get()).getTarget().invokeExact(player); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static APIPlayer site$79(FriendAddAction instance) {
        Linkage$ cell = Linkage$.cells.get(80);
        if (cell == null) {
            try { cell = Linkage$.keep(80, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(80, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static UUID site$80(APIPlayer player) {
        Linkage$ cell = Linkage$.cells.get(81);
        if (cell == null) {
            try { cell = Linkage$.keep(81, Linkage$.site(handle$0(), MethodHandles.lookup(), "11", type$19()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(81, null, error); }
        }
        try { return (UUID)((CallSite) cell.get()).getTarget().invokeExact(player); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static APIPlayer site$81(FriendAddAction instance) {
        Linkage$ cell = Linkage$.cells.get(82);
        if (cell == null) {
            try { cell = Linkage$.keep(82, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(82, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static APIPlayer site$82(FriendAddAction instance) {
        Linkage$ cell = Linkage$.cells.get(83);
        if (cell == null) {
            try { cell = Linkage$.keep(83, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(83, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static String site$83(APIPlayer player) {
        Linkage$ cell = Linkage$.cells.get(84);
        if (cell == null) {
            try { cell = Linkage$.keep(84, Linkage$.site(handle$0(), MethodHandles.lookup(), "5", type$2()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(84, null, error); }
        }
        try { return (String)((CallSite) cell.get()).getTarget().invokeExact(player); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static APIPlayer site$84(FriendAddAction instance) {
        Linkage$ cell = Linkage$.cells.get(85);
        if (cell == null) {
            try { cell = Linkage$.keep(85, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(85, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static APIPlayer site$85(FriendAddAction instance) {
        Linkage$ cell = Linkage$.cells.get(86);
        if (cell == null) {
            try { cell = Linkage$.keep(86, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(86, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static void site$86(FriendAcceptAction action) {
        Linkage$ cell = Linkage$.cells.get(87);
        if (cell == null) {
            try { cell = Linkage$.keep(87, Linkage$.site(handle$0(), MethodHandles.lookup(), "14", type$20()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(87, null, error); }
        }
        try { ((CallSite) cell.get()).getTarget().invokeExact(action); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static MethodType type$20() {
        Class[] parameters = new Class[]{FriendAcceptAction.class}; return MethodType.methodType(Void.TYPE, parameters);
    }

    private static boolean site$87(List list, Object value) {
        Linkage$ cell = Linkage$.cells.get(88);
        if (cell == null) {
            try { cell = Linkage$.keep(88, Linkage$.site(handle$0(), MethodHandles.lookup(), "12", type$16()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(88, null, error); }
        }
        try { return (boolean)((CallSite) cell.get()).getTarget().invokeExact(list, value); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static List site$88(Friends friends) {
        Linkage$ cell = Linkage$.cells.get(89);
        if (cell == null) {
            try { cell = Linkage$.keep(89, Linkage$.site(handle$0(), MethodHandles.lookup(), "15", type$17()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(89, null, error); }
        }
        try { return (List)((CallSite) cell.get()).getTarget().invokeExact(friends); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static Friends site$89(APIPlayer player) {
        Linkage$ cell = Linkage$.cells.get(90);
        if (cell == null) {
            try { cell = Linkage$.keep(90, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$18()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(90, null, error); }
        }
        try { return (Friends)((CallSite) cell.get()).getTarget().invokeExact(player); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static APIPlayer site$90(FriendAddAction instance) {
        Linkage$ cell = Linkage$.cells.get(91);
        if (cell == null) {
            try { cell = Linkage$.keep(91, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(91, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static UUID site$91(APIPlayer player) {
        Linkage$ cell = Linkage$.cells.get(92);
        if (cell == null) {
            try { cell = Linkage$.keep(92, Linkage$.site(handle$0(), MethodHandles.lookup(), "11", type$19()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(92, null, error); }
        }
        try { return (UUID)((CallSite) cell.get()).getTarget().invokeExact(player); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static APIPlayer site$92(FriendAddAction instance) {
        Linkage$ cell = Linkage$.cells.get(93);
        if (cell == null) {
            try { cell = Linkage$.keep(93, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(93, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static void site$93(APIPlayer player, LanguagePerformer builder) {
        Linkage$ cell = Linkage$.cells.get(94);
        if (cell == null) {
            try { cell = Linkage$.keep(94, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$5()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(94, null, error); }
        }
        try { ((CallSite) cell.get()).getTarget().invokeExact(player, builder); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static APIPlayer site$94(FriendAddAction instance) {
        Linkage$ cell = Linkage$.cells.get(95);
        if (cell == null) {
            try { cell = Linkage$.keep(95, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(95, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static LanguageKey site$95(LanguageBuilder builder) {
        Linkage$ cell = Linkage$.cells.get(96);
        if (cell == null) {
            try { cell = Linkage$.keep(96, Linkage$.site(handle$0(), MethodHandles.lookup(), "37", type$6()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(96, null, error); }
        }
        try { return (LanguageKey)((CallSite) cell.get()).getTarget().invokeExact(builder); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static LanguageBuilder site$96(PlaceholderProvider provider, APIPlayer player) {
        Linkage$ cell = Linkage$.cells.get(97);
        if (cell == null) {
            try { cell = Linkage$.keep(97, Linkage$.site(handle$0(), MethodHandles.lookup(), "36", type$7()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(97, null, error); }
        }
        try { return (LanguageBuilder)((CallSite) cell.get()).getTarget().invokeExact(provider, player); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static PlaceholderProvider site$97(PlaceholderProvider provider, PlaceholderCollection collection) {
        Linkage$ cell = Linkage$.cells.get(98);
        if (cell == null) {
            try { cell = Linkage$.keep(98, Linkage$.site(handle$0(), MethodHandles.lookup(), "35", type$8()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(98, null, error); }
        }
        try { return (PlaceholderProvider)((CallSite) cell.get()).getTarget().invokeExact(provider, collection); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static PlaceholderProvider site$98(LanguageChatMessage.Builder builder) {
        Linkage$ cell = Linkage$.cells.get(99);
        if (cell == null) {
            try { cell = Linkage$.keep(99, Linkage$.site(handle$0(), MethodHandles.lookup(), "34", type$9()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(99, null, error); }
        }
        try { return (PlaceholderProvider)((CallSite) cell.get()).getTarget().invokeExact(builder); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static LanguageChatMessage.Builder site$99(LanguageChatMessage.Builder builder, PlayerText text) {
        Linkage$ cell = Linkage$.cells.get(100);
        if (cell == null) {
            try { cell = Linkage$.keep(100, Linkage$.site(handle$0(), MethodHandles.lookup(), "33", type$10()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(100, null, error); }
        }
        try { return (LanguageChatMessage.Builder)((CallSite) cell.get()).getTarget().invokeExact(builder, text); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static LanguageChatMessage.Builder site$100(String key) {
        Linkage$ cell = Linkage$.cells.get(101);
        if (cell == null) {
            try { cell = Linkage$.keep(101, Linkage$.site(handle$0(), MethodHandles.lookup(), "30", type$11()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(101, null, error); }
        }
        try { return (LanguageChatMessage.Builder)((CallSite) cell.get()).getTarget().invokeExact(key); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static PlayerText site$101(PlayerText text, String value) {
        Linkage$ cell = Linkage$.cells.get(102);
        if (cell == null) {
            try { cell = Linkage$.keep(102, Linkage$.site(handle$0(), MethodHandles.lookup(), "32", type$12()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(102, null, error); }
        }
        try { return (PlayerText)((CallSite) cell.get()).getTarget().invokeExact(text, value); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static PlayerText site$102(PlayerText param) {
        Linkage$ cell = Linkage$.cells.get(103);
        if (cell == null) {
            try { cell = Linkage$.keep(103, Linkage$.site(handle$0(), MethodHandles.lookup(), "31", type$13()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(103, null, error); }
        }
        try { return (PlayerText)((CallSite) cell.get()).getTarget().invokeExact(param); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static APIPlayer site$103(FriendAddAction instance) {
        Linkage$ cell = Linkage$.cells.get(104);
        if (cell == null) {
            try { cell = Linkage$.keep(104, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(104, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static boolean site$104(List list, Object value) {
        Linkage$ cell = Linkage$.cells.get(105);
        if (cell == null) {
            try { cell = Linkage$.keep(105, Linkage$.site(handle$0(), MethodHandles.lookup(), "16", type$16()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(105, null, error); }
        }
        try { return (boolean)((CallSite) cell.get()).getTarget().invokeExact(list, value); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static List site$105(Friends friends) {
        Linkage$ cell = Linkage$.cells.get(106);
        if (cell == null) {
            try { cell = Linkage$.keep(106, Linkage$.site(handle$0(), MethodHandles.lookup(), "15", type$17()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(106, null, error); }
        }
        try { return (List)((CallSite) cell.get()).getTarget().invokeExact(friends); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static Friends site$106(APIPlayer player) {
        Linkage$ cell = Linkage$.cells.get(107);
        if (cell == null) {
            try { cell = Linkage$.keep(107, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$18()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(107, null, error); }
        }
        try { return (Friends)((CallSite) cell.get()).getTarget().invokeExact(player); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static APIPlayer site$107(FriendAddAction instance) {
        Linkage$ cell = Linkage$.cells.get(108);
        if (cell == null) {
            try { cell = Linkage$.keep(108, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(108, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static UUID site$108(APIPlayer player) {
        Linkage$ cell = Linkage$.cells.get(109);
        if (cell == null) {
            try { cell = Linkage$.keep(109, Linkage$.site(handle$0(), MethodHandles.lookup(), "11", type$19()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(109, null, error); }
        }
        try { return (UUID)((CallSite) cell.get()).getTarget().invokeExact(player); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static APIPlayer site$109(FriendAddAction instance) {
        Linkage$ cell = Linkage$.cells.get(110);
        if (cell == null) {
            try { cell = Linkage$.keep(110, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(110, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static boolean site$110(List list, Object value) {
        Linkage$ cell = Linkage$.cells.get(111);
        if (cell == null) {
            try { cell = Linkage$.keep(111, Linkage$.site(handle$0(), MethodHandles.lookup(), "16", type$16()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(111, null, error); }
        }
        try { return (boolean)((CallSite) cell.get()).getTarget().invokeExact(list, value); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }

    private static List site$111(Friends friends) {
        Linkage$ cell = Linkage$.cells.get(112);
        if (cell == null) {
            try { cell = Linkage$.keep(112, Linkage$.site(handle$0(), MethodHandles.lookup(), "13", type$17()), null); }
            catch (LinkageError error) { cell = Linkage$.keep(112, null, error); }
        }
        try { return (List)((CallSite) cell.get()).getTarget().invokeExact(friends); }
        catch (Throwable t) { throw Linkage$.pass(t); }
    }
}
