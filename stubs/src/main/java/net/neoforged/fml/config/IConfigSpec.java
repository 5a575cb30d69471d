// Stand-in for NeoForge's IConfigSpec: only the members VerseWorks calls.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
