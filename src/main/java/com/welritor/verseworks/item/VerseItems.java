package com.welritor.verseworks.item;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * A verse carries the parameters of a dimension in its custom data (see {@link VerseCatalog});
 * a blank verse carries none.
 */
public final class VerseItems {
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("verseworks");

    /**
     * Both are plain items; what a verse holds lives only in its stack's custom data.
     */
    public static final DeferredItem<Item> VERSE = ITEMS.registerSimpleItem("verse");

    public static final DeferredItem<Item> BLANK_VERSE = ITEMS.registerSimpleItem("blank_verse");

    private VerseItems() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
