/*
 * Tests AppInstallManager and Bootstrap.getAction on installs that TestInstall writes into a JUnit
 * temp dir, with app.data.dir pointing the data dir at temp/data. The tests cover loading an
 * action's class from install jars, version and update state, a managed dir's jar replacing a lib
 * jar, a dev build's work-dir restore, and refusing incomplete installs.
 */
package com.obs.desktopclient.bootstrap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The install location and the installer actions, on temp install and data dirs.
 */
class InstallLocationTest {

    @TempDir
    File temp;
    File data;

    @BeforeEach
    void setDataDir() {
        data = new File(temp, "data");
        // Set before any manager is built, since work dirs are expected under temp/data; it is
        // cleared afterwards so it does not leak into later tests in the same JVM.
        System.setProperty("app.data.dir", data.getPath());
    }

    @AfterEach
    void clearDataDir() {
        System.clearProperty("app.data.dir");
    }

    @Test
    void getActionLoadsFromInstallJarsAndKeepsItsInstallation() throws Exception {
        String install = TestInstall.create(new File(temp, "install"), "1.1", "1.1").getPath();
        Object action = Bootstrap.getAction(install, "app.Hello", "Test App", "1.1");
        assertEquals("app.Hello", action.getClass().getName());
        assertTrue(action.getClass().getClassLoader() instanceof AppClassLoader);
        // Asking again with another version throws, because the process keeps the installation it
        // first set up.
        assertThrows(IllegalStateException.class, () -> Bootstrap.getAction(install, "app.Hello", "Test App", "1.2"));
    }

    @Test
    void versionsUpdatesAndOlderVersionDir() throws Exception {
        // The install reports 1.1, while versions.txt lists 1.0 and "build - 1.1"; the list comes
        // back as written, and the current version is the install's.
        File install = TestInstall.create(new File(temp, "install"), "1.1", "1.0", "build - 1.1");
        File older = new File(data, "old");
        older.mkdirs();
        Files.writeString(new File(older, "version.txt").toPath(), "1.0\n");

        AppInstallManager location = new AppInstallManager(install);
        assertArrayEquals(new String[] {"1.0", "build - 1.1"}, location.getVersionList());
        assertEquals("1.1", location.getCurrentVersion());
        assertEquals(older, location.findOlderVersionDir());
        assertEquals(new File(data, "1.1"), location.getWorkDir());
        // An update stays pending until saveCurrentVersion. After that, a fresh manager on the
        // same install gets the same work dir and no update, so the saved state is on disk.
        assertTrue(location.hasUpdate());
        location.saveCurrentVersion();
        assertFalse(location.hasUpdate());

        AppInstallManager again = new AppInstallManager(install);
        assertEquals(location.getWorkDir(), again.getWorkDir());
        assertFalse(again.hasUpdate());
    }

    @Test
    void managedDirJarReplacesLibJar() throws Exception {
        File install = TestInstall.create(new File(temp, "install"), "1.1", "1.1");
        Files.writeString(new File(install, "lib/other.jar").toPath(), "");
        AppInstallManager location = new AppInstallManager(install);
        // The new dir is named app-, eight digits, a dash and six digits, and is the sole line of
        // the work dir's apps.list.
        File managed = location.createTimestampedDir();
        assertTrue(managed.getName().matches("app-\\d{8}-\\d{6}"));
        assertEquals(List.of(managed.getName()),
                Files.readAllLines(new File(location.getWorkDir(), "apps.list").toPath()));
        Files.copy(new File(install, "lib/app.jar").toPath(), new File(managed, "app.jar").toPath());

        // Building the loader registers it; only its file map is checked. The names app.jar and
        // other.jar give two files, and app.jar resolves to the managed copy.
        new AppClassLoader(location).close();
        assertEquals(new File(managed, "app.jar"), location.getRegistryFile("app.jar"));
        assertEquals(2, location.listRegistryFiles().size());
    }

    @Test
    void devBuildRestoresLatestEarlierWorkDir() throws Exception {
        File install = TestInstall.create(new File(temp, "install"), "dev", "1.0", "1.1");
        new File(data, "dev").mkdirs();
        new File(data, "dev9").mkdirs();
        // the latest is listed first and the older one last, so a restore from the listing's end is caught
        File[] earlier = data.listFiles();
        for (File dir : earlier) {
            Files.writeString(new File(dir, "settings.txt").toPath(), dir == earlier[0] ? "kept" : "stale");
            Files.writeString(new File(dir, "version.txt").toPath(), "0.9\n");
        }
        new File(earlier[0], "logs").mkdirs();
        new File(earlier[0], "tmpcache").mkdirs();
        // Backdating the second dir by a minute makes earlier[0] the latest by modification time,
        // whatever the listing order.
        earlier[1].setLastModified(earlier[0].lastModified() - 60000);

        AppInstallManager location = new AppInstallManager(install);
        File workDir = location.getWorkDir();
        // Expected result: a new dev1 holding the latest dir's settings without logs or tmpcache,
        // and a version.txt rewritten to the install's list, so no update is pending.
        assertEquals(new File(data, "dev1"), workDir);
        assertEquals("kept", Files.readString(new File(workDir, "settings.txt").toPath()));
        assertFalse(new File(workDir, "logs").exists());
        assertFalse(new File(workDir, "tmpcache").exists());
        assertEquals(List.of("1.0", "1.1"), Files.readAllLines(new File(workDir, "version.txt").toPath()));
        assertFalse(location.hasUpdate());
    }

    @Test
    void installDirWithoutAppInfoOrVersionListIsRefused() throws Exception {
        // The bare temp dir has no application properties file.
        assertThrows(IllegalStateException.class, () -> new AppInstallManager(temp));
        File install = TestInstall.create(new File(temp, "install"), "1.1", "1.1");
        new File(install, "versions.txt").delete();
        assertThrows(IllegalStateException.class, () -> new AppInstallManager(install));
    }
}
