/*
 * Tests ItemBuilder on a server that is set once for the class. It covers amount bounds, name,
 * lore, and the unbreakable and NBT drop flags of built stacks. It also covers reading the
 * material back from a stack, and XMaterial name matching.
 */
package net.galrevik.serverapi.utils.bukkit.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Optional;

import de.tr7zw.nbtapi.NBTItem;
import net.galrevik.xversions.XMaterial;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

public class ItemBuilderTest {

    @BeforeAll
    public static void server() {
        Bukkit.setServer(new CraftServer());
    }

    @ParameterizedTest
    @CsvSource({"100,false,64", "0,false,1", "-5,false,1", "12,false,12", "100,true,100"})
    public void amountIsKeptInStackBoundsUnlessIllegal(int amount, boolean illegal, int built) {
        ItemBuilder builder = new ItemBuilder(XMaterial.ENDER_PEARL).setAmount(amount);
        if (illegal) builder.allowIllegal();

        assertEquals(built, builder.build().getAmount());
    }

    @Test
    public void builtItemCarriesNameLoreAndFlags() {
        ItemStack item = new ItemBuilder(XMaterial.IRON_SWORD).setName("Schwert").setLore("Zeile 1", "Zeile 2")
                .setUnbreakable().setDropable(false).build();

        assertEquals(Material.IRON_SWORD, item.getType());
        assertEquals("Schwert", item.getItemMeta().getDisplayName());
        assertEquals(Arrays.asList("Zeile 1", "Zeile 2"), item.getItemMeta().getLore());
        assertTrue(ItemBuilder.isUnbreakable(item));
        // The drop flag is kept as an NBT boolean under the key dropable.
        assertFalse(new NBTItem(item).getBoolean("dropable"));
        // The same check on a plain build must be false, so the flag comes from the item itself.
        assertFalse(ItemBuilder.isUnbreakable(new ItemBuilder(XMaterial.IRON_SWORD).build()));
        assertEquals(XMaterial.IRON_SWORD, new ItemBuilder(item).getMaterial());
    }

    @ParameterizedTest
    @CsvSource({"iron sword,IRON_SWORD", "RAW_BEEF,BEEF", "wood-sword,WOODEN_SWORD", "web,COBWEB", "wool,WHITE_WOOL", "unknown,"})
    public void materialMatchesModernAndLegacyNames(String name, XMaterial material) {
        assertEquals(Optional.ofNullable(material), XMaterial.matchXMaterial(name));
    }
}
