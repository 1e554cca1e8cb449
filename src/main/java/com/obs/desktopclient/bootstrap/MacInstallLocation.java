package com.obs.desktopclient.bootstrap;

import java.io.File;

/**
 * The install location on macOS: the data dir lies in the user's Application Support folder.
 */
class MacInstallLocation extends AppInstallManager {

    MacInstallLocation() {
        this(getCurrentDir());
    }

    MacInstallLocation(File installDir) {
        this(installDir, readAppName(installDir), readAppVersion(installDir));
    }

    MacInstallLocation(File installDir, String appName, String version) {
        super(installDir, new File(new File(getUserHomeDir(), "Library/Application Support"), getDefaultDataDir(appName).getName()),
                appName, version);
    }
}
