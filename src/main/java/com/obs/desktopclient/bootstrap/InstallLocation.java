/*
 * Gives the running application its install dir and per-version work, log and temp dirs, along
 * with version bookkeeping (stored versus current, the version list, update check and saving). It
 * also gives access to the jars the class loader registered by name.
 */
package com.obs.desktopclient.bootstrap;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * The installation and its per-version work dir, as the running application sees them.
 */
public interface InstallLocation {

    File getInstallDir();

    File getWorkDir();

    File findOlderVersionDir();

    File getLogDir();

    File getTempDir();

    String getStoredVersion();

    String getCurrentVersion();

    String[] getVersionList();

    String[] readLines(File targetFile) throws IOException;

    void writeLines(String[] lines, File targetFile) throws IOException;

    boolean hasUpdate();

    void saveCurrentVersion();

    String getAppName();

    String getVersion();

    File createTimestampedDir() throws IOException;

    File getRegistryFile(String name);

    Collection<File> listRegistryFiles();
}
