/*
 * Defines a kit whose default inventory is a set of nine items built per player, and whose every
 * outside call goes through a private static helper that links its target the first time it is
 * used. Each helper owns one CallSiteLink cell in a shared 86-entry array. On first use it asks
 * bootstrap to turn a packed member entry from stringSlots into a constant call site, checks that
 * site's type, and then calls it with invokeExact. The static initializer must run its three steps
 * in order: intConstants supplies every index and size, encryptedStrings is filled by three string
 * decoders, and stringSlots and classSlots are built from those results. A failure at any link
 * step is stored in its cell and thrown again on every later call, so nothing is retried.
 */
package net.galrevik.games.skywarsffa.kit.impl;

import net.galrevik.games.skywarsffa.SkyWarsFFAPlayer;
import net.galrevik.games.skywarsffa.kit.Kit;
import net.galrevik.games.skywarsffa.shop.blocks.ShopBlock;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * The instance methods only combine results from the static helpers below, so what this kit
 * actually hands out depends on which member each helper's call site resolves to.
 */
public class RodKit extends Kit {

    /**
     * This override is empty, so a call has no effect for any argument, including null, because
     * the player is never read.
     */
    @Override
    public void onKill(SkyWarsFFAPlayer apiPlayer) {}

    /**
     * Builds a new inventory on every call, so each caller gets its own object. The player is used
     * for each item's display name and, in one slot, for the shop item.
     */
    @Override
    public Inventory getDefault(SkyWarsFFAPlayer apiPlayer) {
        // The target receives a null holder, a size from intConstants[2] and a title from
        // encryptedStrings[intConstants[1]]. Every item below goes into this one object.
        Inventory inventory = createInventory(null, intConstants[2], encryptedStrings[intConstants[1]]);
        // Nested calls run innermost first: the player is converted, its name is read, then
        // appended to an empty StringBuilder followed by a suffix. The builder is named, given one
        // enchantment at level intConstants[1] (1, the length of a one-space string), refined, and
        // built into the stack for slot intConstants[0].
        setInventoryItem(inventory, intConstants[0], buildItem(refineBuilder(addEnchant(setName(new ItemBuilder(loadMaterial()), toStringValue(appendText(appendTextTo(new StringBuilder(), getPlayerName(toBukkitPlayer(apiPlayer))), encryptedStrings[intConstants[3]]))), loadEnchantment(), intConstants[1]))));
        // The second item uses the same name recipe with its own suffix and no enchantment. Its
        // helpers have their own cells, so a link failure in one chain leaves the others working,
        // apart from the shared bootstrap handle in cell 1.
        setInventoryItemAt(inventory, intConstants[1], buildItemAt(refineBuilderAt(setNameAt(new ItemBuilder(loadMaterialAt()), toStringValueAt(appendTextAt(appendTextAgain(new StringBuilder(), getPlayerNameAt(toBukkitPlayerAt(apiPlayer))), encryptedStrings[intConstants[4]]))))));
        // Slot intConstants[3] takes an ItemStack made from a ShopBlock and the game player
        // itself, not from the converted player that the name chains use.
        setInventoryItemBelow(inventory, intConstants[3], getShopItem(loadShopBlock(), apiPlayer));
        // The stack amount is set to intConstants[4], the same number as this item's slot index.
        // It is applied after refineBuilderBelow, so it wins over any amount the refine step might
        // set.
        setInventoryItemAbove(inventory, intConstants[4], buildItemFrom(setAmount(refineBuilderBelow(setNameBelow(new ItemBuilder(loadMaterialBelow()), toStringValueBelow(appendTextBelow(appendTextNext(new StringBuilder(), getPlayerNameBelow(toBukkitPlayerBelow(apiPlayer))), encryptedStrings[intConstants[5]])))), intConstants[4])));
        // This is a plain named item with no refine step, enchantment or amount: it only gets a
        // name and is then built.
        setInventoryItemLast(inventory, intConstants[5], buildItemLast(setNameLast(new ItemBuilder(loadMaterialLast()), toStringValueLast(appendTextFinal(appendTextEnd(new StringBuilder(), getPlayerNameEnd(toBukkitPlayerEnd(apiPlayer))), encryptedStrings[intConstants[6]])))));
        // This line has the same shape as the one above; only the material helper, the suffix
        // entry and the slot differ, and each comes from its own table entry.
        setInventoryItemFinal(inventory, intConstants[6], buildItemFinal(setNameFinal(new ItemBuilder(loadMaterialFinal()), toStringValueFinal(appendTextTail(appendTextRest(new StringBuilder(), getPlayerNameRest(toBukkitPlayerRest(apiPlayer))), encryptedStrings[intConstants[7]])))));
        // This is one of only two items that set an amount, here intConstants[9]. The name is
        // applied first because setNameTrailing is the inner call.
        setInventoryItemTrailing(inventory, intConstants[7], buildItemTrailing(setAmountTrailing(setNameTrailing(new ItemBuilder(loadMaterialTrailing()), toStringValueTrailing(appendTextClose(appendTextClosing(new StringBuilder(), getPlayerNameClosing(toBukkitPlayerClosing(apiPlayer))), encryptedStrings[intConstants[8]]))), intConstants[9])));
        // Slot intConstants[8] is paired with the suffix at encryptedStrings[intConstants[10]], so
        // slot indices and string indices are not in step and must be edited separately.
        setInventoryItemEnd(inventory, intConstants[8], buildItemEnd(setNameEnd(new ItemBuilder(loadMaterialEnd()), toStringValueEnd(appendTextStop(appendTextHalt(new StringBuilder(), getPlayerNameHalt(toBukkitPlayerHalt(apiPlayer))), encryptedStrings[intConstants[10]])))));
        // The last item goes to slot intConstants[10] and reads encryptedStrings[intConstants[2]],
        // the same table index that gives the inventory size on the first line.
        setInventoryItemStop(inventory, intConstants[10], buildItemStop(setNameStop(new ItemBuilder(loadMaterialStop()), toStringValueStop(appendTextQuit(appendTextExit(new StringBuilder(), getPlayerNameExit(toBukkitPlayerExit(apiPlayer))), encryptedStrings[intConstants[2]])))));
        // The inventory is returned without being kept anywhere, so the caller owns it.
        return inventory;
    }

    /**
     * Class initialization finishes before any constructor runs, so all three tables are already
     * filled when this executes.
     */
    public RodKit() {
        // The super call passes a name from encryptedStrings[intConstants[0]] and a flag that is
        // always true, because intConstants[1] is 1. It also passes an icon ItemStack converted
        // from the material that loadMaterialExit supplies.
        super(encryptedStrings[intConstants[0]], intConstants[1]!=0, toItemStack(loadMaterialExit()));
    }

    // Lazily linked call sites, one cell per site.
    private static final class CallSiteLink {

        /**
         * There is one cell per helper, indexed by the constant the helper passes. Cell 1 holds
         * the bootstrap handle, and cells 0 and 2 to 85 hold linked sites; each index is used by
         * exactly one method, so a helper with a new index needs a longer array. Cells start null
         * and are written at most once.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLink>
                cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(86);

        /**
         * Holds the linked result: a CallSite for most cells or a MethodHandle for cell 1. It is
         * null when error is set.
         */
        final Object value;
        /**
         * Holds the link failure, so every later call throws this same instance instead of trying
         * to link again.
         */
        final LinkageError error;

        CallSiteLink(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first writer wins, because compareAndSet only replaces null. Reading the cell back
         * returns whichever link landed first, so racing threads share one result even if their
         * own attempts differed, for example when one failed and one succeeded.
         */
        static CallSiteLink store(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLink(value, error));
            return cells.get(index);
        }

        /**
         * A recorded error is thrown on every call. Otherwise the value is returned, and callers
         * cast it to CallSite or MethodHandle.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Runs a bootstrap handle with the lookup, name and type, and accepts the result only if
         * it is a CallSite whose target type equals args[2], the type the helper will later use
         * with invokeExact.
         */
        static Object linkSite(java.lang.invoke.MethodHandle bsm, Object... args) {
            try {
                // invokeWithArguments spreads the varargs array, so args must match the handle's
                // parameters in number and order.
                Object result = bsm.invokeWithArguments(args);
                // A null result, such as bootstrap returns after catching an exception, fails here
                // and reaches the helper as BootstrapMethodError.
                if (!(result instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
                // Checking the type at link time means a mismatched target fails once and is
                // cached, rather than failing on every invokeExact.
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) throw new java.lang.invoke.WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * This variant links a constant value rather than a call site. The handle must take at
         * least two parameters with Lookup first, and its result passes through an identity handle
         * of class args[2]; a value of the wrong class raises ClassCastException, which is wrapped
         * as BootstrapMethodError.
         */
        static Object linkConstant(java.lang.invoke.MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) throw new BootstrapMethodError();
                // invoke, unlike invokeExact, adapts the Object result to the identity handle's
                // parameter type with a cast, which is where the class check happens.
                return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective lookup failure onto the matching linkage error. A LinkageError cause
         * is returned as is; IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException become their Error counterparts; anything else becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError toLinkageError(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            // These are independent ifs that each replace the default. The three exception types
            // are unrelated classes, so at most one of them matches.
            if (e instanceof IllegalAccessException) err = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) err = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) err = new NoSuchFieldError(e.getMessage());
            // The original cause is kept for stack traces, falling back to the exception itself
            // when it has no cause.
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        /**
         * Throws any throwable, checked or not, without declaring it. At a throw site T is
         * inferred as RuntimeException, so the unchecked cast does nothing at runtime. The return
         * type only lets callers write throw rethrow(t); the method never returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T { throw (T) e; }
    }

    // Resolves a call site from a packed member entry in stringSlots; the length of the fourth part selects the lookup kind.
    private static java.lang.invoke.CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, String name, java.lang.invoke.MethodType type) throws NoSuchMethodException, IllegalAccessException {
        // Any exception below is printed and turned into a null return, which linkSite then
        // rejects. That covers a bad index, a null table entry, a missing class or a failed
        // lookup.
        try {
            // name is parsed as a decimal index into stringSlots. The entry is split on the
            // separator held at encryptedStrings[intConstants[11]], and String.split treats that
            // separator as a regular expression.
            String[] metadata = stringSlots[Integer.parseInt(name)].split(encryptedStrings[intConstants[11]]);
            // Part 0 is a class name. Class.forName loads it with this class's loader and
            // initializes it if that has not happened yet.
            Class<?> declaringClass = Class.forName(metadata[intConstants[0]]);
            // Part 1 is the member name, used by every lookup kind.
            String memberName = metadata[intConstants[1]];
            java.lang.invoke.MethodHandle target = null;
            // The kind is chosen by part 3's length, not its content: up to intConstants[3] (2)
            // characters means a method, and anything longer means a field.
            int invocationKind = metadata[intConstants[4]].length();
            if (invocationKind <= intConstants[3]) {
                // For methods, part 2 is a JVM descriptor such as (Ljava/lang/String;)V, resolved
                // against RodKit's class loader.
                java.lang.invoke.MethodType methodType = java.lang.invoke.MethodType.fromMethodDescriptorString(metadata[intConstants[3]], RodKit.class.getClassLoader());
                // A length of exactly 2 selects a virtual method, whose receiver becomes the
                // handle's first parameter; lengths 0 and 1 select a static method. For example,
                // kind length 2 with descriptor ()Ljava/lang/String; yields a handle of type
                // (declaringClass)String.
                target = invocationKind == intConstants[3]
                        ? lookup.findVirtual(declaringClass, memberName, methodType)
                        : lookup.findStatic(declaringClass, memberName, methodType);
            } else {
                // For fields, part 2 is instead a decimal index into classSlots, which holds only
                // XMaterial at 0 and Enchantment at 1.
                Class<?> valueType = classSlots[Integer.parseInt(metadata[intConstants[3]])];
                // A length of intConstants[4] (3) gives an instance getter; the lengths in
                // intConstants[5] and intConstants[6] give a static getter and an instance setter;
                // any other longer length gives a static setter.
                if (invocationKind == intConstants[4]) target = lookup.findGetter(declaringClass, memberName, valueType);
                else if (invocationKind == intConstants[5]) target = lookup.findStaticGetter(declaringClass, memberName, valueType);
                else if (invocationKind == intConstants[6]) target = lookup.findSetter(declaringClass, memberName, valueType);
                else target = lookup.findStaticSetter(declaringClass, memberName, valueType);
            }
            // A ConstantCallSite fixes its target permanently, and each helper also caches the
            // site in its cell, so a linked target stays for the life of the class.
            return new java.lang.invoke.ConstantCallSite(target);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This type must match createInventory's argument types and return cast exactly, because
     * invokeExact compares symbolic types without conversion. It is only built while linking.
     */
    private static java.lang.invoke.MethodType createInventoryType() {
        Class<?>[] parameters = {InventoryHolder.class, int.class, String.class};
        return java.lang.invoke.MethodType.methodType(Inventory.class, parameters);
    }

    /**
     * This is the shape every helper follows: read its cell, link on first use through
     * bootstrapHandle with this class's own lookup, then invoke. A null holder is passed straight
     * through to the target.
     */
    private static Inventory createInventory(InventoryHolder holder, int size, String title) {
        CallSiteLink link = CallSiteLink.cells.get(0);
        if (link == null) {
            try {
                // bootstrapHandle() is evaluated before linkSite, so a failure to find the
                // bootstrap method surfaces here as a LinkageError and is stored in this cell as
                // well.
                link = CallSiteLink.store(0, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", createInventoryType()), null);
            } catch (LinkageError e) {
                // Only LinkageError is caught. linkSite turns all other exceptions into
                // BootstrapMethodError, so this branch records every link failure except other
                // Errors.
                link = CallSiteLink.store(0, null, e);
            }
        }
        try {
            // The (Inventory) cast is part of the symbolic type that invokeExact checks. Without
            // it the call type would end in Object and throw WrongMethodTypeException.
            return (Inventory) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(holder, size, title);
        } catch (Throwable t) {
            // Whatever the target throws, checked or not, reaches getDefault's caller unchanged
            // and unwrapped.
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Looks up this class's static bootstrap method with the (Lookup, String, MethodType)CallSite
     * type and caches it in cell 1, which every other helper shares.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        CallSiteLink link = CallSiteLink.cells.get(1);
        if (link == null) {
            try {
                // This class's own lookup is used, because only it can see private static members
                // such as bootstrap.
                link = CallSiteLink.store(1, java.lang.invoke.MethodHandles.lookup().findStatic(RodKit.class,  "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective failures are converted first, so the cell only ever holds a
                // LinkageError, for example a NoSuchMethodError.
                link = CallSiteLink.store(1, null, CallSiteLink.toLinkageError(e));
            } catch (LinkageError e) {
                link = CallSiteLink.store(1, null, e);
            }
        }
        // The cast holds because only findStatic results are ever stored as values in cell 1.
        return (java.lang.invoke.MethodHandle) link.get();
    }

    /**
     * This type must equal bootstrap's declared signature. If bootstrap's parameters change, this
     * type and the arguments every helper passes to linkSite must change with it.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        Class<?>[] parameters = {java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class};
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    /**
     * The return is void because the helpers call invokeExact as a bare statement, which gives a
     * void symbolic type; the linked target must therefore return void too.
     */
    private static java.lang.invoke.MethodType setInventoryItemType() {
        Class<?>[] parameters = {Inventory.class, int.class, ItemStack.class};
        return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    /**
     * Places the first item and owns cell 2. Its siblings share its type but link separately, each
     * through its own cell.
     */
    private static void setInventoryItem(Inventory inventory, int slot, ItemStack item) {
        CallSiteLink link = CallSiteLink.cells.get(2);
        if (link == null) {
            try {
                link = CallSiteLink.store(2, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setInventoryItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(2, null, e);
            }
        }
        // There is no cast here: used as a statement, invokeExact is typed to return void, which
        // matches setInventoryItemType.
        try {
            ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Takes a builder and returns an ItemStack. buildItem and each of its siblings check their
     * linked site against this type.
     */
    private static java.lang.invoke.MethodType buildItemType() {
        Class<?>[] parameters = {ItemBuilder.class};
        return java.lang.invoke.MethodType.methodType(ItemStack.class, parameters);
    }

    /**
     * This is the last step of the first item's chain: it turns the named, enchanted and refined
     * builder into a stack. It owns cell 3.
     */
    private static ItemStack buildItem(ItemBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(3);
        if (link == null) {
            try {
                link = CallSiteLink.store(3, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(3, null, e);
            }
        }
        try {
            return (ItemStack) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * The same builder type goes in and out, so this step can sit anywhere in a chain.
     */
    private static java.lang.invoke.MethodType refineBuilderType() {
        Class<?>[] parameters = {ItemBuilder.class};
        return java.lang.invoke.MethodType.methodType(ItemBuilder.class, parameters);
    }

    /**
     * Runs after the enchantment and before the build for the first item. Its effect is whatever
     * member cell 4 resolves to.
     */
    private static ItemBuilder refineBuilder(ItemBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(4);
        if (link == null) {
            try {
                link = CallSiteLink.store(4, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", refineBuilderType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(4, null, e);
            }
        }
        try {
            return (ItemBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * The level is a primitive int, so a target declared with an Integer parameter would fail the
     * type check in linkSite.
     */
    private static java.lang.invoke.MethodType addEnchantType() {
        Class<?>[] parameters = {ItemBuilder.class, Enchantment.class, int.class};
        return java.lang.invoke.MethodType.methodType(ItemBuilder.class, parameters);
    }

    /**
     * Used only for the first item, with level intConstants[1]. Whatever loadEnchantment returns,
     * null included, is passed on as is.
     */
    private static ItemBuilder addEnchant(ItemBuilder builder, Enchantment enchantment, int level) {
        CallSiteLink link = CallSiteLink.cells.get(5);
        if (link == null) {
            try {
                link = CallSiteLink.store(5, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", addEnchantType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(5, null, e);
            }
        }
        try {
            return (ItemBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, enchantment, level);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Takes a builder and a String and returns a builder; every setName variant links against this
     * type.
     */
    private static java.lang.invoke.MethodType setNameType() {
        Class<?>[] parameters = {ItemBuilder.class, String.class};
        return java.lang.invoke.MethodType.methodType(ItemBuilder.class, parameters);
    }

    /**
     * Receives the String from toStringValue. Because it is the innermost builder call, the name
     * is set before addEnchant and refineBuilder run on the same builder.
     */
    private static ItemBuilder setName(ItemBuilder builder, String name) {
        CallSiteLink link = CallSiteLink.cells.get(6);
        if (link == null) {
            try {
                link = CallSiteLink.store(6, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setNameType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(6, null, e);
            }
        }
        try {
            return (ItemBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Takes no parameters, so the target can be a static getter or a static no-argument method,
     * both of which bootstrap can produce.
     */
    private static java.lang.invoke.MethodType loadMaterialType() {
        Class<?>[] parameters = {};
        return java.lang.invoke.MethodType.methodType(XMaterial.class, parameters);
    }

    /**
     * Takes no input, so every player's first item gets the same material source. It owns cell 7.
     */
    private static XMaterial loadMaterial() {
        CallSiteLink link = CallSiteLink.cells.get(7);
        if (link == null) {
            try {
                link = CallSiteLink.store(7, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", loadMaterialType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(7, null, e);
            }
        }
        try {
            return (XMaterial) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Takes a StringBuilder and returns a String; all toStringValue variants share it.
     */
    private static java.lang.invoke.MethodType toStringType() {
        Class<?>[] parameters = {StringBuilder.class};
        return java.lang.invoke.MethodType.methodType(String.class, parameters);
    }

    /**
     * Turns the assembled name builder into the String that setName receives. It owns cell 8.
     */
    private static String toStringValue(StringBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(8);
        if (link == null) {
            try {
                link = CallSiteLink.store(8, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(8, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Both calls of each append pair use this type. The builder is returned so the outer call can
     * chain onto the result of the inner one.
     */
    private static java.lang.invoke.MethodType appendTextType() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return java.lang.invoke.MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * This is the outer call of the pair, so it runs after appendTextTo has handled the player
     * name and adds the suffix second. With append targets, name Alex and suffix X give AlexX.
     */
    private static StringBuilder appendText(StringBuilder builder, String text) {
        CallSiteLink link = CallSiteLink.cells.get(9);
        if (link == null) {
            try {
                link = CallSiteLink.store(9, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(9, null, e);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * This is the inner call: it receives the fresh, empty StringBuilder from getDefault and the
     * player's name. It owns cell 10.
     */
    private static StringBuilder appendTextTo(StringBuilder builder, String text) {
        CallSiteLink link = CallSiteLink.cells.get(10);
        if (link == null) {
            try {
                link = CallSiteLink.store(10, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(10, null, e);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Takes a BukkitAPIPlayer and returns a String, matching the input that each name chain gets
     * from its conversion helper.
     */
    private static java.lang.invoke.MethodType playerNameType() {
        Class<?>[] parameters = {BukkitAPIPlayer.class};
        return java.lang.invoke.MethodType.methodType(String.class, parameters);
    }

    /**
     * Receives the BukkitAPIPlayer from toBukkitPlayer. Nothing is cached between items, so each
     * of the eight named items repeats the conversion and the name lookup.
     */
    private static String getPlayerName(BukkitAPIPlayer player) {
        CallSiteLink link = CallSiteLink.cells.get(11);
        if (link == null) {
            try {
                link = CallSiteLink.store(11, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", playerNameType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(11, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Takes the game player type and returns BukkitAPIPlayer; every conversion helper is checked
     * against it.
     */
    private static java.lang.invoke.MethodType toBukkitPlayerType() {
        Class<?>[] parameters = {SkyWarsFFAPlayer.class};
        return java.lang.invoke.MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    /**
     * This is the first helper called for the first item, because it sits innermost in that nested
     * chain. It owns cell 12.
     */
    private static BukkitAPIPlayer toBukkitPlayer(SkyWarsFFAPlayer player) {
        CallSiteLink link = CallSiteLink.cells.get(12);
        if (link == null) {
            try {
                link = CallSiteLink.store(12, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", toBukkitPlayerType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(12, null, e);
            }
        }
        try {
            return (BukkitAPIPlayer) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Takes no parameters and returns Enchantment, the same class classSlots holds at index 1.
     */
    private static java.lang.invoke.MethodType loadEnchantmentType() {
        Class<?>[] parameters = {};
        return java.lang.invoke.MethodType.methodType(Enchantment.class, parameters);
    }

    /**
     * Its only use is the first item's enchantment, and it takes no input, so the enchantment does
     * not depend on the player.
     */
    private static Enchantment loadEnchantment() {
        CallSiteLink link = CallSiteLink.cells.get(13);
        if (link == null) {
            try {
                link = CallSiteLink.store(13, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", loadEnchantmentType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(13, null, e);
            }
        }
        try {
            return (Enchantment) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Places the second item at slot intConstants[1], using its own cell 14 although its type
     * matches setInventoryItem.
     */
    private static void setInventoryItemAt(Inventory inventory, int slot, ItemStack item) {
        CallSiteLink link = CallSiteLink.cells.get(14);
        if (link == null) {
            try {
                link = CallSiteLink.store(14, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setInventoryItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(14, null, e);
            }
        }
        try {
            ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Builds the second item from a builder that has a name and a refine step but no enchantment.
     * It owns cell 15.
     */
    private static ItemStack buildItemAt(ItemBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(15);
        if (link == null) {
            try {
                link = CallSiteLink.store(15, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(15, null, e);
            }
        }
        try {
            return (ItemStack) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Refines the second item right after naming; with no enchantment in this chain, it is the
     * only change between name and build.
     */
    private static ItemBuilder refineBuilderAt(ItemBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(16);
        if (link == null) {
            try {
                link = CallSiteLink.store(16, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", refineBuilderType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(16, null, e);
            }
        }
        try {
            return (ItemBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Names the second item's builder with the String from toStringValueAt. It owns cell 17.
     */
    private static ItemBuilder setNameAt(ItemBuilder builder, String name) {
        CallSiteLink link = CallSiteLink.cells.get(17);
        if (link == null) {
            try {
                link = CallSiteLink.store(17, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setNameType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(17, null, e);
            }
        }
        try {
            return (ItemBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Supplies the second item's material through its own cell 18, separate from loadMaterial, so
     * the two items can resolve to different sources.
     */
    private static XMaterial loadMaterialAt() {
        CallSiteLink link = CallSiteLink.cells.get(18);
        if (link == null) {
            try {
                link = CallSiteLink.store(18, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", loadMaterialType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(18, null, e);
            }
        }
        try {
            return (XMaterial) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Finishes the second item's name builder into the String passed to setNameAt.
     */
    private static String toStringValueAt(StringBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(19);
        if (link == null) {
            try {
                link = CallSiteLink.store(19, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(19, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * The outer append of the second name adds the suffix at encryptedStrings[intConstants[4]]
     * after the player name.
     */
    private static StringBuilder appendTextAt(StringBuilder builder, String text) {
        CallSiteLink link = CallSiteLink.cells.get(20);
        if (link == null) {
            try {
                link = CallSiteLink.store(20, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(20, null, e);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * The inner append of the second name starts from a new empty StringBuilder, so nothing
     * carries over from the first item's name.
     */
    private static StringBuilder appendTextAgain(StringBuilder builder, String text) {
        CallSiteLink link = CallSiteLink.cells.get(21);
        if (link == null) {
            try {
                link = CallSiteLink.store(21, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(21, null, e);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Reads the name for the second item from its own conversion result. It owns cell 22.
     */
    private static String getPlayerNameAt(BukkitAPIPlayer player) {
        CallSiteLink link = CallSiteLink.cells.get(22);
        if (link == null) {
            try {
                link = CallSiteLink.store(22, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", playerNameType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(22, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Converts the game player again for the second item, using cell 23.
     */
    private static BukkitAPIPlayer toBukkitPlayerAt(SkyWarsFFAPlayer player) {
        CallSiteLink link = CallSiteLink.cells.get(23);
        if (link == null) {
            try {
                link = CallSiteLink.store(23, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", toBukkitPlayerType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(23, null, e);
            }
        }
        try {
            return (BukkitAPIPlayer) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Places the shop item at slot intConstants[3]. It owns cell 24.
     */
    private static void setInventoryItemBelow(Inventory inventory, int slot, ItemStack item) {
        CallSiteLink link = CallSiteLink.cells.get(24);
        if (link == null) {
            try {
                link = CallSiteLink.store(24, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setInventoryItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(24, null, e);
            }
        }
        try {
            ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * This is the only item source whose type takes the game player directly rather than the
     * converted player.
     */
    private static java.lang.invoke.MethodType shopItemType() {
        Class<?>[] parameters = {ShopBlock.class, SkyWarsFFAPlayer.class};
        return java.lang.invoke.MethodType.methodType(ItemStack.class, parameters);
    }

    /**
     * The only item that depends on the player for more than its name. Whatever the target
     * returns, null included, goes straight into the inventory call.
     */
    private static ItemStack getShopItem(ShopBlock block, SkyWarsFFAPlayer player) {
        CallSiteLink link = CallSiteLink.cells.get(25);
        if (link == null) {
            try {
                link = CallSiteLink.store(25, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", shopItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(25, null, e);
            }
        }
        try {
            return (ItemStack) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(block, player);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Takes no parameters and returns ShopBlock, so the target can be a static field or a static
     * no-argument method.
     */
    private static java.lang.invoke.MethodType loadShopBlockType() {
        Class<?>[] parameters = {};
        return java.lang.invoke.MethodType.methodType(ShopBlock.class, parameters);
    }

    /**
     * Supplies the ShopBlock for getShopItem without any input, so every player's shop item starts
     * from the same source.
     */
    private static ShopBlock loadShopBlock() {
        CallSiteLink link = CallSiteLink.cells.get(26);
        if (link == null) {
            try {
                link = CallSiteLink.store(26, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", loadShopBlockType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(26, null, e);
            }
        }
        try {
            return (ShopBlock) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Places the fourth item, the one with an amount, at slot intConstants[4]. It owns cell 27.
     */
    private static void setInventoryItemAbove(Inventory inventory, int slot, ItemStack item) {
        CallSiteLink link = CallSiteLink.cells.get(27);
        if (link == null) {
            try {
                link = CallSiteLink.store(27, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setInventoryItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(27, null, e);
            }
        }
        try {
            ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Builds the fourth item after its amount is set, so the stack carries that amount. It owns
     * cell 28.
     */
    private static ItemStack buildItemFrom(ItemBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(28);
        if (link == null) {
            try {
                link = CallSiteLink.store(28, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(28, null, e);
            }
        }
        try {
            return (ItemStack) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Takes a builder and a plain int amount and returns a builder; setAmount and
     * setAmountTrailing both link against it.
     */
    private static java.lang.invoke.MethodType setAmountType() {
        Class<?>[] parameters = {ItemBuilder.class, int.class};
        return java.lang.invoke.MethodType.methodType(ItemBuilder.class, parameters);
    }

    /**
     * Sets the fourth item's amount to intConstants[4] as the last builder step before building.
     * It owns cell 29.
     */
    private static ItemBuilder setAmount(ItemBuilder builder, int amount) {
        CallSiteLink link = CallSiteLink.cells.get(29);
        if (link == null) {
            try {
                link = CallSiteLink.store(29, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setAmountType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(29, null, e);
            }
        }
        try {
            return (ItemBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, amount);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Refines the fourth item after its name and before its amount, which is the reverse of the
     * first item's order of name, enchantment, then refine.
     */
    private static ItemBuilder refineBuilderBelow(ItemBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(30);
        if (link == null) {
            try {
                link = CallSiteLink.store(30, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", refineBuilderType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(30, null, e);
            }
        }
        try {
            return (ItemBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Names the fourth item with the String from toStringValueBelow. It owns cell 31.
     */
    private static ItemBuilder setNameBelow(ItemBuilder builder, String name) {
        CallSiteLink link = CallSiteLink.cells.get(31);
        if (link == null) {
            try {
                link = CallSiteLink.store(31, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setNameType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(31, null, e);
            }
        }
        try {
            return (ItemBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Supplies the fourth item's material. It owns cell 32.
     */
    private static XMaterial loadMaterialBelow() {
        CallSiteLink link = CallSiteLink.cells.get(32);
        if (link == null) {
            try {
                link = CallSiteLink.store(32, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", loadMaterialType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(32, null, e);
            }
        }
        try {
            return (XMaterial) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Turns the fourth item's name builder into a String. It owns cell 33.
     */
    private static String toStringValueBelow(StringBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(33);
        if (link == null) {
            try {
                link = CallSiteLink.store(33, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(33, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * The outer append of the fourth name adds the suffix at encryptedStrings[intConstants[5]].
     */
    private static StringBuilder appendTextBelow(StringBuilder builder, String text) {
        CallSiteLink link = CallSiteLink.cells.get(34);
        if (link == null) {
            try {
                link = CallSiteLink.store(34, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(34, null, e);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * The inner append of the fourth name receives the player name first. It owns cell 35.
     */
    private static StringBuilder appendTextNext(StringBuilder builder, String text) {
        CallSiteLink link = CallSiteLink.cells.get(35);
        if (link == null) {
            try {
                link = CallSiteLink.store(35, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(35, null, e);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Reads the name for the fourth item from its own conversion result. It owns cell 36.
     */
    private static String getPlayerNameBelow(BukkitAPIPlayer player) {
        CallSiteLink link = CallSiteLink.cells.get(36);
        if (link == null) {
            try {
                link = CallSiteLink.store(36, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", playerNameType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(36, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Converts the game player for the fourth item. It owns cell 37.
     */
    private static BukkitAPIPlayer toBukkitPlayerBelow(SkyWarsFFAPlayer player) {
        CallSiteLink link = CallSiteLink.cells.get(37);
        if (link == null) {
            try {
                link = CallSiteLink.store(37, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", toBukkitPlayerType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(37, null, e);
            }
        }
        try {
            return (BukkitAPIPlayer) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Places the fifth item at slot intConstants[5]. It owns cell 38.
     */
    private static void setInventoryItemLast(Inventory inventory, int slot, ItemStack item) {
        CallSiteLink link = CallSiteLink.cells.get(38);
        if (link == null) {
            try {
                link = CallSiteLink.store(38, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setInventoryItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(38, null, e);
            }
        }
        try {
            ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Builds the fifth item directly after naming, since that chain has no refine or amount step.
     */
    private static ItemStack buildItemLast(ItemBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(39);
        if (link == null) {
            try {
                link = CallSiteLink.store(39, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(39, null, e);
            }
        }
        try {
            return (ItemStack) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Names the fifth item. It owns cell 40.
     */
    private static ItemBuilder setNameLast(ItemBuilder builder, String name) {
        CallSiteLink link = CallSiteLink.cells.get(40);
        if (link == null) {
            try {
                link = CallSiteLink.store(40, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setNameType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(40, null, e);
            }
        }
        try {
            return (ItemBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Supplies the fifth item's material. It owns cell 41.
     */
    private static XMaterial loadMaterialLast() {
        CallSiteLink link = CallSiteLink.cells.get(41);
        if (link == null) {
            try {
                link = CallSiteLink.store(41, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", loadMaterialType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(41, null, e);
            }
        }
        try {
            return (XMaterial) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Finishes the fifth item's name. It owns cell 42.
     */
    private static String toStringValueLast(StringBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(42);
        if (link == null) {
            try {
                link = CallSiteLink.store(42, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(42, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * The outer append of the fifth name adds the suffix at encryptedStrings[intConstants[6]].
     */
    private static StringBuilder appendTextFinal(StringBuilder builder, String text) {
        CallSiteLink link = CallSiteLink.cells.get(43);
        if (link == null) {
            try {
                link = CallSiteLink.store(43, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(43, null, e);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * The inner append of the fifth name starts from an empty builder and the player name. It owns
     * cell 44.
     */
    private static StringBuilder appendTextEnd(StringBuilder builder, String text) {
        CallSiteLink link = CallSiteLink.cells.get(44);
        if (link == null) {
            try {
                link = CallSiteLink.store(44, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(44, null, e);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Reads the name for the fifth item. It owns cell 45.
     */
    private static String getPlayerNameEnd(BukkitAPIPlayer player) {
        CallSiteLink link = CallSiteLink.cells.get(45);
        if (link == null) {
            try {
                link = CallSiteLink.store(45, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", playerNameType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(45, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Converts the game player for the fifth item. It owns cell 46.
     */
    private static BukkitAPIPlayer toBukkitPlayerEnd(SkyWarsFFAPlayer player) {
        CallSiteLink link = CallSiteLink.cells.get(46);
        if (link == null) {
            try {
                link = CallSiteLink.store(46, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", toBukkitPlayerType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(46, null, e);
            }
        }
        try {
            return (BukkitAPIPlayer) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Places the sixth item at slot intConstants[6]. It owns cell 47.
     */
    private static void setInventoryItemFinal(Inventory inventory, int slot, ItemStack item) {
        CallSiteLink link = CallSiteLink.cells.get(47);
        if (link == null) {
            try {
                link = CallSiteLink.store(47, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setInventoryItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(47, null, e);
            }
        }
        try {
            ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Builds the sixth item directly after naming. It owns cell 48.
     */
    private static ItemStack buildItemFinal(ItemBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(48);
        if (link == null) {
            try {
                link = CallSiteLink.store(48, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(48, null, e);
            }
        }
        try {
            return (ItemStack) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Names the sixth item. It owns cell 49.
     */
    private static ItemBuilder setNameFinal(ItemBuilder builder, String name) {
        CallSiteLink link = CallSiteLink.cells.get(49);
        if (link == null) {
            try {
                link = CallSiteLink.store(49, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setNameType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(49, null, e);
            }
        }
        try {
            return (ItemBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Supplies the sixth item's material. It owns cell 50.
     */
    private static XMaterial loadMaterialFinal() {
        CallSiteLink link = CallSiteLink.cells.get(50);
        if (link == null) {
            try {
                link = CallSiteLink.store(50, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", loadMaterialType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(50, null, e);
            }
        }
        try {
            return (XMaterial) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Finishes the sixth item's name. It owns cell 51.
     */
    private static String toStringValueFinal(StringBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(51);
        if (link == null) {
            try {
                link = CallSiteLink.store(51, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(51, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * The outer append of the sixth name adds the suffix at encryptedStrings[intConstants[7]].
     */
    private static StringBuilder appendTextTail(StringBuilder builder, String text) {
        CallSiteLink link = CallSiteLink.cells.get(52);
        if (link == null) {
            try {
                link = CallSiteLink.store(52, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(52, null, e);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * The inner append of the sixth name. It owns cell 53.
     */
    private static StringBuilder appendTextRest(StringBuilder builder, String text) {
        CallSiteLink link = CallSiteLink.cells.get(53);
        if (link == null) {
            try {
                link = CallSiteLink.store(53, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(53, null, e);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Reads the name for the sixth item. It owns cell 54.
     */
    private static String getPlayerNameRest(BukkitAPIPlayer player) {
        CallSiteLink link = CallSiteLink.cells.get(54);
        if (link == null) {
            try {
                link = CallSiteLink.store(54, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", playerNameType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(54, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Converts the game player for the sixth item. It owns cell 55.
     */
    private static BukkitAPIPlayer toBukkitPlayerRest(SkyWarsFFAPlayer player) {
        CallSiteLink link = CallSiteLink.cells.get(55);
        if (link == null) {
            try {
                link = CallSiteLink.store(55, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", toBukkitPlayerType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(55, null, e);
            }
        }
        try {
            return (BukkitAPIPlayer) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Places the seventh item, the second one with an amount, at slot intConstants[7]. It owns
     * cell 56.
     */
    private static void setInventoryItemTrailing(Inventory inventory, int slot, ItemStack item) {
        CallSiteLink link = CallSiteLink.cells.get(56);
        if (link == null) {
            try {
                link = CallSiteLink.store(56, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setInventoryItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(56, null, e);
            }
        }
        try {
            ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Builds the seventh item after its amount is applied. It owns cell 57.
     */
    private static ItemStack buildItemTrailing(ItemBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(57);
        if (link == null) {
            try {
                link = CallSiteLink.store(57, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(57, null, e);
            }
        }
        try {
            return (ItemStack) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Applies amount intConstants[9] to the seventh item. There is no refine step in this chain,
     * so the amount follows the name directly.
     */
    private static ItemBuilder setAmountTrailing(ItemBuilder builder, int amount) {
        CallSiteLink link = CallSiteLink.cells.get(58);
        if (link == null) {
            try {
                link = CallSiteLink.store(58, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setAmountType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(58, null, e);
            }
        }
        try {
            return (ItemBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, amount);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Names the seventh item before the amount is set. It owns cell 59.
     */
    private static ItemBuilder setNameTrailing(ItemBuilder builder, String name) {
        CallSiteLink link = CallSiteLink.cells.get(59);
        if (link == null) {
            try {
                link = CallSiteLink.store(59, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setNameType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(59, null, e);
            }
        }
        try {
            return (ItemBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Supplies the seventh item's material. It owns cell 60.
     */
    private static XMaterial loadMaterialTrailing() {
        CallSiteLink link = CallSiteLink.cells.get(60);
        if (link == null) {
            try {
                link = CallSiteLink.store(60, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", loadMaterialType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(60, null, e);
            }
        }
        try {
            return (XMaterial) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Finishes the seventh item's name. It owns cell 61.
     */
    private static String toStringValueTrailing(StringBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(61);
        if (link == null) {
            try {
                link = CallSiteLink.store(61, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(61, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * The outer append of the seventh name adds the suffix at encryptedStrings[intConstants[8]].
     */
    private static StringBuilder appendTextClose(StringBuilder builder, String text) {
        CallSiteLink link = CallSiteLink.cells.get(62);
        if (link == null) {
            try {
                link = CallSiteLink.store(62, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(62, null, e);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * The inner append of the seventh name. It owns cell 63.
     */
    private static StringBuilder appendTextClosing(StringBuilder builder, String text) {
        CallSiteLink link = CallSiteLink.cells.get(63);
        if (link == null) {
            try {
                link = CallSiteLink.store(63, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(63, null, e);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Reads the name for the seventh item. It owns cell 64.
     */
    private static String getPlayerNameClosing(BukkitAPIPlayer player) {
        CallSiteLink link = CallSiteLink.cells.get(64);
        if (link == null) {
            try {
                link = CallSiteLink.store(64, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", playerNameType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(64, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Converts the game player for the seventh item. It owns cell 65.
     */
    private static BukkitAPIPlayer toBukkitPlayerClosing(SkyWarsFFAPlayer player) {
        CallSiteLink link = CallSiteLink.cells.get(65);
        if (link == null) {
            try {
                link = CallSiteLink.store(65, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", toBukkitPlayerType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(65, null, e);
            }
        }
        try {
            return (BukkitAPIPlayer) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Places the eighth item at slot intConstants[8]. It owns cell 66.
     */
    private static void setInventoryItemEnd(Inventory inventory, int slot, ItemStack item) {
        CallSiteLink link = CallSiteLink.cells.get(66);
        if (link == null) {
            try {
                link = CallSiteLink.store(66, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setInventoryItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(66, null, e);
            }
        }
        try {
            ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Builds the eighth item directly after naming. It owns cell 67.
     */
    private static ItemStack buildItemEnd(ItemBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(67);
        if (link == null) {
            try {
                link = CallSiteLink.store(67, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(67, null, e);
            }
        }
        try {
            return (ItemStack) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Names the eighth item. It owns cell 68.
     */
    private static ItemBuilder setNameEnd(ItemBuilder builder, String name) {
        CallSiteLink link = CallSiteLink.cells.get(68);
        if (link == null) {
            try {
                link = CallSiteLink.store(68, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setNameType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(68, null, e);
            }
        }
        try {
            return (ItemBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Supplies the eighth item's material. It owns cell 69.
     */
    private static XMaterial loadMaterialEnd() {
        CallSiteLink link = CallSiteLink.cells.get(69);
        if (link == null) {
            try {
                link = CallSiteLink.store(69, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", loadMaterialType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(69, null, e);
            }
        }
        try {
            return (XMaterial) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Finishes the eighth item's name. It owns cell 70.
     */
    private static String toStringValueEnd(StringBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(70);
        if (link == null) {
            try {
                link = CallSiteLink.store(70, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(70, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * The outer append of the eighth name adds the suffix at encryptedStrings[intConstants[10]].
     */
    private static StringBuilder appendTextStop(StringBuilder builder, String text) {
        CallSiteLink link = CallSiteLink.cells.get(71);
        if (link == null) {
            try {
                link = CallSiteLink.store(71, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(71, null, e);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * The inner append of the eighth name. It owns cell 72.
     */
    private static StringBuilder appendTextHalt(StringBuilder builder, String text) {
        CallSiteLink link = CallSiteLink.cells.get(72);
        if (link == null) {
            try {
                link = CallSiteLink.store(72, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(72, null, e);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Reads the name for the eighth item. It owns cell 73.
     */
    private static String getPlayerNameHalt(BukkitAPIPlayer player) {
        CallSiteLink link = CallSiteLink.cells.get(73);
        if (link == null) {
            try {
                link = CallSiteLink.store(73, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", playerNameType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(73, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Converts the game player for the eighth item. It owns cell 74.
     */
    private static BukkitAPIPlayer toBukkitPlayerHalt(SkyWarsFFAPlayer player) {
        CallSiteLink link = CallSiteLink.cells.get(74);
        if (link == null) {
            try {
                link = CallSiteLink.store(74, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", toBukkitPlayerType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(74, null, e);
            }
        }
        try {
            return (BukkitAPIPlayer) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Places the ninth and last item at slot intConstants[10]. It owns cell 75.
     */
    private static void setInventoryItemStop(Inventory inventory, int slot, ItemStack item) {
        CallSiteLink link = CallSiteLink.cells.get(75);
        if (link == null) {
            try {
                link = CallSiteLink.store(75, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setInventoryItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(75, null, e);
            }
        }
        try {
            ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Builds the ninth item directly after naming. It owns cell 76.
     */
    private static ItemStack buildItemStop(ItemBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(76);
        if (link == null) {
            try {
                link = CallSiteLink.store(76, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(76, null, e);
            }
        }
        try {
            return (ItemStack) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Names the ninth item. It owns cell 77.
     */
    private static ItemBuilder setNameStop(ItemBuilder builder, String name) {
        CallSiteLink link = CallSiteLink.cells.get(77);
        if (link == null) {
            try {
                link = CallSiteLink.store(77, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setNameType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(77, null, e);
            }
        }
        try {
            return (ItemBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Supplies the ninth item's material. It owns cell 78.
     */
    private static XMaterial loadMaterialStop() {
        CallSiteLink link = CallSiteLink.cells.get(78);
        if (link == null) {
            try {
                link = CallSiteLink.store(78, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", loadMaterialType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(78, null, e);
            }
        }
        try {
            return (XMaterial) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Finishes the ninth item's name. It owns cell 79.
     */
    private static String toStringValueStop(StringBuilder builder) {
        CallSiteLink link = CallSiteLink.cells.get(79);
        if (link == null) {
            try {
                link = CallSiteLink.store(79, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(79, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * The outer append of the ninth name adds the suffix at encryptedStrings[intConstants[2]].
     */
    private static StringBuilder appendTextQuit(StringBuilder builder, String text) {
        CallSiteLink link = CallSiteLink.cells.get(80);
        if (link == null) {
            try {
                link = CallSiteLink.store(80, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(80, null, e);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * The inner append of the ninth name. It owns cell 81.
     */
    private static StringBuilder appendTextExit(StringBuilder builder, String text) {
        CallSiteLink link = CallSiteLink.cells.get(81);
        if (link == null) {
            try {
                link = CallSiteLink.store(81, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(81, null, e);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Reads the name for the ninth item. It owns cell 82.
     */
    private static String getPlayerNameExit(BukkitAPIPlayer player) {
        CallSiteLink link = CallSiteLink.cells.get(82);
        if (link == null) {
            try {
                link = CallSiteLink.store(82, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", playerNameType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(82, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Converts the game player for the ninth item. It owns cell 83.
     */
    private static BukkitAPIPlayer toBukkitPlayerExit(SkyWarsFFAPlayer player) {
        CallSiteLink link = CallSiteLink.cells.get(83);
        if (link == null) {
            try {
                link = CallSiteLink.store(83, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", toBukkitPlayerType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(83, null, e);
            }
        }
        try {
            return (BukkitAPIPlayer) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Takes a material and returns an ItemStack; it is used only for the icon passed to the Kit
     * constructor.
     */
    private static java.lang.invoke.MethodType toItemStackType() {
        Class<?>[] parameters = {XMaterial.class};
        return java.lang.invoke.MethodType.methodType(ItemStack.class, parameters);
    }

    /**
     * Turns the icon material into the ItemStack for the super call. It runs during construction,
     * so a link failure here stops the kit from being created.
     */
    private static ItemStack toItemStack(XMaterial material) {
        CallSiteLink link = CallSiteLink.cells.get(84);
        if (link == null) {
            try {
                link = CallSiteLink.store(84, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", toItemStackType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(84, null, e);
            }
        }
        try {
            return (ItemStack) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(material);
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    /**
     * Supplies the icon material and owns cell 85, the highest index, which the 86-entry cell
     * array just fits.
     */
    private static XMaterial loadMaterialExit() {
        CallSiteLink link = CallSiteLink.cells.get(85);
        if (link == null) {
            try {
                link = CallSiteLink.store(85, CallSiteLink.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", loadMaterialType()), null);
            } catch (LinkageError e) {
                link = CallSiteLink.store(85, null, e);
            }
        }
        try {
            return (XMaterial) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLink.rethrow(t);
        }
    }

    static {
        // Must run first, because the other two steps read every size and index from intConstants.
        initIntConstants();
        // Must run before initStringSlots, which copies its entries; in the reverse order every
        // slot would be null.
        initEncryptedStrings();
        // Runs last; bootstrap reads stringSlots and classSlots, so no helper can link before this
        // step completes.
        initStringSlots();
    }

    /**
     * Holds the field types for bootstrap's field lookups. These fields are declared after the
     * static block without initializers, so nothing resets them after it runs; adding an
     * initializer, even = null, would overwrite the filled arrays.
     */
    private static Class[] classSlots;
    /**
     * Holds packed member entries, indexed by the number parsed from a call site's name; each
     * splits into class, member, type and kind parts.
     */
    private static String[] stringSlots;

    /**
     * A shared table of small ints used as indices, sizes and amounts throughout the class.
     * Changing one value moves every slot, string and lookup that reads it.
     */
    private static int[] intConstants;

    private static void initIntConstants() {
        // The table has 36 entries, each a constant expression. Entry 0 is a value ANDed with its
        // own complement and so is 0, and the one-, two- and three-space lengths make entries 1, 3
        // and 4 equal to 1, 2 and 3.
        intConstants = new int[36];
        intConstants[0] = ((0x3e ^ 0x1f) & ~(0x43 ^ 0x62));
        intConstants[1] = (" ".length());
        intConstants[2] = (0x50 ^ 0x59);
        intConstants[3] = ("  ".length());
        intConstants[4] = ("   ".length());
        intConstants[5] = ((118 + 36 - -12 + 5) ^ (94 + 70 - 152 + 163));
        intConstants[6] = (0xc3 ^ 0xc6);
        intConstants[7] = (0x79 ^ 0x3b ^ (0x72 ^ 0x36));
        intConstants[8] = (0x28 ^ 0x2f);
        intConstants[9] = (4 ^ 0xf);
        intConstants[10] = (0x7e ^ 0x2c ^ (0x2b ^ 0x71));
        intConstants[11] = ((143 + 82 - 127 + 49) ^ (85 + 61 - 43 + 50));
        intConstants[12] = (0x66 ^ 0x7e);
        intConstants[13] = (0x8d ^ 0x81);
        intConstants[14] = (0xf1 ^ 0xb0 ^ (0x25 ^ 0x69));
        intConstants[15] = ((11 + 47 - -49 + 36) ^ (3 + 56 - -42 + 28));
        intConstants[16] = (0x1d ^ 0x7b ^ (0xe7 ^ 0x8e));
        intConstants[17] = (0x78 ^ 0x68);
        intConstants[18] = (0xc8 ^ 0x87 ^ (0x7a ^ 0x24));
        intConstants[19] = (0x1d ^ 8);
        intConstants[20] = (0x17 ^ 5);
        intConstants[21] = (" ".length() ^ (0x4f ^ 0x5d));
        intConstants[22] = (0x10 ^ 4);
        intConstants[23] = (0x31 ^ 0x27);
        intConstants[24] = (0x78 ^ 0x6f);
        intConstants[25] = (0x20 ^ 0x1a ^ (0xe0 ^ 0xc3));
        intConstants[26] = (0x13 ^ 9);
        intConstants[27] = (0x40 ^ 0x5b);
        intConstants[28] = (0x3f ^ 0x25 ^ (0x45 ^ 0x43));
        intConstants[29] = (0xd ^ 0x10);
        intConstants[30] = (0x82 ^ 0x9c);
        intConstants[31] = (0xfb ^ 0x8f ^ (0x2d ^ 0x46));
        intConstants[32] = ((81 + 24 - -14 + 42) ^ (100 + 1 - 11 + 39));
        intConstants[33] = (0xac ^ 0x8d);
        intConstants[34] = (0x86 ^ 0xa4);
        intConstants[35] = (0xa5 ^ 0x86);
    }

    private static String[] encryptedStrings;

    private static void initEncryptedStrings() {
        // Sized by intConstants[35]. An entry whose DES decoder fails holds null, while an
        // exception from decryptXor escapes the static block and stops class initialization.
        encryptedStrings = new String[intConstants[35]];
        // Entry intConstants[0] is the kit name given to the Kit constructor, and the next entry
        // is the inventory title.
        encryptedStrings[intConstants[0]] = decryptDesTruncated("", "");
        encryptedStrings[intConstants[1]] = decryptDesTruncated("", "");
        // This entry is the first item's name suffix; the entries down to index intConstants[10]
        // supply the other name suffixes.
        encryptedStrings[intConstants[3]] = decryptDesTruncated("", "");
        encryptedStrings[intConstants[4]] = decryptXor("", "");
        encryptedStrings[intConstants[5]] = decryptXor("", "");
        encryptedStrings[intConstants[6]] = decryptDesKeyed("", "");
        encryptedStrings[intConstants[7]] = decryptDesTruncated("", "");
        encryptedStrings[intConstants[8]] = decryptDesKeyed("", "");
        encryptedStrings[intConstants[10]] = decryptDesTruncated("", "");
        // Index intConstants[2] is only a table position here. This entry is the ninth item's
        // suffix, even though the same index value sets the inventory size.
        encryptedStrings[intConstants[2]] = decryptXor("", "");
        // This entry is the separator that bootstrap splits each packed entry on.
        encryptedStrings[intConstants[11]] = decryptXor("", "");
        // From here on, entries are not read directly but are copied into stringSlots by
        // initStringSlots as packed member entries.
        encryptedStrings[intConstants[9]] = decryptDesTruncated("",
                "");
        encryptedStrings[intConstants[13]] = decryptDesTruncated("",
                "");
        encryptedStrings[intConstants[14]] = decryptDesTruncated("",
                "");
        encryptedStrings[intConstants[15]] = decryptDesTruncated("",
                "");
        encryptedStrings[intConstants[16]] = decryptDesKeyed("",
                "");
        encryptedStrings[intConstants[17]] = decryptXor("",
                "");
        encryptedStrings[intConstants[18]] = decryptDesTruncated("",
                "");
        encryptedStrings[intConstants[20]] = decryptXor("",
                "");
        encryptedStrings[intConstants[21]] = decryptDesTruncated("",
                "");
        encryptedStrings[intConstants[22]] = decryptXor("",
                "");
        encryptedStrings[intConstants[19]] = decryptDesKeyed("",
                "");
        encryptedStrings[intConstants[23]] = decryptDesKeyed("",
                "");
        encryptedStrings[intConstants[24]] = decryptDesTruncated("",
                "");
        encryptedStrings[intConstants[12]] = decryptDesKeyed("",
                "");
        encryptedStrings[intConstants[25]] = decryptXor("",
                "");
        encryptedStrings[intConstants[26]] = decryptXor("",
                "");
        encryptedStrings[intConstants[27]] = decryptDesKeyed("",
                "");
        encryptedStrings[intConstants[28]] = decryptDesKeyed("",
                "");
        encryptedStrings[intConstants[29]] = decryptDesTruncated("",
                "");
        encryptedStrings[intConstants[30]] = decryptDesKeyed("",
                "");
        encryptedStrings[intConstants[31]] = decryptDesTruncated("",
                "");
        encryptedStrings[intConstants[32]] = decryptDesKeyed("",
                "");
        encryptedStrings[intConstants[33]] = decryptDesTruncated("",
                "");
        encryptedStrings[intConstants[34]] = decryptDesTruncated("",
                "");
    }

    private static void initStringSlots() {
        // Sized by intConstants[12]. A call site name that parses to an index outside this range
        // makes bootstrap fail, and that site's cell stores the error.
        stringSlots = new String[intConstants[12]];
        // Entries are copied by reference, and both the slot and the source index come from
        // intConstants, so the order of these assignments does not matter.
        stringSlots[intConstants[1]] = encryptedStrings[intConstants[9]];
        stringSlots[intConstants[0]] = encryptedStrings[intConstants[13]];
        stringSlots[intConstants[10]] = encryptedStrings[intConstants[14]];
        stringSlots[intConstants[4]] = encryptedStrings[intConstants[15]];
        stringSlots[intConstants[16]] = encryptedStrings[intConstants[16]];
        stringSlots[intConstants[6]] = encryptedStrings[intConstants[17]];
        stringSlots[intConstants[7]] = encryptedStrings[intConstants[18]];
        stringSlots[intConstants[19]] = encryptedStrings[intConstants[20]];
        stringSlots[intConstants[13]] = encryptedStrings[intConstants[21]];
        stringSlots[intConstants[17]] = encryptedStrings[intConstants[22]];
        stringSlots[intConstants[22]] = encryptedStrings[intConstants[19]];
        stringSlots[intConstants[14]] = encryptedStrings[intConstants[23]];
        stringSlots[intConstants[5]] = encryptedStrings[intConstants[24]];
        stringSlots[intConstants[24]] = encryptedStrings[intConstants[12]];
        stringSlots[intConstants[2]] = encryptedStrings[intConstants[25]];
        stringSlots[intConstants[15]] = encryptedStrings[intConstants[26]];
        stringSlots[intConstants[8]] = encryptedStrings[intConstants[27]];
        stringSlots[intConstants[11]] = encryptedStrings[intConstants[28]];
        stringSlots[intConstants[21]] = encryptedStrings[intConstants[29]];
        stringSlots[intConstants[18]] = encryptedStrings[intConstants[30]];
        stringSlots[intConstants[9]] = encryptedStrings[intConstants[31]];
        stringSlots[intConstants[23]] = encryptedStrings[intConstants[32]];
        stringSlots[intConstants[20]] = encryptedStrings[intConstants[33]];
        stringSlots[intConstants[3]] = encryptedStrings[intConstants[34]];
        // There are only two field types, at indices 0 and 1; a packed field entry naming any
        // other index fails inside bootstrap.
        classSlots = new Class[intConstants[3]];
        classSlots[intConstants[0]] = XMaterial.class;
        classSlots[intConstants[1]] = Enchantment.class;
    }

    /**
     * Base64-decodes the input to UTF-8 text and XORs each character with the key, cycling through
     * the key from position intConstants[0] (0). For example, decoded chars c0, c1, c2 with key
     * chars k0, k1 give c0^k0, c1^k1, c2^k0. There is no catch, so errors reach the static block.
     */
    private static String decryptXor(String ciphertext, String key) {
        ciphertext = new String(java.util.Base64.getDecoder().decode(ciphertext.getBytes(java.nio.charset.StandardCharsets.UTF_8)), java.nio.charset.StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int idx = intConstants[0];
        for (char c : ciphertext.toCharArray()) {
            // Works on 16-bit chars, not bytes, so characters above 0xFF in the decoded text are
            // XORed in full.
            sb.append((char) (c ^ keyChars[idx % keyChars.length]));
            idx++;
        }
        return String.valueOf(sb);
    }

    /**
     * Derives the key from the full digest of the passphrase's UTF-8 bytes, using the digest and
     * cipher algorithms named by the given strings. It then Base64-decodes and decrypts the text
     * and reads the result as UTF-8. Any failure is printed and yields null.
     */
    private static String decryptDesKeyed(String ciphertext, String passphrase) {
        try {
            javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(java.security.MessageDigest.getInstance("").digest(passphrase.getBytes(java.nio.charset.StandardCharsets.UTF_8)), "");
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("");
            // Mode intConstants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[3], keySpec);
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(ciphertext.getBytes(java.nio.charset.StandardCharsets.UTF_8))), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same steps as decryptDesKeyed, except that the key and cipher are DES and
     * Arrays.copyOf cuts the digest to intConstants[10] bytes, padding with zeros if it is
     * shorter.
     */
    private static String decryptDesTruncated(String ciphertext, String passphrase) {
        try {
            // SecretKeySpec accepts any length, but DES cipher init needs an 8-byte key, so a
            // different copy length shows up as InvalidKeyException at init and ends as null
            // below.
            javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("").digest(passphrase.getBytes(java.nio.charset.StandardCharsets.UTF_8)), intConstants[10]), "DES");
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES");
            cipher.init(intConstants[3], keySpec);
            // Plain DES uses the provider's default mode and padding, so ciphertext produced under
            // other settings fails in doFinal and returns null.
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(ciphertext.getBytes(java.nio.charset.StandardCharsets.UTF_8))), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // A null here ends up in encryptedStrings and possibly in stringSlots, where
            // bootstrap's split throws NullPointerException; that is caught there and recorded as
            // a failed link.
            return null;
        }
    }

}
