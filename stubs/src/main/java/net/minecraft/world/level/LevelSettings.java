// Client stand-in: built, not run.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public record LevelSettings(String levelName, GameType gameType, boolean hardcore, Difficulty difficulty, boolean allowCommands,
                            GameRules gameRules, WorldDataConfiguration dataConfiguration) {
}
