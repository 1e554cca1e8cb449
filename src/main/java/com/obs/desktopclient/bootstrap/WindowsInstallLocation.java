package com.obs.desktopclient.bootstrap;

import java.io.File;

/**
 * The install location on Windows: the data dir lies in %APPDATA%.
 */
class WindowsInstallLocation extends AppInstallManager {

    WindowsInstallLocation() {
        this(getCurrentDir());
    }

    WindowsInstallLocation(File installDir) {
        this(installDir, readAppName(installDir), readAppVersion(installDir));
    }

    WindowsInstallLocation(File installDir, String appName, String version) {
        super(installDir, new File(System.getenv("APPDATA"), getDefaultDataDir(appName).getName()), appName, version);
    }
}
