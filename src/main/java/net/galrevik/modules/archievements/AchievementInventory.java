package net.galrevik.modules.archievements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

public class AchievementInventory {

   private static final String INVENTORY_TITLE = decrypt("", "");
   private static final String HEADER_ITEM_NAME = decrypt("", "");
   private static final String TO_STRING_PREFIX = decrypt("", "");
   private static final String TO_STRING_SUFFIX = decrypt("", "");

   private final BukkitAPIPlayer apiPlayer;

   public AchievementInventory(BukkitAPIPlayer apiPlayer){
      this.apiPlayer = apiPlayer;
   }

   public BukkitAPIPlayer getApiPlayer(){
      return apiPlayer;
   }

   public void open(){
      InventoryHandler inventory = new InventoryHandler(apiPlayer, INVENTORY_TITLE, 36);

      inventory.setMayClick(true);
      inventory.fillFirstPlaceholder(0, 9);
      inventory.fillFirstPlaceholder(17, 18);
      inventory.fillFirstPlaceholder(26, 35);

      inventory.setItem(new ItemBuilder(XMaterial.NETHER_STAR)
            .setApiPlayer(apiPlayer)
            .setName(HEADER_ITEM_NAME)
            .build(), 4, inventoryClickEvent -> inventoryClickEvent.setCancelled(true));

      int slot = 10;

      for (Achievement achievement : Achievement.getAchievements().values()) {
         // skip the border slots between the first and second row
         if(slot == 16) slot = 19;

         inventory.setItem(achievement.getItemStack(apiPlayer), slot++, inventoryClickEvent -> inventoryClickEvent.setCancelled(true));
      }

      inventory.open();
   }

   @Override
   public boolean equals(Object other){
      if(other == this) return true;
      if(!(other instanceof AchievementInventory)) return false;
      AchievementInventory that = (AchievementInventory) other;
      if(!that.canEqual(this)) return false;
      Object thisApiPlayer = getApiPlayer();
      Object thatApiPlayer = that.getApiPlayer();
      if(thisApiPlayer == null){
         if(thatApiPlayer != null) return false;
      } else if(!thisApiPlayer.equals(thatApiPlayer)){
         return false;
      }
      return true;
   }

   protected boolean canEqual(Object other){
      return other instanceof AchievementInventory;
   }

   @Override
   public int hashCode(){
      int result = 1;
      Object player = getApiPlayer();
      result = result * 59 + (player == null ? 43 : player.hashCode());
      return result;
   }

   @Override
   public String toString(){
      return TO_STRING_PREFIX + getApiPlayer() + TO_STRING_SUFFIX;
   }

   private static String decrypt(String data, String key){
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
               .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(Cipher.DECRYPT_MODE, keySpec);
         return new String(cipher.doFinal(Base64.getDecoder()
               .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

}
