/*
 * Wraps one JDBC Connection made from a DatabaseConfig and offers connect, reconnect, close, query
 * and update around it; most failures are printed rather than thrown. Nearly every call to another
 * class goes through a private static wrapper. On first use the wrapper asks the local bootstrap
 * method for a CallSite, caches it in a numbered cell of Linkage.cells, and then calls its target
 * with invokeExact. The bootstrap picks what to link from bootstrapDescriptors. The static
 * initializer fills that table from the strings table after constants and strings are set up, so
 * those three steps must run in that order. Each call site passes its own cell index, so a link
 * made once is reused by later calls from the same place.
 */
package net.galrevik.database.mysql;

import java.io.PrintStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.DatabaseConfig;
import net.galrevik.serverapi.Core;

public class MySQLConnection {
   /**
    * Final and assigned once in the constructor from the config.
    */
   public final String host, database, user, password;
   /**
    * Public and mutable. isConnected and close check the Connection returned by connectionOf for
    * null before using it.
    */
   public Connection con;

   /**
    * Reads the four config values through fixed cells 3 to 6, all with the same configType, then
    * runs initialize on the new object. The fields are assigned before initialize runs, so
    * whatever it links to sees them set.
    */
   public MySQLConnection(DatabaseConfig config) {
      this.host = MySQLConnection.configHost(config);
      this.database = MySQLConnection.configDatabase(config);
      this.user = MySQLConnection.configUser(config);
      this.password = MySQLConnection.configPassword(config);
      MySQLConnection.initialize(this);
   }

   /**
    * Opens a Connection and stores it through setConnection, then prints a status message. A
    * SQLException is printed with its message and stack trace and is not rethrown, so callers must
    * check isConnected to learn whether it worked.
    */
   public void connect() {
      try {
         // The innermost append runs first. The StringBuilder gets strings[0], the stringOf(25)
         // value, strings[1], stringOf(26) and strings[2], and build(19) turns it into the first
         // argument. stringOf(27) and stringOf(28) supply the second and third arguments. Every
         // nested call has its own cell, from 17 to 45.
         MySQLConnection.setConnection(17, this, MySQLConnection.openConnection(18, MySQLConnection.build(19,
               MySQLConnection.append(20, MySQLConnection.append(21, MySQLConnection.append(22, MySQLConnection.append(23,
               MySQLConnection.append(24, new StringBuilder(), MySQLConnection.strings[0]), MySQLConnection.stringOf(25, this)),
               MySQLConnection.strings[1]), MySQLConnection.stringOf(26, this)), MySQLConnection.strings[2])),
               MySQLConnection.stringOf(27, this), MySQLConnection.stringOf(28, this)));

         // Reached only when openConnection and setConnection both return normally. The message
         // joins strings[3], the stringOf(35) value and strings[4], and goes to the PrintStream
         // from errorStream.
         MySQLConnection.printMessage(29, MySQLConnection.errorStream(30),
                 MySQLConnection.build(31, MySQLConnection.append(32, MySQLConnection.append(33,
                         MySQLConnection.append(34, new StringBuilder(), MySQLConnection.strings[3]), MySQLConnection.stringOf(35, this)),
                         MySQLConnection.strings[4])));

      } catch (SQLException e) {
         // The failure message joins strings[5], the stringOf(43) value, strings[6] and the
         // exception text from messageOf.
         MySQLConnection.printMessage(36, MySQLConnection.errorStream(37), MySQLConnection
                 .build(38, MySQLConnection.append(39, MySQLConnection.append(40, MySQLConnection.append(41,
                         MySQLConnection.append(42, new StringBuilder(), MySQLConnection.strings[5]), MySQLConnection.stringOf(43, this)),
                         MySQLConnection.strings[6]), MySQLConnection.messageOf(44, e))));
         // Java picks the SQLException overload of printStackTrace here because e is declared
         // SQLException. Its invokeExact type differs from the Exception-typed wrapper used in
         // closeStatement.
         MySQLConnection.printStackTrace(45, e);
      }
   }

   /**
    * Closes a statement the caller owns. Null is ignored, and any exception from close is printed
    * as a stack trace, never rethrown, so this can be called from cleanup code.
    */
   public void closeStatement(PreparedStatement st) {
      if (st != null) {
         try {
            // The close wrapper declares no checked exception, which is why the catch below is for
            // Exception and not SQLException.
            MySQLConnection.close(st);
         } catch (Exception e) {
            MySQLConnection.printStackTrace(53, e);
         }
      }
   }

   /**
    * Same pattern as closeStatement, for a ResultSet. With query's closeOnCompletion, closing the
    * result set here also lets its statement close.
    */
   public void closeResultSet(ResultSet rs) {
      if (rs != null) {
         try {
            MySQLConnection.close(rs);
         } catch (Exception e) {
            MySQLConnection.printStackTrace(70, e);
         }
      }
   }

   /**
    * Returns false when connectionOf gives null; otherwise it returns the negation of isClosed.
    * The two connectionOf calls use separate cells (54 and 56), and the second one runs only after
    * the null check. Example: a Connection that has been closed makes isClosed return true, so the
    * method returns false.
    */
   public boolean isConnected() {
      boolean isConnected;
      if (MySQLConnection.connectionOf(54, this) == null) {
         isConnected = false;
      } else {
         isConnected = !MySQLConnection.isClosed(MySQLConnection.connectionOf(56, this));
      }
      return isConnected;
   }

   /**
    * Closes the current Connection if connectionOf returns one; with none it does nothing. A
    * SQLException is printed with its message, without a stack trace. This method makes no
    * setConnection call, so isConnected afterwards relies on isClosed.
    */
   public void close() {
      try {
         if (MySQLConnection.connectionOf(57, this) != null) {
            // closeConnection declares SQLException, and Linkage.pass rethrows the target's
            // exception unchanged, so the catch below receives it.
            MySQLConnection.closeConnection(MySQLConnection.connectionOf(59, this));
         }
      } catch (SQLException e) {
         MySQLConnection.printMessage(60, MySQLConnection.errorStream(61),
                 MySQLConnection.build(62, MySQLConnection.append(63, MySQLConnection.append(64, MySQLConnection.append(65,
                         MySQLConnection.append(66, new StringBuilder(), MySQLConnection.strings[14]), MySQLConnection.stringOf(67, this)),
                         MySQLConnection.strings[15]), MySQLConnection.messageOf(68, e))));
      }
   }

   /**
    * Opens a new Connection only when the static isConnected helper (cell 71) reports false;
    * otherwise it does nothing. The body follows connect, with its own strings (7 to 13) and cells
    * (72 to 100).
    */
   public void reconnect() {
      // The argument list (this) matches the static isConnected(MySQLConnection) wrapper, not the
      // no-argument instance method.
      if (!MySQLConnection.isConnected(this)) {
         try {
            MySQLConnection.setConnection(72, this, MySQLConnection.openConnection(73, MySQLConnection.build(74,
                  MySQLConnection.append(75, MySQLConnection.append(76, MySQLConnection.append(77, MySQLConnection.append(78,
                  MySQLConnection.append(79, new StringBuilder(), MySQLConnection.strings[7]), MySQLConnection.stringOf(80, this)),
                  MySQLConnection.strings[8]), MySQLConnection.stringOf(81, this)), MySQLConnection.strings[9])),
                  MySQLConnection.stringOf(82, this), MySQLConnection.stringOf(83, this)));

            // Printed only after a new Connection has been opened and stored; the message joins
            // strings[10], the stringOf(90) value and strings[11].
            MySQLConnection.printMessage(84, MySQLConnection.errorStream(85),
                    MySQLConnection.build(86, MySQLConnection.append(87, MySQLConnection.append(88,
                            MySQLConnection.append(89, new StringBuilder(), MySQLConnection.strings[10]), MySQLConnection.stringOf(90, this)),
                            MySQLConnection.strings[11])));
         } catch (SQLException e) {
            // Joins strings[12], the stringOf(98) value, strings[13] and the SQLException text,
            // then prints the stack trace through the SQLException overload.
            MySQLConnection.printMessage(91, MySQLConnection.errorStream(92), MySQLConnection
                    .build(93, MySQLConnection.append(94, MySQLConnection.append(95, MySQLConnection.append(96,
                            MySQLConnection.append(97, new StringBuilder(), MySQLConnection.strings[12]), MySQLConnection.stringOf(98, this)),
                            MySQLConnection.strings[13]), MySQLConnection.messageOf(99, e))));

            MySQLConnection.printStackTrace(100, e);
         }
      }
   }

   /**
    * Hands the statement work to runOn with the Core from core(). Whether it runs now or later
    * depends on runOn's target, and the caller gets neither a result nor an exception. Inside, the
    * statement is prepared on the current connection, executed with the query text, and then
    * passed to releaseStatement.
    */
   public void update(String qry) {
      // Gives the lambda a named reference to this instance for the static helpers it calls.
      final MySQLConnection self = this;
      MySQLConnection.runOn(MySQLConnection.core(), () -> {
         PreparedStatement st = null;
         try {
            // st stays null if prepareStatement throws, so releaseStatement can receive null.
            st = MySQLConnection.prepareStatement(10, MySQLConnection.connectionOf(11, self), qry);
            // The int from executeUpdate is dropped. The wrapper still returns int so that its
            // invokeExact call matches the target type.
            MySQLConnection.executeUpdate(st, qry);
         } catch (Exception e) {
            // Any exception is caught here, including a SQLException passed through unchecked.
            // onError runs before the exception is printed.
            MySQLConnection.onError(13, self);
            MySQLConnection.println(14, MySQLConnection.errorStream(15), e);
         }
         // Placed after the catch, so it runs after success and after a caught exception. It is
         // not in a finally block, so an Error thrown inside the try skips it.
         MySQLConnection.releaseStatement(self, st);
      });
   }

   /**
    * Prepares and runs a query on the current connection and returns its ResultSet. After a
    * SQLException it calls onError, prints the exception and returns null. The caller owns the
    * ResultSet and should close it.
    */
   public ResultSet query(String query) {
      try {
         PreparedStatement st = MySQLConnection.prepareStatement(46, MySQLConnection.connectionOf(47, this), query);
         // Only the ResultSet leaves this method, so closing it is the only way for the caller to
         // get this statement closed. JDBC then closes the statement once its result sets are
         // closed.
         st.closeOnCompletion();
         // executeQuery declares SQLException, so a failure from its target reaches the catch
         // below.
         return MySQLConnection.executeQuery(st, query);
      } catch (SQLException e) {
         MySQLConnection.onError(49, this);
         MySQLConnection.println(50, MySQLConnection.errorStream(51), e);
         return null;
      }
   }

   /**
    * Returns whatever connectionOf yields, as is, with no isConnected check.
    */
   public Connection getConnection() {
      return MySQLConnection.connectionOf(101, this);
   }

   /**
    * Unlike query, the statement is not set to close on completion, and exceptions go to the
    * caller. The caller owns the statement and must close it, for example with closeStatement.
    */
   public PreparedStatement getPreparedStatement(String statement) throws SQLException {
      return MySQLConnection.prepareStatement(0, MySQLConnection.connectionOf(2, this), statement);
   }

   /**
    * Base64-decodes obj, reads the bytes as UTF-8 text and XORs each char with the key char at
    * keyIndex modulo the key length. keyIndex starts at constants[0] and grows by one per char.
    * Example: with a three-char key and a start of k, char i meets key char (k + i) % 3, so the
    * key repeats every three chars. XOR undoes itself, so the same key and start restore text that
    * was XORed the same way.
    */
   private static String decryptXor(String obj, String key) {
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = MySQLConnection.constants[0];

      for (char c : obj.toCharArray()) {
         // The modulo wraps keyIndex to the key length. As an int, keyIndex would only overflow
         // after more than two billion chars.
         sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
         keyIndex += 1;
      }
      return String.valueOf(sb);
   }

   /**
    * Hashes the key's UTF-8 bytes with MessageDigest and uses the digest as raw key bytes. It then
    * runs the Base64-decoded obj through the cipher in mode constants[2], which is 2, the value of
    * Cipher.DECRYPT_MODE. Any exception is printed and null is returned, so a failing entry leaves
    * null in the strings table.
    */
   private static String decryptWithDigest(String obj, String key) {
      try {
         var skcs = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         var des = Cipher.getInstance("");
         des.init(MySQLConnection.constants[2], skcs);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Works like decryptWithDigest, except the digest is cut to constants[8] bytes with
    * Arrays.copyOf and used as a DES key for a DES cipher. Arrays.copyOf truncates a longer digest
    * and pads a shorter one with zeros.
    */
   private static String decryptDes(String obj, String key) {
      try {
         var skcs = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), MySQLConnection.constants[8]),
               "DES");

         var des = Cipher.getInstance("DES");
         des.init(MySQLConnection.constants[2], skcs);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Filled once by initConstants in the static block. Every later index into strings,
    * bootstrapDescriptors and the split descriptor parts goes through this table. Its initializer
    * appears before the static block, so the array exists when the block runs.
    */
   private static final int[] constants = new int[51];
   /**
    * Filled by initStrings; an entry can be null when its decoding helper fails.
    */
   private static String[] strings;

   static {
      // The order matters. decryptXor and the cipher helpers read constants, and
      // initBootstrapTable reads both constants and strings, so reordering these calls would read
      // unfilled arrays.
      MySQLConnection.initConstants();
      MySQLConnection.initStrings();
      MySQLConnection.initBootstrapTable();
   }

   /**
    * Declared after the static block without an initializer, so the assignment made in
    * initBootstrapTable stays. An initializer added here would run after the static block and
    * replace that table.
    */
   private static String[] bootstrapDescriptors;
   /**
    * Field types for getters and setters. A descriptor picks one by index.
    */
   private static Class[] bootstrapClasses;

   /**
    * Each entry is a constant int expression. constants[1], [2] and [3] are the lengths of one,
    * two and three spaces, so 1, 2 and 3. The other values serve as indexes and sizes, so any
    * change must keep each one within the arrays it indexes.
    */
   private static void initConstants() {
      constants[0] = (0x9 ^ 0x70 ^ (0x44 ^ 0x67)) & (90 + 144 - 185 + 163 ^ 57 + 56 - 13 + 42 ^ -" ".length());
      constants[1] = " ".length();
      constants[2] = "  ".length();
      constants[3] = "   ".length();
      constants[4] = 0xB3 ^ 0xB7;
      constants[5] = 0x27 ^ 0x22;
      constants[6] = 0x82 ^ 0x84;
      constants[7] = 94 + 111 - 119 + 48 ^ 81 + 32 - 94 + 110;
      constants[8] = 104 + 1 - 28 + 55 ^ 27 + 96 - 49 + 66;
      constants[9] = 63 + 78 - 50 + 90 ^ 71 + 159 - 169 + 127;
      constants[10] = 0x54 ^ 0x3B ^ 0x4C ^ 0x29;
      constants[11] = 0x23 ^ 0x28;
      constants[12] = 0xA ^ 0x70 ^ 0x26 ^ 0x50;
      constants[13] = (0xA1 ^ 0x98) & ~(0x84 ^ 0xBD) ^ (0x5D ^ 0x50);
      constants[14] = 0x7B ^ 0x0 ^ 0x1 ^ 0x5 ^ 0x71;
      constants[15] = 0x35 ^ 0x3A;
      constants[16] = 0xB1 ^ 0xA1;
      constants[17] = 0xE4 ^ 0xC5;
      constants[18] = 0x7D ^ 0x6C;
      constants[19] = 108 + 104 - 107 + 35 ^ 123 + 48 - 145 + 132;
      constants[20] = 0x2B ^ 0x2D ^ 0x1C ^ 0x9;
      constants[21] = 0x96 ^ 0xB0 ^ 0x62 ^ 0x50;
      constants[22] = 52 + 125 - 127 + 140 ^ 88 + 169 - 239 + 153;
      constants[23] = 0x76 ^ 0x6F;
      constants[24] = 0x49 ^ 0x5F;
      constants[25] = 0x93 ^ 0x84;
      constants[26] = 56 + 95 - 102 + 101 ^ 23 + 125 - 75 + 65;
      constants[27] = 0xDD ^ 0xC5;
      constants[28] = 0x14 ^ 0x58 ^ 0x36 ^ 0x60;
      constants[29] = 170 + 52 - 172 + 135 ^ 20 + 124 - 88 + 106;
      constants[30] = 0x43 ^ 0x5F ^ " ".length();
      constants[31] = 0x73 ^ 0x6D;
      constants[32] = 10 + 45 - 40 + 158 ^ 17 + 19 - 7 + 149;
      constants[33] = 0xBA ^ 0x9A;
      constants[34] = 0x8 ^ 0x54 ^ 0x35 ^ 0x4B;
      constants[35] = 0x57 ^ 0x74;
      constants[36] = 0xB1 ^ 0x95;
      constants[37] = 0x55 ^ 0x3D ^ 0x39 ^ 0x74;
      constants[38] = 0x19 ^ 0x3F;
      constants[39] = 0x65 ^ 0x59 ^ 0x9A ^ 0x81;
      constants[40] = 0x14 ^ 0x3C;
      constants[41] = 0x78 ^ 0x51;
      constants[42] = 0x8F ^ 0xA5;
      constants[43] = 0x46 ^ 0x6D;
      constants[44] = 0x8A ^ 0xA6;
      constants[45] = 0x27 ^ 0x8 ^ "  ".length();
      constants[46] = 0x3F ^ 0x11;
      constants[47] = 0xF7 ^ 0x97 ^ 0x5E ^ 0x11;
      constants[48] = 0x39 ^ 0x6F ^ 0x4D ^ 0x2B;
      constants[49] = 0x7A ^ 0x7D ^ 0xA4 ^ 0x92;
      constants[50] = 0x67 ^ 0x55;
   }

   /**
    * Builds all 50 entries in order, each through one of the three decoding helpers. A helper
    * failure stores null instead of stopping class initialization.
    */
   private static void initStrings() {
      strings = new String[50];
      strings[0] = MySQLConnection.decryptXor("", "");
      strings[1] = MySQLConnection.decryptDes("",
            "");
      strings[2] = MySQLConnection.decryptWithDigest("",
            "");
      strings[3] = MySQLConnection.decryptDes("", "");
      strings[4] = MySQLConnection.decryptDes("", "");
      strings[5] = MySQLConnection.decryptWithDigest("",
            "");
      strings[6] = MySQLConnection.decryptDes("", "");
      strings[7] = MySQLConnection.decryptXor("", "");
      strings[8] = MySQLConnection.decryptXor("", "");
      strings[9] = MySQLConnection.decryptDes("",
            "");
      strings[10] = MySQLConnection.decryptDes("", "");
      strings[11] = MySQLConnection.decryptDes("", "");
      strings[12] = MySQLConnection.decryptXor("", "");
      strings[13] = MySQLConnection.decryptXor("", "");
      strings[14] = MySQLConnection.decryptWithDigest("",
            "");
      strings[15] = MySQLConnection.decryptDes("", "");
      strings[16] = MySQLConnection.decryptWithDigest("",
            "");
      strings[17] = MySQLConnection.decryptDes("", "");
      strings[18] = MySQLConnection.decryptWithDigest("",
            "");
      strings[19] = MySQLConnection.decryptXor("", "");
      strings[20] = MySQLConnection.decryptXor("", "");
      strings[21] = MySQLConnection.decryptXor("", "");
      strings[22] = MySQLConnection.decryptXor("", "");
      strings[23] = MySQLConnection.decryptDes("", "");
      strings[24] = MySQLConnection.decryptWithDigest("",
            "");
      strings[25] = MySQLConnection.decryptWithDigest("",
            "");
      strings[26] = MySQLConnection.decryptWithDigest("",
            "");
      strings[27] = MySQLConnection.decryptXor("", "");
      strings[28] = MySQLConnection.decryptWithDigest("",
            "");
      strings[29] = MySQLConnection.decryptXor("", "");
      strings[30] = MySQLConnection.decryptDes("", "");
      strings[31] = MySQLConnection.decryptDes("", "");
      strings[32] = MySQLConnection.decryptXor("", "");
      strings[33] = MySQLConnection.decryptWithDigest("",
            "");
      strings[34] = MySQLConnection.decryptDes("", "");
      strings[35] = MySQLConnection.decryptDes("", "");
      strings[36] = MySQLConnection.decryptDes("", "");
      strings[37] = MySQLConnection.decryptDes("", "");
      strings[38] = MySQLConnection.decryptDes("", "");
      strings[39] = MySQLConnection.decryptWithDigest("",
            "");
      strings[40] = MySQLConnection.decryptXor("", "");
      strings[41] = MySQLConnection.decryptXor("", "");
      strings[42] = MySQLConnection.decryptXor("", "");
      strings[43] = MySQLConnection.decryptDes("", "");
      strings[44] = MySQLConnection.decryptWithDigest("",
            "");
      strings[45] = MySQLConnection.decryptDes("", "");
      strings[46] = MySQLConnection.decryptXor("", "");
      strings[47] = MySQLConnection.decryptXor("", "");
      strings[48] = MySQLConnection.decryptWithDigest("",
            "");
      strings[49] = MySQLConnection.decryptXor("", "");
   }

   /**
    * Copies strings entries into bootstrapDescriptors at indexes taken from constants, so the
    * bootstrap finds a descriptor by the number parsed from the call-site name. The table holds
    * constants[17] entries.
    */
   private static void initBootstrapTable() {
      bootstrapDescriptors = new String[constants[17]];
      bootstrapDescriptors[constants[4]] = strings[constants[18]];
      bootstrapDescriptors[constants[18]] = strings[constants[19]];
      bootstrapDescriptors[constants[9]] = strings[constants[20]];
      bootstrapDescriptors[constants[21]] = strings[constants[21]];
      bootstrapDescriptors[constants[15]] = strings[constants[22]];
      bootstrapDescriptors[constants[23]] = strings[constants[24]];
      bootstrapDescriptors[constants[12]] = strings[constants[25]];
      bootstrapDescriptors[constants[26]] = strings[constants[27]];
      bootstrapDescriptors[constants[7]] = strings[constants[23]];
      bootstrapDescriptors[constants[6]] = strings[constants[28]];
      bootstrapDescriptors[constants[25]] = strings[constants[29]];
      bootstrapDescriptors[constants[19]] = strings[constants[26]];
      bootstrapDescriptors[constants[0]] = strings[constants[30]];
      bootstrapDescriptors[constants[30]] = strings[constants[31]];
      bootstrapDescriptors[constants[27]] = strings[constants[32]];
      bootstrapDescriptors[constants[5]] = strings[constants[33]];
      bootstrapDescriptors[constants[24]] = strings[constants[17]];
      bootstrapDescriptors[constants[31]] = strings[constants[34]];
      bootstrapDescriptors[constants[11]] = strings[constants[35]];
      bootstrapDescriptors[constants[3]] = strings[constants[36]];
      bootstrapDescriptors[constants[8]] = strings[constants[37]];
      bootstrapDescriptors[constants[33]] = strings[constants[38]];
      bootstrapDescriptors[constants[22]] = strings[constants[39]];
      bootstrapDescriptors[constants[13]] = strings[constants[40]];
      bootstrapDescriptors[constants[1]] = strings[constants[41]];
      bootstrapDescriptors[constants[10]] = strings[constants[42]];
      bootstrapDescriptors[constants[20]] = strings[constants[43]];
      bootstrapDescriptors[constants[32]] = strings[constants[44]];
      bootstrapDescriptors[constants[14]] = strings[constants[45]];
      bootstrapDescriptors[constants[16]] = strings[constants[46]];
      bootstrapDescriptors[constants[29]] = strings[constants[47]];
      bootstrapDescriptors[constants[2]] = strings[constants[48]];
      bootstrapDescriptors[constants[28]] = strings[constants[49]];
      // Three slots, since constants[3] is 3. They hold String, PrintStream and Connection, the
      // field types a getter or setter descriptor can name.
      bootstrapClasses = new Class[constants[3]];
      bootstrapClasses[constants[0]] = String.class;
      bootstrapClasses[constants[2]] = PrintStream.class;
      bootstrapClasses[constants[1]] = Connection.class;
   }

   // Resolves the call site whose descriptor entry is selected by the call-site name.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
         throws IllegalAccessException, NoSuchMethodException {
      // Parses the call-site name as an index into bootstrapDescriptors and splits that entry on
      // strings[constants[16]]. The owner class comes from part constants[0] and the member name
      // from part constants[1].
      try {
         String[] split = bootstrapDescriptors[Integer.parseInt(s)].split(strings[constants[16]]);
         Class<?> classIn = Class.forName(split[constants[0]]);
         String name = split[constants[1]];
         MethodHandle methodHandle = null;
         // The length of part 3 (constants[3] is 3) selects the kind of member. A length up to 2
         // means a method whose descriptor is part 2; otherwise part 2 is an index into
         // bootstrapClasses that gives a field type.
         int length = split[constants[3]].length();
         if (length <= constants[2]) {
            // The descriptor is resolved with this class's loader, so every type it names must be
            // visible to that loader.
            MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[2]],
                  MySQLConnection.class.getClassLoader());
            // A length of exactly 2 links an instance method through findVirtual, whose handle
            // takes the receiver as its first argument. Lengths 0 and 1 link a static method.
            if (length == constants[2]) {
               methodHandle = lookup.findVirtual(classIn, name, methodDesc);
            } else {
               methodHandle = lookup.findStatic(classIn, name, methodDesc);
            }
         } else {
            Class typeLookup = bootstrapClasses[Integer.parseInt(split[constants[2]])];
            // A length of 3 gives an instance getter, constants[4] a static getter and
            // constants[5] an instance setter. Any other length gives a static setter.
            if (length == constants[3]) {
               methodHandle = lookup.findGetter(classIn, name, typeLookup);
            } else if (length == constants[4]) {
               methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
            } else if (length == constants[5]) {
               methodHandle = lookup.findSetter(classIn, name, typeLookup);
            } else {
               methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
            }
         }

         // A ConstantCallSite never changes its target, so caching it once per cell in Linkage is
         // enough.
         return new ConstantCallSite(methodHandle);
      } catch (Exception ex) {
         // Any failure, such as a bad index or a missing class, is printed and null is returned.
         // Linkage.link then rejects the null as not a CallSite and throws a ClassCastException
         // wrapped in BootstrapMethodError, which the wrapper caches.
         ex.printStackTrace();
         return null;
      }
   }

   // Caches one linked call site per cell; a failed link is kept as its error.
   private static final class Linkage {

      /**
       * value holds the linked object: a CallSite, or in cell 1 the bootstrap MethodHandle. error
       * holds a failed link; keep is always called with one of the two null.
       */
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null means the first thread to store wins and later ones get that
       * stored Linkage back. Callers that race therefore all use the same link, even if each one
       * ran the bootstrap.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A cached failure is rethrown on every call, so a cell that failed to link never tries
       * again.
       */
      Object get() {
         if (error != null) throw error;
         return value;
      }
      /**
       * 102 slots, one for each cell index from 0 to 101. Each call in this class passes its own
       * index, so a new call site needs a new index and a larger array.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(102);

      /**
       * Invokes the bootstrap with (lookup, name, type). It accepts the result only if it is a
       * CallSite whose target type equals the MethodType in arguments[2], and throws otherwise. A
       * CallSite it returns therefore matches the wrapper's invokeExact call.
       */
      static Object link(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
            if (!((java.lang.invoke.CallSite) made).getTarget().type().equals(arguments[2]))
               throw new WrongMethodTypeException();
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters whose first is a Lookup. It then runs
       * the bootstrap and passes the result through an identity handle for the class in
       * arguments[2], which casts the result to that class or throws.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
               throw new BootstrapMethodError();
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to a linkage error. A LinkageError cause is returned as is.
       * IllegalAccessException, NoSuchMethodException and NoSuchFieldException become their Error
       * counterparts, and anything else becomes IncompatibleClassChangeError. The new error's
       * cause is the original cause if there is one, else the exception itself.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
         if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
         if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Throws any throwable without wrapping it. The cast to T is erased, so checked exceptions
       * such as SQLException can leave wrappers that do not declare them. The RuntimeException
       * return type only lets callers write throw pass(...).
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }

   /**
    * Model for all the wrappers below. It links its cell on first use, caches a failed link as its
    * error, and then calls the target with invokeExact. The PreparedStatement cast and the
    * (Connection, String) arguments must match prepareType exactly, or invokeExact throws
    * WrongMethodTypeException.
    */
   private static PreparedStatement prepareStatement(int cell, Connection p0, String p1) throws SQLException {
      Linkage linked = Linkage.cells.get(cell);
      if (linked == null) {
         try {
            // The lookup passed is this class's own, so the bootstrap can only reach members this
            // class can access.
            linked = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", prepareType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(cell, null, error);
         }
      }
      try {
         // Any throwable from the target, such as a SQLException, is rethrown unchanged through
         // pass.
         return (PreparedStatement) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Caches in cell 1 the handle of a static method of this class that has the bootstrapType
    * signature. A reflective failure is stored as the error from Linkage.failure, so every later
    * link through it fails the same way.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(MySQLConnection.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * (Lookup, String, MethodType) returning CallSite, the signature of the bootstrap method above.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Must equal the call in prepareStatement: (Connection, String) returning PreparedStatement.
    */
   private static MethodType prepareType() {
      Class<?>[] parameters = new Class<?>[]{Connection.class, String.class};
      return MethodType.methodType(PreparedStatement.class, parameters);
   }

   /**
    * Returns the Connection the linked target yields for the given object. Callers pass distinct
    * cells, so each call site links separately.
    */
   private static Connection connectionOf(int cell, MySQLConnection p0) {
      Linkage linked = Linkage.cells.get(cell);
      if (linked == null) {
         try {
            linked = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", connectionType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(cell, null, error);
         }
      }
      try {
         return (Connection) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType connectionType() {
      Class<?>[] parameters = new Class<?>[]{MySQLConnection.class};
      return MethodType.methodType(Connection.class, parameters);
   }

   /**
    * Fixed cell 3. configDatabase, configUser and configPassword use cells 4 to 6 with the same
    * configType.
    */
   private static String configHost(DatabaseConfig p0) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", configType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by the four config helpers: one DatabaseConfig in, one String out.
    */
   private static MethodType configType() {
      Class<?>[] parameters = new Class<?>[]{DatabaseConfig.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String configDatabase(DatabaseConfig p0) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", configType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String configUser(DatabaseConfig p0) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", configType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String configPassword(DatabaseConfig p0) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", configType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Fixed cell 7. The target takes the instance and returns nothing, the same type onError uses.
    */
   private static void initialize(MySQLConnection p0) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", mySqlVoidType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * void (MySQLConnection), shared by initialize and onError.
    */
   private static MethodType mySqlVoidType() {
      Class<?>[] parameters = new Class<?>[]{MySQLConnection.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Fixed cell 8. It passes the Runnable to the target; any throwable that reaches this wrapper
    * is rethrown through pass.
    */
   private static void runOn(Core p0, Runnable p1) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", runOnType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType runOnType() {
      Class<?>[] parameters = new Class<?>[]{Core.class, Runnable.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Fixed cell 9. It takes no arguments, so among the kinds the bootstrap links, only a static
    * method or a static getter fits.
    */
   private static Core core() {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }
      try {
         return (Core) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType coreType() {
      Class<?>[] parameters = new Class<?>[]{};
      return MethodType.methodType(Core.class, parameters);
   }

   /**
    * Fixed cell 12; takes the statement and the query text. No checked exception is declared, yet
    * pass can still let a SQLException out, and update's catch of Exception receives it.
    */
   private static int executeUpdate(PreparedStatement p0, String p1) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", executeUpdateType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }
      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType executeUpdateType() {
      Class<?>[] parameters = new Class<?>[]{PreparedStatement.class, String.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Same void (MySQLConnection) type as initialize, but each call site links under its own cell.
    */
   private static void onError(int cell, MySQLConnection p0) {
      Linkage linked = Linkage.cells.get(cell);
      if (linked == null) {
         try {
            linked = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", mySqlVoidType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(cell, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (PrintStream, Object) to void. update passes the caught exception as the Object.
    */
   private static void println(int cell, PrintStream p0, Object p1) {
      Linkage linked = Linkage.cells.get(cell);
      if (linked == null) {
         try {
            linked = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", printlnObjectType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(cell, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType printlnObjectType() {
      Class<?>[] parameters = new Class<?>[]{PrintStream.class, Object.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * (PrintStream, String) to void, used for every status and failure message in this class.
    */
   private static void printMessage(int cell, PrintStream p0, String p1) {
      Linkage linked = Linkage.cells.get(cell);
      if (linked == null) {
         try {
            linked = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", printMessageType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(cell, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType printMessageType() {
      Class<?>[] parameters = new Class<?>[]{PrintStream.class, String.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * No arguments, so only a static method or a static field getter can be its target. Each
    * message call site links it under its own cell.
    */
   private static PrintStream errorStream(int cell) {
      Linkage linked = Linkage.cells.get(cell);
      if (linked == null) {
         try {
            linked = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", errorStreamType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(cell, null, error);
         }
      }
      try {
         return (PrintStream) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType errorStreamType() {
      Class<?>[] parameters = new Class<?>[]{};
      return MethodType.methodType(PrintStream.class, parameters);
   }

   /**
    * Fixed cell 16. It receives update's statement, which is null if preparing failed.
    */
   private static void releaseStatement(MySQLConnection p0, PreparedStatement p1) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", releaseStatementType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType releaseStatementType() {
      Class<?>[] parameters = new Class<?>[]{MySQLConnection.class, PreparedStatement.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Fixed cell 48. It declares SQLException so that query's catch of SQLException compiles, and
    * pass delivers the target's SQLException unchanged.
    */
   private static ResultSet executeQuery(PreparedStatement p0, String p1) throws SQLException {
      Linkage linked = Linkage.cells.get(48);
      if (linked == null) {
         try {
            linked = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", executeQueryType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(48, null, error);
         }
      }
      try {
         return (ResultSet) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType executeQueryType() {
      Class<?>[] parameters = new Class<?>[]{PreparedStatement.class, String.class};
      return MethodType.methodType(ResultSet.class, parameters);
   }

   /**
    * Fixed cell 52. It declares no checked exception, so closeStatement catches Exception.
    */
   private static void close(PreparedStatement p0) {
      Linkage linked = Linkage.cells.get(52);
      if (linked == null) {
         try {
            linked = Linkage.keep(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", closeStatementType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(52, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType closeStatementType() {
      Class<?>[] parameters = new Class<?>[]{PreparedStatement.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Fixed cell 69. Like the statement overload, it declares no checked exception.
    */
   private static void close(ResultSet p0) {
      Linkage linked = Linkage.cells.get(69);
      if (linked == null) {
         try {
            linked = Linkage.keep(69, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", closeResultSetType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(69, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType closeResultSetType() {
      Class<?>[] parameters = new Class<?>[]{ResultSet.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Chosen when the argument's static type is Exception, as in closeStatement and closeResultSet.
    */
   private static void printStackTrace(int cell, Exception p0) {
      Linkage linked = Linkage.cells.get(cell);
      if (linked == null) {
         try {
            linked = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", printStackTraceType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(cell, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType printStackTraceType() {
      Class<?>[] parameters = new Class<?>[]{Exception.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Fixed cell 55; isConnected negates its result.
    */
   private static boolean isClosed(Connection p0) {
      Linkage linked = Linkage.cells.get(55);
      if (linked == null) {
         try {
            linked = Linkage.keep(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", isClosedType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(55, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType isClosedType() {
      Class<?>[] parameters = new Class<?>[]{Connection.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * Fixed cell 58. It declares SQLException so that close can catch it.
    */
   private static void closeConnection(Connection p0) throws SQLException {
      Linkage linked = Linkage.cells.get(58);
      if (linked == null) {
         try {
            linked = Linkage.keep(58, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", closeConnectionType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(58, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType closeConnectionType() {
      Class<?>[] parameters = new Class<?>[]{Connection.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Fixed cell 71, used by reconnect on this instance.
    */
   private static boolean isConnected(MySQLConnection p0) {
      Linkage linked = Linkage.cells.get(71);
      if (linked == null) {
         try {
            linked = Linkage.keep(71, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", isConnectedType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(71, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType isConnectedType() {
      Class<?>[] parameters = new Class<?>[]{MySQLConnection.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * (MySQLConnection, Connection) to void. connect and reconnect pass the Connection from
    * openConnection.
    */
   private static void setConnection(int cell, MySQLConnection p0, Connection p1) {
      Linkage linked = Linkage.cells.get(cell);
      if (linked == null) {
         try {
            linked = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setConnectionType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(cell, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType setConnectionType() {
      Class<?>[] parameters = new Class<?>[]{MySQLConnection.class, Connection.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Takes three strings. connect and reconnect pass the built string first and two stringOf
    * values after it. It declares SQLException so their catch blocks can receive the target's
    * failure.
    */
   private static Connection openConnection(int cell, String p0, String p1, String p2) throws SQLException {
      Linkage linked = Linkage.cells.get(cell);
      if (linked == null) {
         try {
            linked = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", openConnectionType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(cell, null, error);
         }
      }
      try {
         return (Connection) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType openConnectionType() {
      Class<?>[] parameters = new Class<?>[]{String.class, String.class, String.class};
      return MethodType.methodType(Connection.class, parameters);
   }

   /**
    * (StringBuilder) to String; ends each message-building chain.
    */
   private static String build(int cell, StringBuilder p0) {
      Linkage linked = Linkage.cells.get(cell);
      if (linked == null) {
         try {
            linked = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(cell, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType buildType() {
      Class<?>[] parameters = new Class<?>[]{StringBuilder.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Returns the StringBuilder so appends can nest: the innermost call runs first, and its result
    * becomes the next call's first argument.
    */
   private static StringBuilder append(int cell, StringBuilder p0, String p1) {
      Linkage linked = Linkage.cells.get(cell);
      if (linked == null) {
         try {
            linked = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(cell, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType appendType() {
      Class<?>[] parameters = new Class<?>[]{StringBuilder.class, String.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   /**
    * (MySQLConnection) to String. Each call site links separately under its own cell.
    */
   private static String stringOf(int cell, MySQLConnection p0) {
      Linkage linked = Linkage.cells.get(cell);
      if (linked == null) {
         try {
            linked = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringOfType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(cell, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType stringOfType() {
      Class<?>[] parameters = new Class<?>[]{MySQLConnection.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * (SQLException) to String; adds the exception's text to failure messages.
    */
   private static String messageOf(int cell, SQLException p0) {
      Linkage linked = Linkage.cells.get(cell);
      if (linked == null) {
         try {
            linked = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(cell, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType messageType() {
      Class<?>[] parameters = new Class<?>[]{SQLException.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * The overload picked when the argument is declared SQLException, as in connect and reconnect.
    */
   private static void printStackTrace(int cell, SQLException p0) {
      Linkage linked = Linkage.cells.get(cell);
      if (linked == null) {
         try {
            linked = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", printStackTraceSQLType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(cell, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType printStackTraceSQLType() {
      Class<?>[] parameters = new Class<?>[]{SQLException.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

}
