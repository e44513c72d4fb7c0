// Stand-in for Minecraft's Language.
package net.minecraft.locale;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.neoforged.fml.ModList;

/** The en_us translations of every loaded mod, from {@code assets/<modid>/lang/en_us.json} on the classpath. */
public final class Language {
    private static Language instance;
    private final Map<String, String> translations = new HashMap<>();

    /**
     * Loaded once, in en_us only, from the classpath; the game reloads translations for the chosen
     * language from resource packs.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            ModList.get().getModIds().forEach(instance::load);
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private void load(String namespace) {
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) translations.putAll(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }
}
