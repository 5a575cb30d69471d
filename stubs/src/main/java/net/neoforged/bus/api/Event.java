// Stand-in for NeoForge's Event: only the members VerseWorks calls.
package net.neoforged.bus.api;

public abstract class Event {
    protected Event() {
    }
}
