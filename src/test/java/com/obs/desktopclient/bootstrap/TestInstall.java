/*
 * Builds a minimal install for the tests: an application properties file naming Test App with the
 * given version, versions.txt with the given versions one per line, and lib/app.jar compiled on
 * the fly.
 */
package com.obs.desktopclient.bootstrap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

/**
 * Writes example installations for the tests.
 */
final class TestInstall {

    /**
     * version is what the install reports as current. versions becomes versions.txt; with none
     * given, the file holds a lone newline.
     */
    static File create(File dir, String version, String... versions) throws IOException {
        new File(dir, ".install4j").mkdirs();
        Files.writeString(new File(dir, ".install4j/application.properties").toPath(),
                "name=Test App\nversion=" + version + "\n");
        Files.writeString(new File(dir, "versions.txt").toPath(), String.join("\n", versions) + "\n");
        writeJar(new File(dir, "lib/app.jar"));
        return dir;
    }

    /** A jar holding app.Hello, whose main prints its arguments; it is on no other class path. */
    private static void writeJar(File jar) throws IOException {
        File src = Files.createTempDirectory("src").toFile();
        File source = new File(src, "Hello.java");
        Files.writeString(source.toPath(), "package app; public class Hello { public static void main(String[] a) {"
                + " System.out.println(\"hello \" + String.join(\",\", a)); } }");
        // Needs a JDK, since getSystemJavaCompiler returns null on a bare runtime.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", src.getPath(), source.getPath());
        jar.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // Only the class entry is written, with no manifest; the launcher loads app.Hello by
            // name.
            out.putNextEntry(new JarEntry("app/Hello.class"));
            out.write(Files.readAllBytes(new File(src, "app/Hello.class").toPath()));
        }
    }
}
