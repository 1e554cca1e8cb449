package com.obs.desktopclient.bootstrap;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the earlier work dirs of the manager's version: directories named after it, other than its work dir.
 */
class BackupFilter implements FileFilter {

    private final AppInstallManager manager;

    BackupFilter(AppInstallManager manager) {
        this.manager = manager;
    }

    public boolean accept(File file) {
        return file.isDirectory() && file.getName().startsWith(manager.getVersion())
                && !file.equals(manager.getWorkDir());
    }
}
