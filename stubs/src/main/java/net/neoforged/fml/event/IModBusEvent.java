// Stand-in for NeoForge's IModBusEvent: only the members VerseWorks calls.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
