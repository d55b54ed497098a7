/*
 * Moves whole strings between memory and disk as UTF-8. writeFile replaces any content the file
 * already has, and readFile holds every byte in memory before decoding.
 */
package com.game;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Whole-file text helpers, UTF-8 both ways.
 */
public class FileUtil {

    public static void writeFile(String content, File file) throws IOException {
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    public static String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
