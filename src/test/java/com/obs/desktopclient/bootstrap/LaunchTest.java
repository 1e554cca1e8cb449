/*
 * Starts Bootstrap's main in a headless child JVM whose working dir is temp/install, with stdout
 * and stderr captured to temp files, then checks exit codes and log files. launch runs only
 * target/classes and sets app.data.dir to temp/data. The Windows test sets os.name and APPDATA
 * instead. The debug test adds target/test-classes, so this class's main can switch the debug
 * report on first.
 */
package com.obs.desktopclient.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the launcher in a child java process, as the installer's launcher does.
 */
class LaunchTest {

    @TempDir
    File temp;

    /** Runs the launcher with the debug report on: the child process's main class. */
    public static void main(String[] args) {
        // Set before main runs, so the report of loaded jars that debugReportListsLoadedJars looks
        // for gets written.
        Bootstrap.debugEnabled = true;
        Bootstrap.main(args);
    }

    private Process start(String classPath, Map<String, String> env, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", classPath));
        command.addAll(Arrays.asList(args));
        // The child's current dir is the install TestInstall wrote, and the launcher finds it
        // there, since no install path is passed.
        ProcessBuilder builder = new ProcessBuilder(command).directory(new File(temp, "install"))
                .redirectOutput(new File(temp, "stdout")).redirectError(new File(temp, "stderr"));
        builder.environment().putAll(env);
        Process process = builder.start();
        // Waiting for exit lets exitValue and the redirected files be read straight away.
        process.waitFor();
        return process;
    }

    private Process launch(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("-Dapp.data.dir=" + new File(temp, "data"),
                Bootstrap.class.getName()));
        command.addAll(Arrays.asList(args));
        return start(new File("target/classes").getAbsolutePath(), Map.of(), command.toArray(new String[0]));
    }

    private String log(String path) throws Exception {
        return Files.readString(new File(temp, path).toPath());
    }

    @Test
    void launchRunsMainFromLibJarWithArguments() throws Exception {
        TestInstall.create(new File(temp, "install"), "1.1", "1.0", "1.1");
        assertEquals(0, launch("app.Hello", "a", "b").exitValue());
        // The application's stdout lands in the work dir's logs/output.log, here temp/data/1.1.
        assertTrue(log("data/1.1/logs/output.log").contains("hello a,b"));
    }

    @Test
    void launchErrorsExitWithUsageOrFatalLine() throws Exception {
        TestInstall.create(new File(temp, "install"), "1.1", "1.1");
        // With no main class given, the launcher exits 1 and prints usage on stdout. An unknown
        // class exits non-zero with a FATAL line in error.log.
        assertEquals(1, launch().exitValue());
        assertTrue(log("stdout").startsWith("Usage: Bootstrap"));

        assertNotEquals(0, launch("no.Such").exitValue());
        assertTrue(log("data/1.1/logs/error.log").contains("FATAL: Main class not found: no.Such"));
    }

    @Test
    void windowsLogsLandUnderAppData() throws Exception {
        TestInstall.create(new File(temp, "install"), "1.1", "1.1");
        Process process = start(new File("target/classes").getAbsolutePath(),
                Map.of("APPDATA", new File(temp, "appdata").getPath()),
                "-Dos.name=Windows 10", Bootstrap.class.getName(), "app.Hello", "win");
        assertEquals(0, process.exitValue());
        assertTrue(log("appdata/TestApp/1.1/logs/output.log").contains("hello win"));
    }

    @Test
    void debugReportListsLoadedJars() throws Exception {
        TestInstall.create(new File(temp, "install"), "1.1", "1.1");
        String classPath = new File("target/classes").getAbsolutePath() + File.pathSeparator
                + new File("target/test-classes").getAbsolutePath();
        assertEquals(0, start(classPath, Map.of(), "-Dapp.data.dir=" + new File(temp, "data"),
                LaunchTest.class.getName(), "app.Hello").exitValue());
        assertTrue(log("data/1.1/logs/output.log").contains(new File(temp, "install/lib/app.jar").getCanonicalPath()));
    }
}
