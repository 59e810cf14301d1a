// Stand-in for Forge 47's FMLPaths: the game folder (system property "forge.gameDir", set by the
// launcher; the working folder otherwise) and the config folder inside it.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    public static final String GAME_DIR_PROPERTY = "forge.gameDir";

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        Path game = Path.of(System.getProperty(GAME_DIR_PROPERTY, ".")).toAbsolutePath().normalize();
        Path path = relative.isEmpty() ? game : game.resolve(relative);
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }
}
