package net.galrevik.gameapi.locations.utils;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;
import org.bukkit.Location;

public class LocationCollection extends DocumentCommon<Document> {

    public String name;

    public class DatabaseLocation extends DocumentCommon<Document> {

        private static String[] stringConstants;
        private static String[] memberDescriptors;
        private static int[] intConstants;
        private static Class[] classConstants;

        private static void initStringConstants() {
            stringConstants = new String[intConstants[44]];
            stringConstants[intConstants[0]] = decrypt("", "");
            stringConstants[intConstants[1]] = decodeText("", "");
            stringConstants[intConstants[2]] = decrypt("", "");
            stringConstants[intConstants[3]] = decrypt("", "");
            stringConstants[intConstants[4]] = decrypt("", "");
            stringConstants[intConstants[5]] = decrypt("", "");
            stringConstants[intConstants[6]] = decodeText("", "");
            stringConstants[intConstants[7]] = decodeTextAlt("", "");
            stringConstants[intConstants[8]] = decrypt("", "");
            stringConstants[intConstants[9]] = decrypt("", "");
            stringConstants[intConstants[10]] = decodeTextAlt("", "");
            stringConstants[intConstants[11]] = decodeText("", "");
            stringConstants[intConstants[12]] = decodeText("", "");
            stringConstants[intConstants[14]] = decodeText("",
                    "");
            stringConstants[intConstants[16]] = decrypt("",
                    "");
            stringConstants[intConstants[17]] = decodeText("", "");
            stringConstants[intConstants[18]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[19]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[20]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[22]] = decodeText("",
                    "");
            stringConstants[intConstants[23]] = decodeTextAlt("", "");
            stringConstants[intConstants[25]] = decrypt("",
                    "");
            stringConstants[intConstants[27]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[21]] = decodeText("",
                    "");
            stringConstants[intConstants[28]] = decodeText("",
                    "");
            stringConstants[intConstants[29]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[30]] = decodeText("",
                    "");
            stringConstants[intConstants[26]] = decodeText("", "");
            stringConstants[intConstants[15]] = decodeText("",
                    "");
            stringConstants[intConstants[24]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[31]] = decrypt("",
                    "");
            stringConstants[intConstants[13]] = decodeText("",
                    "");
            stringConstants[intConstants[32]] = decrypt("",
                    "");
            stringConstants[intConstants[33]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[34]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[35]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[36]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[37]] = decrypt("",
                    "");
            stringConstants[intConstants[38]] = decodeText("", "");
            stringConstants[intConstants[39]] = decodeText("",
                    "");
            stringConstants[intConstants[40]] = decrypt("",
                    "");
            stringConstants[intConstants[41]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[42]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[43]] = decodeTextAlt("",
                    "");
        }

        public Double getX() {
            return readX(this);
        }

        @Override
        public DocumentCommon readFromDocument_2(Document document) {
            return loadFromDocument(this, document);
        }

        private static String decrypt(String obj, String key) {
            try {
                SecretKeySpec keySpecification = new SecretKeySpec(
                        MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                        "");
                Cipher des = Cipher.getInstance("");
                des.init(intConstants[2], keySpecification);
                return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                        StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public Document createDocument() {
            return appendPitch(appendYaw(appendZ(appendY(appendX(appendWorld(new Document(),
                    stringConstants[intConstants[6]], worldForDocument(this)), stringConstants[intConstants[7]], xForDocument(this)),
                    stringConstants[intConstants[8]], yForDocument(this)), stringConstants[intConstants[9]], zForDocument(this)),
                    stringConstants[intConstants[10]], yawForDocument(this)), stringConstants[intConstants[11]], pitchForDocument(this));
        }

        public void setY(Double y) {
            writeY(this, y);
        }

        public Location getCachedLocation() {
            return readCachedLocation(this);
        }

        public Double getYaw() {
            return readYaw(this);
        }

        public Location getLocation() {
            if (readLocationForCheck(this) == null) {
                writeLocation(this,
                        new Location(lookupWorld(worldForLocation(this)), unboxX(xForLocation(this)), unboxY(yForLocation(this)),
                        unboxZ(zForLocation(this)), yawToFloat(yawForLocation(this)), pitchToFloat(pitchForLocation(this))));
            }

            return readLocation(this);
        }

        public Double getPitch() {
            return readPitch(this);
        }

        public void setX(Double x) {
            writeX(this, x);
        }

        public Double getY() {
            return readY(this);
        }

        public void setYaw(Float yaw) {
            writeYaw(this, boxDouble(floatToDouble(yaw)));
        }

        // Resolves an encoded member descriptor into a method or field handle for a call site
        private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
                throws NoSuchMethodException, IllegalAccessException {
            try {
                String[] split = memberDescriptors[Integer.parseInt(s)].split(stringConstants[intConstants[12]]);
                Class<?> classIn = Class.forName(split[intConstants[0]]);
                String name = split[intConstants[1]];
                MethodHandle methodHandle = null;
                int length = split[intConstants[3]].length();
                if (length <= intConstants[2]) {
                    MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[2]],
                            DatabaseLocation.class.getClassLoader());
                    if (length == intConstants[2]) {
                        methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                        "".length();
                    } else
                        methodHandle = lookup.findStatic(classIn, name, methodDesc);
                    "".length();
                } else {
                    Class typeLookup = classConstants[Integer.parseInt(split[intConstants[2]])];
                    if (length == intConstants[3]) {
                        methodHandle = lookup.findGetter(classIn, name, typeLookup);
                        "".length();
                    } else if (length == intConstants[4]) {
                        methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                        "".length();
                    } else if (length == intConstants[5]) {
                        methodHandle = lookup.findSetter(classIn, name, typeLookup);
                        "".length();
                    } else
                        methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
                return new ConstantCallSite(methodHandle);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

    }

}
