package net.galrevik.gameapi.locations.utils;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;
import org.bukkit.Location;

public class LocationCollection extends DocumentCommon<Document> {

    public class DatabaseLocation extends DocumentCommon<Document> {

        private static String[] lIIlIllllIIlI;
        private static String[] lIIlIlllIlllI;
        private static int[] lIIllIIIIIIII;
        private static Class[] lIIlIlllIllll;

        // Reorders the string table and fills the table of owner classes used for dynamic calls.
        private static void llllllllIIIII() {
            lIIlIlllIlllI = new String[lIIllIIIIIIII[13]];
            lIIlIlllIlllI[lIIllIIIIIIII[7]] = lIIlIllllIIlI[lIIllIIIIIIII[14]];
            lIIlIlllIlllI[lIIllIIIIIIII[15]] = lIIlIllllIIlI[lIIllIIIIIIII[16]];
            lIIlIlllIlllI[lIIllIIIIIIII[11]] = lIIlIllllIIlI[lIIllIIIIIIII[17]];
            lIIlIlllIlllI[lIIllIIIIIIII[1]] = lIIlIllllIIlI[lIIllIIIIIIII[18]];
            lIIlIlllIlllI[lIIllIIIIIIII[0]] = lIIlIllllIIlI[lIIllIIIIIIII[19]];
            lIIlIlllIlllI[lIIllIIIIIIII[3]] = lIIlIllllIIlI[lIIllIIIIIIII[20]];
            lIIlIlllIlllI[lIIllIIIIIIII[21]] = lIIlIllllIIlI[lIIllIIIIIIII[22]];
            lIIlIlllIlllI[lIIllIIIIIIII[16]] = lIIlIllllIIlI[lIIllIIIIIIII[23]];
            lIIlIlllIlllI[lIIllIIIIIIII[24]] = lIIlIllllIIlI[lIIllIIIIIIII[25]];
            lIIlIlllIlllI[lIIllIIIIIIII[26]] = lIIlIllllIIlI[lIIllIIIIIIII[27]];
            lIIlIlllIlllI[lIIllIIIIIIII[10]] = lIIlIllllIIlI[lIIllIIIIIIII[21]];
            lIIlIlllIlllI[lIIllIIIIIIII[8]] = lIIlIllllIIlI[lIIllIIIIIIII[28]];
            lIIlIlllIlllI[lIIllIIIIIIII[5]] = lIIlIllllIIlI[lIIllIIIIIIII[29]];
            lIIlIlllIlllI[lIIllIIIIIIII[29]] = lIIlIllllIIlI[lIIllIIIIIIII[30]];
            lIIlIlllIlllI[lIIllIIIIIIII[20]] = lIIlIllllIIlI[lIIllIIIIIIII[26]];
            lIIlIlllIlllI[lIIllIIIIIIII[27]] = lIIlIllllIIlI[lIIllIIIIIIII[15]];
            lIIlIlllIlllI[lIIllIIIIIIII[22]] = lIIlIllllIIlI[lIIllIIIIIIII[24]];
            lIIlIlllIlllI[lIIllIIIIIIII[25]] = lIIlIllllIIlI[lIIllIIIIIIII[31]];
            lIIlIlllIlllI[lIIllIIIIIIII[12]] = lIIlIllllIIlI[lIIllIIIIIIII[13]];
            lIIlIlllIlllI[lIIllIIIIIIII[23]] = lIIlIllllIIlI[lIIllIIIIIIII[32]];
            lIIlIlllIlllI[lIIllIIIIIIII[9]] = lIIlIllllIIlI[lIIllIIIIIIII[33]];
            lIIlIlllIlllI[lIIllIIIIIIII[17]] = lIIlIllllIIlI[lIIllIIIIIIII[34]];
            lIIlIlllIlllI[lIIllIIIIIIII[31]] = lIIlIllllIIlI[lIIllIIIIIIII[35]];
            lIIlIlllIlllI[lIIllIIIIIIII[30]] = lIIlIllllIIlI[lIIllIIIIIIII[36]];
            lIIlIlllIlllI[lIIllIIIIIIII[4]] = lIIlIllllIIlI[lIIllIIIIIIII[37]];
            lIIlIlllIlllI[lIIllIIIIIIII[18]] = lIIlIllllIIlI[lIIllIIIIIIII[38]];
            lIIlIlllIlllI[lIIllIIIIIIII[14]] = lIIlIllllIIlI[lIIllIIIIIIII[39]];
            lIIlIlllIlllI[lIIllIIIIIIII[19]] = lIIlIllllIIlI[lIIllIIIIIIII[40]];
            lIIlIlllIlllI[lIIllIIIIIIII[28]] = lIIlIllllIIlI[lIIllIIIIIIII[41]];
            lIIlIlllIlllI[lIIllIIIIIIII[2]] = lIIlIllllIIlI[lIIllIIIIIIII[42]];
            lIIlIlllIlllI[lIIllIIIIIIII[6]] = lIIlIllllIIlI[lIIllIIIIIIII[43]];
            lIIlIlllIllll = new Class[lIIllIIIIIIII[4]];
            lIIlIlllIllll[lIIllIIIIIIII[0]] = LocationCollection.class;
            lIIlIlllIllll[lIIllIIIIIIII[2]] = String.class;
            lIIlIlllIllll[lIIllIIIIIIII[1]] = Location.class;
            lIIlIlllIllll[lIIllIIIIIIII[3]] = Double.class;
        }

        public void setCachedLocation(Location cachedLocation) {
            site$141(this, cachedLocation);
        }

        // Fills the table of integer constants.
        private static void llllllllllIll() {
            lIIllIIIIIIII = new int[45];
            lIIllIIIIIIII[0] = (1 ^ 0x55) & ~(0xdd ^ 0x89);
            lIIllIIIIIIII[1] = " ".length();
            lIIllIIIIIIII[2] = "  ".length();
            lIIllIIIIIIII[3] = "   ".length();
            lIIllIIIIIIII[4] = 0xb0 ^ 0xb4;
            lIIllIIIIIIII[5] = 0x33 ^ 0x36;
            lIIllIIIIIIII[6] = 52 + 12 - 2 + 69 ^ 118 + 103 - 156 + 68;
            lIIllIIIIIIII[7] = 0xc7 ^ 0xc0;
            lIIllIIIIIIII[8] = 0x66 ^ 5 ^ (0x1a ^ 0x71);
            lIIllIIIIIIII[9] = 0xad ^ 0xa4;
            lIIllIIIIIIII[10] = 0x6d ^ 0x67;
            lIIllIIIIIIII[11] = 0xae ^ 0xa5;
            lIIllIIIIIIII[12] = 0xd4 ^ 0xbf ^ (0x6e ^ 9);
            lIIllIIIIIIII[13] = 0x70 ^ 0x6f;
            lIIllIIIIIIII[14] = 0x1b ^ 0x30 ^ (0xe5 ^ 0xc3);
            lIIllIIIIIIII[15] = 0x7e ^ 0x62;
            lIIllIIIIIIII[16] = 0x96 ^ 0x98;
            lIIllIIIIIIII[17] = 0x76 ^ 0x79;
            lIIllIIIIIIII[18] = 0xa3 ^ 0xb3;
            lIIllIIIIIIII[19] = 0x3d ^ 0x2c;
            lIIllIIIIIIII[20] = 121 + 62 - 97 + 57 ^ 81 + 42 - 32 + 66;
            lIIllIIIIIIII[21] = 0xa8 ^ 0x95 ^ (0x1d ^ 0x37);
            lIIllIIIIIIII[22] = 82 + 128 - 163 + 144 ^ 94 + 29 - -39 + 10;
            lIIllIIIIIIII[23] = 81 + 155 - 190 + 136 ^ 48 + 125 - 141 + 130;
            lIIllIIIIIIII[24] = 0xd3 ^ 0xc3 ^ (0xc8 ^ 0xc5);
            lIIllIIIIIIII[25] = 0xa9 ^ 0xbc;
            lIIllIIIIIIII[26] = 0x93 ^ 0x88;
            lIIllIIIIIIII[27] = 2 ^ 0x14;
            lIIllIIIIIIII[28] = 0x3e ^ 0x1d ^ (0x5e ^ 0x65);
            lIIllIIIIIIII[29] = 0xba ^ 0xa3;
            lIIllIIIIIIII[30] = 94 + 8 - -17 + 102 ^ 41 + 140 - 65 + 83;
            lIIllIIIIIIII[31] = 0x42 ^ 0x5c;
            lIIllIIIIIIII[32] = 0xa5 ^ 0x85;
            lIIllIIIIIIII[33] = 0x8b ^ 0xaa;
            lIIllIIIIIIII[34] = 0x94 ^ 0xa0 ^ (0xb0 ^ 0xa6);
            lIIllIIIIIIII[35] = 0x5a ^ 0x7a ^ "   ".length();
            lIIllIIIIIIII[36] = 140 + 122 - 126 + 10 ^ 166 + 107 - 226 + 135;
            lIIllIIIIIIII[37] = 0x84 ^ 0xa1;
            lIIllIIIIIIII[38] = 0xac ^ 0x8a;
            lIIllIIIIIIII[39] = 0x7a ^ 0x28 ^ (0x14 ^ 0x61);
            lIIllIIIIIIII[40] = 0xc5 ^ 0xa6 ^ (0x7a ^ 0x31);
            lIIllIIIIIIII[41] = 0x5d ^ 0x74;
            lIIllIIIIIIII[42] = 9 ^ 0x23;
            lIIllIIIIIIII[43] = 0x2c ^ 7;
            lIIllIIIIIIII[44] = 0x88 ^ 0xa4 ^ (0x2c ^ 0xc) & ~(0x5b ^ 0x7b);
        }

        public Double getZ() {
            return site$142(this);
        }

        private void site$57(DatabaseLocation location, Double value) {
            Linkage$ linked = Linkage$.cells.get(58);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(58, Linkage$.site(handle$1(), MethodHandles.lookup(), "17", type$33()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(58, null, error);
                }
            }
            try {
                ((CallSite) linked.get()).getTarget().invokeExact(location, value);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

        // Resolves the bootstrap method that links the dynamic call sites of this class.
        private MethodHandle handle$1() {
            Linkage$ linked = Linkage$.cells.get(59);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(59,
                            MethodHandles.lookup().findStatic(DatabaseLocation.class, "lllllllIllllI", type$32()), null);
                } catch (ReflectiveOperationException error) {
                    linked = Linkage$.keep(59, null, Linkage$.failure(error));
                } catch (LinkageError error) {
                    linked = Linkage$.keep(59, null, error);
                }
            }
            return (MethodHandle) linked.get();
        }

        private MethodType type$32() {
            Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
            return MethodType.methodType(CallSite.class, parameters);
        }

        private MethodType type$33() {
            Class<?>[] parameters = {DatabaseLocation.class, Double.class};
            return MethodType.methodType(void.class, parameters);
        }

        private String site$58(DatabaseLocation location) {
            Linkage$ linked = Linkage$.cells.get(60);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(60, Linkage$.site(handle$1(), MethodHandles.lookup(), "1", type$34()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(60, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(location);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

        private MethodType type$34() {
            Class<?>[] parameters = {DatabaseLocation.class};
            return MethodType.methodType(String.class, parameters);
        }

        private void site$59(DatabaseLocation location, String value) {
            Linkage$ linked = Linkage$.cells.get(61);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(61, Linkage$.site(handle$1(), MethodHandles.lookup(), "26", type$35()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(61, null, error);
                }
            }
            try {
                ((CallSite) linked.get()).getTarget().invokeExact(location, value);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

        private MethodType type$35() {
            Class<?>[] parameters = {DatabaseLocation.class, String.class};
            return MethodType.methodType(void.class, parameters);
        }

        private String site$60(Document document, Object key) {
            Linkage$ linked = Linkage$.cells.get(62);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(62, Linkage$.site(handle$1(), MethodHandles.lookup(), "27", type$36()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(62, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

        private MethodType type$36() {
            Class<?>[] parameters = {Document.class, Object.class};
            return MethodType.methodType(String.class, parameters);
        }

        private void site$61(DatabaseLocation location, Double value) {
            Linkage$ linked = Linkage$.cells.get(63);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(63, Linkage$.site(handle$1(), MethodHandles.lookup(), "13", type$33()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(63, null, error);
                }
            }
            try {
                ((CallSite) linked.get()).getTarget().invokeExact(location, value);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

        private Double site$62(double value) {
            Linkage$ linked = Linkage$.cells.get(64);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(64, Linkage$.site(handle$1(), MethodHandles.lookup(), "12", type$37()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(64, null, error);
                }
            }
            try {
                return (Double) ((CallSite) linked.get()).getTarget().invokeExact(value);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

        private MethodType type$37() {
            Class<?>[] parameters = {double.class};
            return MethodType.methodType(Double.class, parameters);
        }

        private double site$63(String key, Document document) {
            Linkage$ linked = Linkage$.cells.get(65);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(65, Linkage$.site(handle$1(), MethodHandles.lookup(), "28", type$38()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(65, null, error);
                }
            }
            try {
                return (double) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

        private MethodType type$38() {
            Class<?>[] parameters = {String.class, Document.class};
            return MethodType.methodType(double.class, parameters);
        }

        private void site$64(DatabaseLocation location, Double value) {
            Linkage$ linked = Linkage$.cells.get(66);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(66, Linkage$.site(handle$1(), MethodHandles.lookup(), "15", type$33()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(66, null, error);
                }
            }
            try {
                ((CallSite) linked.get()).getTarget().invokeExact(location, value);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

        private Double site$65(double value) {
            Linkage$ linked = Linkage$.cells.get(67);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(67, Linkage$.site(handle$1(), MethodHandles.lookup(), "12", type$37()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(67, null, error);
                }
            }
            try {
                return (Double) ((CallSite) linked.get()).getTarget().invokeExact(value);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

        private double site$66(String key, Document document) {
            Linkage$ linked = Linkage$.cells.get(68);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(68, Linkage$.site(handle$1(), MethodHandles.lookup(), "28", type$38()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(68, null, error);
                }
            }
            try {
                return (double) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

        private void site$67(DatabaseLocation location, Double value) {
            Linkage$ linked = Linkage$.cells.get(69);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(69, Linkage$.site(handle$1(), MethodHandles.lookup(), "17", type$33()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(69, null, error);
                }
            }
            try {
                ((CallSite) linked.get()).getTarget().invokeExact(location, value);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

        private Double site$68(double value) {
            Linkage$ linked = Linkage$.cells.get(70);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(70, Linkage$.site(handle$1(), MethodHandles.lookup(), "12", type$37()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(70, null, error);
                }
            }
            try {
                return (Double) ((CallSite) linked.get()).getTarget().invokeExact(value);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

        private double site$69(String key, Document document) {
            Linkage$ linked = Linkage$.cells.get(71);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(71, Linkage$.site(handle$1(), MethodHandles.lookup(), "28", type$38()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(71, null, error);
                }
            }
            try {
                return (double) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

        private void site$70(DatabaseLocation location, Double value) {
            Linkage$ linked = Linkage$.cells.get(72);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(72, Linkage$.site(handle$1(), MethodHandles.lookup(), "21", type$33()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(72, null, error);
                }
            }
            try {
                ((CallSite) linked.get()).getTarget().invokeExact(location, value);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

        private Double site$71(double value) {
            Linkage$ linked = Linkage$.cells.get(73);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(73, Linkage$.site(handle$1(), MethodHandles.lookup(), "12", type$37()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(73, null, error);
                }
            }
            try {
                return (Double) ((CallSite) linked.get()).getTarget().invokeExact(value);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

        private double site$72(String key, Document document) {
            Linkage$ linked = Linkage$.cells.get(74);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(74, Linkage$.site(handle$1(), MethodHandles.lookup(), "28", type$38()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(74, null, error);
                }
            }
            try {
                return (double) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

        private void site$73(DatabaseLocation location, Double value) {
            Linkage$ linked = Linkage$.cells.get(75);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(75, Linkage$.site(handle$1(), MethodHandles.lookup(), "23", type$33()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(75, null, error);
                }
            }
            try {
                ((CallSite) linked.get()).getTarget().invokeExact(location, value);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

        private Double site$74(double value) {
            Linkage$ linked = Linkage$.cells.get(76);
            if (linked == null) {
                try {
                    linked = Linkage$.keep(76, Linkage$.site(handle$1(), MethodHandles.lookup(), "12", type$37()), null);
                } catch (LinkageError error) {
                    linked = Linkage$.keep(76, null, error);
                }
            }
            try {
                return (Double) ((CallSite) linked.get()).getTarget().invokeExact(value);
            } catch (Throwable thrown) {
                throw Linkage$.pass(thrown);
            }
        }

    }

}
