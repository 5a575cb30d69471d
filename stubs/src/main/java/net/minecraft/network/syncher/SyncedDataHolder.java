// Stand-in for Minecraft's SyncedDataHolder: only the members VerseWorks calls.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
