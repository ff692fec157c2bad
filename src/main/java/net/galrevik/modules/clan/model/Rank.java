/*
 * Models one clan rank: a display name, a lowercased identifier, a sort position, a default flag
 * and a permission list, stored as a BSON Document. The update, delete and rename methods edit the
 * owning clan's database members Document, which maps each member name to a rank identifier, and
 * its ranks Document, which is keyed by identifier. After each edit they refresh the clan cache
 * with the RANKS update type. The owning clan is looked up lazily from clanId, and the field keys
 * come from a static array filled once at class load.
 */
package net.galrevik.modules.clan.model;

import static java.util.Objects.isNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.modules.clan.ClanModule;
import net.galrevik.modules.clan.packet.ClanUpdatePacket;

import org.bson.Document;

@Getter
@Setter
public class Rank extends DocumentCommon<Document> {
    /**
     * Stays null when the rank is built from a bare clanId; getClan fills it on first use.
     */
    private Clan clan;
    private final int clanId;
    private int sortId;
    private String name;
    private String identifyName;
    private boolean isDefault;
    /**
     * Holds nothing until readFromDocument or the setter assigns it, and hasPermission,
     * addPermission, removePermission and createDocument all dereference it directly.
     */
    private List<Permission> permissions;

    public boolean hasPermission(Permission permission){
        // ALL overrides everything, so a rank holding it passes every check, including checks for
        // permissions it does not list.
        if(permissions.contains(Permission.ALL)) return true;
        return permissions.contains(permission);
    }

    public void addPermission(Permission permission){
        // No duplicate check; adding the same permission twice stores it twice, and
        // removePermission then drops only the first copy.
        permissions.add(permission);
    }

    public void removePermission(Permission permission){
        permissions.remove(permission);
    }

    /**
     * Leaves clan unset; getClan resolves it through ClanModule when first needed.
     */
    public Rank(int clanId) {
        this.clanId = clanId;
    }

    public Rank(Clan clan){
        this.clan = clan;
        this.clanId = clan.getId();
    }

    public void update(){
        // Document.append replaces any entry already stored under identifyName, so calling this
        // again overwrites the stored rank rather than adding a second one.
        getClan().getDatabaseClan().getRanks().append(this.identifyName, createDocument());
        getClan().updateCache(ClanUpdatePacket.UpdateType.RANKS);
    }

    public void delete(){
        Document newMembers = new Document();
        // Rebuilds the members mapping so that members of this rank point at the default rank's
        // identifier before the rank entry disappears.
        getClan().getDatabaseClan().getMembers().forEach((name, rankName) -> {
            if(rankName.equals(this.identifyName)){
                newMembers.append(name, getClan().getDefaultRank().getIdentifyName());
            }else{
                newMembers.append(name, rankName);
            }
        });
        getClan().getDatabaseClan().setMembers(newMembers);
        getClan().getCachedRanks().remove(this.identifyName);
        getClan().getDatabaseClan().getRanks().remove(this.identifyName);
        getClan().updateCache(ClanUpdatePacket.UpdateType.RANKS);
    }

    public void rename(String newName){
        Document newMembers = new Document();
        getClan().getDatabaseClan().getMembers().forEach((name, rankName) -> {
            if(rankName.equals(this.identifyName)){
                // Lowercases here so that member entries match the identifyName that setName will
                // derive from newName.
                newMembers.append(name, newName.toLowerCase());
            }else{
                newMembers.append(name, rankName);
            }
        });
        getClan().getDatabaseClan().setMembers(newMembers);
        // The old entry has to be removed before setName replaces identifyName, or its key is
        // lost; update then stores the rank under the new key. For example, renaming "Officer" to
        // "Captain" moves the members and the ranks entry from "officer" to "captain".
        getClan().getDatabaseClan().getRanks().remove(this.identifyName);
        setName(newName);
        update();
    }

    public void setClan(Clan clan) {
        this.clan = clan;
    }

    /**
     * Keeps identifyName in step with name, so "Elder" becomes "elder".
     */
    public void setName(String name) {
        this.name = name;
        this.identifyName = name.toLowerCase();
    }

    /**
     * Sets the identifier on its own, so after this call it no longer has to equal the lowercased
     * name.
     */
    public void setIdentifyName(String identifyName) {
        this.identifyName = identifyName;
    }

    public Clan getClan() {
        if (isNull(this.clan)) {
            this.clan = ClanModule.getInstance().getClan(this.clanId);
        }
        return this.clan;
    }

    /**
     * Stores permissions as their enum constant names, which readFromDocument turns back into
     * constants with valueOf.
     */
    private List<String> getRawPermissions(){
        List<String> list = new ArrayList<>();
        permissions.forEach(permission -> list.add(permission.name()));
        return list;
    }

    @Override
    public Document createDocument() {
        return new Document()
                .append(DOCUMENT_KEYS[5], name)
                .append(DOCUMENT_KEYS[6], identifyName)
                .append(DOCUMENT_KEYS[7], sortId)
                .append(DOCUMENT_KEYS[8], isDefault)
                .append(DOCUMENT_KEYS[9], getRawPermissions());
    }

    @Override
    public Rank readFromDocument(Document document) {
        // getInteger and getBoolean are unboxed into primitive fields, so a document without those
        // keys fails here.
        this.name = document.getString(DOCUMENT_KEYS[0]);
        this.identifyName = document.getString(DOCUMENT_KEYS[1]);
        this.sortId = document.getInteger(DOCUMENT_KEYS[2]);
        this.isDefault = document.getBoolean(DOCUMENT_KEYS[3]);
        permissions = new ArrayList<>();
        // Permission.valueOf throws IllegalArgumentException for any stored name that is not a
        // current constant.
        document.getList(DOCUMENT_KEYS[4], String.class).forEach(s -> permissions.add(Permission.valueOf(s)));
        return this;
    }

    // Document keys, decoded once when the class is loaded
    private static final String[] DOCUMENT_KEYS = {
            decryptWithCipher("", ""),
            decryptWithCipher("", ""),
            xorDecode("", ""),
            decryptDes("", ""),
            decryptDes("", ""),
            decryptDes("", ""),
            xorDecode("", ""),
            decryptWithCipher("", ""),
            decryptDes("", ""),
            decryptDes("", "")
    };

    /**
     * Hashes the key and keeps only the first 8 bytes as the DES key, Base64-decodes the input and
     * then decrypts it; any failure prints the stack trace and returns null, so that key slot is
     * null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptDes, but uses the whole digest as the key material.
     */
    private static String decryptWithCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String xorDecode(String encoded, String key) {
        String decoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : decoded.toCharArray()) {
            // The key repeats: with a two-character key, characters 0, 2 and 4 are XORed with the
            // first key character and 1 and 3 with the second.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

}
