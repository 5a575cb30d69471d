// Stand-in for NeoForge's IConfigSpec: the members VerseWorks calls and the ones the stand-in loader uses to load a config file.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableCommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

public interface IConfigSpec {
    /** Whether every value of the spec is present in the config and valid. */
    boolean isCorrect(UnmodifiableCommentedConfig config);

    /** Sets each missing or invalid value of the config to its default, with a warning, and writes the comments. */
    void correct(CommentedConfig config);

    /** Takes the values of a loaded, correct config; from then on the spec's values can be read. */
    void acceptConfig(UnmodifiableConfig config);
}
