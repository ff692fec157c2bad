package net.galrevik.modules.clan.model;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

public class Clan {

    private static boolean site$141(List list, Object element) {
        try {
            var callSite = Linkage$.cells.get(142);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(142, Linkage$.site(handle$0(), MethodHandles.lookup(), "42", type$49()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(142, null, linkageError);
                }
            }
            return (boolean) ((CallSite) callSite.get()).getTarget().invokeExact(list, element);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static APIPlayer site$142(CloudBasedCore cloudBasedCore, UUID uuid) {
        try {
            var callSite = Linkage$.cells.get(143);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(143, Linkage$.site(handle$0(), MethodHandles.lookup(), "49", type$18()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(143, null, linkageError);
                }
            }
            return (APIPlayer) ((CallSite) callSite.get()).getTarget().invokeExact(cloudBasedCore, uuid);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static CloudBasedCore site$143() {
        try {
            var callSite = Linkage$.cells.get(144);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(144, Linkage$.site(handle$0(), MethodHandles.lookup(), "48", type$19()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(144, null, linkageError);
                }
            }
            return (CloudBasedCore) ((CallSite) callSite.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static String site$144(DatabaseClan databaseClan) {
        try {
            var callSite = Linkage$.cells.get(145);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(145, Linkage$.site(handle$0(), MethodHandles.lookup(), "73", type$1()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(145, null, linkageError);
                }
            }
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(databaseClan);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static DatabaseClan site$145(Clan clan) {
        try {
            var callSite = Linkage$.cells.get(146);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(146, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(146, null, linkageError);
                }
            }
            return (DatabaseClan) ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static boolean site$146(Clan clan, UUID uuid, Permission permission) {
        try {
            var callSite = Linkage$.cells.get(147);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(147, Linkage$.site(handle$0(), MethodHandles.lookup(), "39", type$63()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(147, null, linkageError);
                }
            }
            return (boolean) ((CallSite) callSite.get()).getTarget().invokeExact(clan, uuid, permission);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$63() {
        Class<?>[] parameterTypes = new Class<?>[]{Clan.class, UUID.class, Permission.class};
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    private static UUID site$147(APIPlayer apiPlayer) {
        try {
            var callSite = Linkage$.cells.get(148);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(148, Linkage$.site(handle$0(), MethodHandles.lookup(), "33", type$26()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(148, null, linkageError);
                }
            }
            return (UUID) ((CallSite) callSite.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static Iterator site$148(Set set) {
        try {
            var callSite = Linkage$.cells.get(149);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(149, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$12()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(149, null, linkageError);
                }
            }
            return (Iterator) ((CallSite) callSite.get()).getTarget().invokeExact(set);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static Set site$149(Document document) {
        try {
            var callSite = Linkage$.cells.get(150);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(150, Linkage$.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(150, null, linkageError);
                }
            }
            return (Set) ((CallSite) callSite.get()).getTarget().invokeExact(document);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static Document site$150(DatabaseClan databaseClan) {
        try {
            var callSite = Linkage$.cells.get(151);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(151, Linkage$.site(handle$0(), MethodHandles.lookup(), "27", type$14()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(151, null, linkageError);
                }
            }
            return (Document) ((CallSite) callSite.get()).getTarget().invokeExact(databaseClan);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static DatabaseClan site$151(Clan clan) {
        try {
            var callSite = Linkage$.cells.get(152);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(152, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(152, null, linkageError);
                }
            }
            return (DatabaseClan) ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static boolean site$152(Iterator iterator) {
        try {
            var callSite = Linkage$.cells.get(153);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(153, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(153, null, linkageError);
                }
            }
            return (boolean) ((CallSite) callSite.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static Object site$153(Iterator iterator) {
        try {
            var callSite = Linkage$.cells.get(154);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(154, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$16()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(154, null, linkageError);
                }
            }
            return (Object) ((CallSite) callSite.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static boolean site$154(List list, Object element) {
        try {
            var callSite = Linkage$.cells.get(155);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(155, Linkage$.site(handle$0(), MethodHandles.lookup(), "42", type$49()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(155, null, linkageError);
                }
            }
            return (boolean) ((CallSite) callSite.get()).getTarget().invokeExact(list, element);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static UUID site$155(String name) {
        try {
            var callSite = Linkage$.cells.get(156);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(156, Linkage$.site(handle$0(), MethodHandles.lookup(), "41", type$17()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(156, null, linkageError);
                }
            }
            return (UUID) ((CallSite) callSite.get()).getTarget().invokeExact(name);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static HashMap site$156(Clan clan) {
        try {
            var callSite = Linkage$.cells.get(157);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(157, Linkage$.site(handle$0(), MethodHandles.lookup(), "2", type$32()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(157, null, linkageError);
                }
            }
            return (HashMap) ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static Rank site$157(Clan clan, UUID uuid) {
        try {
            var callSite = Linkage$.cells.get(158);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(158, Linkage$.site(handle$0(), MethodHandles.lookup(), "34", type$57()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(158, null, linkageError);
                }
            }
            return (Rank) ((CallSite) callSite.get()).getTarget().invokeExact(clan, uuid);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static UUID site$158(APIPlayer apiPlayer) {
        try {
            var callSite = Linkage$.cells.get(159);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(159, Linkage$.site(handle$0(), MethodHandles.lookup(), "33", type$26()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(159, null, linkageError);
                }
            }
            return (UUID) ((CallSite) callSite.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static UUID site$159(DatabaseClan databaseClan) {
        try {
            var callSite = Linkage$.cells.get(160);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(160, Linkage$.site(handle$0(), MethodHandles.lookup(), "24", type$64()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(160, null, linkageError);
                }
            }
            return (UUID) ((CallSite) callSite.get()).getTarget().invokeExact(databaseClan);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$64() {
        Class<?>[] parameterTypes = new Class<?>[]{DatabaseClan.class};
        return MethodType.methodType(UUID.class, parameterTypes);
    }

    private static DatabaseClan site$160(Clan clan) {
        try {
            var callSite = Linkage$.cells.get(161);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(161, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(161, null, linkageError);
                }
            }
            return (DatabaseClan) ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static void site$161(Clan clan, DatabaseClan databaseClan) {
        try {
            var callSite = Linkage$.cells.get(162);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(162, Linkage$.site(handle$0(), MethodHandles.lookup(), "1", type$27()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(162, null, linkageError);
                }
            }
            ((CallSite) callSite.get()).getTarget().invokeExact(clan, databaseClan);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static String site$162(DatabaseClan databaseClan) {
        try {
            var callSite = Linkage$.cells.get(163);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(163, Linkage$.site(handle$0(), MethodHandles.lookup(), "72", type$1()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(163, null, linkageError);
                }
            }
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(databaseClan);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static DatabaseClan site$163(Clan clan) {
        try {
            var callSite = Linkage$.cells.get(164);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(164, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(164, null, linkageError);
                }
            }
            return (DatabaseClan) ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static void site$164(Clan clan, HashMap hashMap) {
        try {
            var callSite = Linkage$.cells.get(165);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(165, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$28()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(165, null, linkageError);
                }
            }
            ((CallSite) callSite.get()).getTarget().invokeExact(clan, hashMap);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static int site$165(DatabaseClan databaseClan) {
        try {
            var callSite = Linkage$.cells.get(166);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(166, Linkage$.site(handle$0(), MethodHandles.lookup(), "68", type$6()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(166, null, linkageError);
                }
            }
            return (int) ((CallSite) callSite.get()).getTarget().invokeExact(databaseClan);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static DatabaseClan site$166(Clan clan) {
        try {
            var callSite = Linkage$.cells.get(167);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(167, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(167, null, linkageError);
                }
            }
            return (DatabaseClan) ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static void site$167(Clan clan, Rank rank) {
        try {
            var callSite = Linkage$.cells.get(168);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(168, Linkage$.site(handle$0(), MethodHandles.lookup(), "16", type$43()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(168, null, linkageError);
                }
            }
            ((CallSite) callSite.get()).getTarget().invokeExact(clan, rank);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static Rank site$168(Clan clan) {
        try {
            var callSite = Linkage$.cells.get(169);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(169, Linkage$.site(handle$0(), MethodHandles.lookup(), "23", type$34()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(169, null, linkageError);
                }
            }
            return (Rank) ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static void site$169(Clan clan) {
        try {
            var callSite = Linkage$.cells.get(170);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(170, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$62()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(170, null, linkageError);
                }
            }
            ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static Rank site$170(Clan clan) {
        try {
            var callSite = Linkage$.cells.get(171);
            if (callSite == null) {
                try {
                    callSite = Linkage$.keep(171, Linkage$.site(handle$0(), MethodHandles.lookup(), "23", type$34()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage$.keep(171, null, linkageError);
                }
            }
            return (Rank) ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    // Caches each lazily bootstrapped call site, or the linkage error it failed with, per slot.
    private static final class Linkage$ {
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(172);

        final Object value;

        final LinkageError error;

        Linkage$(Object object, LinkageError linkageError) {
            value = object;
            error = linkageError;
        }

        static Linkage$ keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage$(value, error));
            return cells.get(slot);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrapMethod, Object... parameters) {
            try {
                Object request = bootstrapMethod.invokeWithArguments(parameters);
                if (!(request instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) request).getTarget().type().equals(parameters[2])) {
                    throw new WrongMethodTypeException();
                }
                return request;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrapMethod, Object... parameters) {
            try {
                if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) parameters[2]).invoke(bootstrapMethod.invokeWithArguments(parameters));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError converted = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                converted = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                converted = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                converted = new NoSuchFieldError(exception.getMessage());
            }
            converted.initCause(exception.getCause() == null ? exception : exception.getCause());
            return converted;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
