// Stand-in for the installer's runtime API: only the members the launcher calls.
// An installation is registered in its dir by .install4j/application.properties (keys name and version).
package com.install4j.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ApplicationRegistry {

    public static ApplicationInfo getApplicationInfoByDir(File dir) {
        File file = new File(dir, ".install4j/application.properties");
        if (!file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        return new ApplicationInfo(properties.getProperty("name"), properties.getProperty("version"));
    }

    public static class ApplicationInfo {

        private final String name;
        private final String version;

        ApplicationInfo(String name, String version) {
            this.name = name;
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
    }
}
