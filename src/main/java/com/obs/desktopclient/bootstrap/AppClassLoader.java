/*
 * Builds the application's class loader from the jars in the dirs the manager lists, with the
 * loader of this class as parent. Jars are keyed by file name, so a later dir's jar replaces an
 * earlier one of the same name. The loader then hands itself to the manager as its registry, and
 * report prints the jars of Bootstrap.loader.
 */
package com.obs.desktopclient.bootstrap;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the application's jars: those of the install dir's lib/, then those of the managed app dirs,
 * a later dir's jar replacing an earlier one of the same name.
 */
class AppClassLoader extends URLClassLoader {

    private static String pendingError;
    /**
     * Insertion-ordered: putting a name again keeps its first slot but points it at the later
     * file, so URL order follows where each name first appeared.
     */
    private final Map<String, File> fileMap = new LinkedHashMap<String, File>();

    AppClassLoader(AppInstallManager environment) throws IOException {
        super(new URL[0], AppClassLoader.class.getClassLoader());
        for (File dir : environment.listAppDirs()) {
            File[] files = dir.listFiles();
            // listFiles gives null for a missing or unreadable dir, which is then skipped.
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".jar")) {
                    fileMap.put(file.getName(), file);
                }
            }
        }
        for (File file : fileMap.values()) {
            addURL(file.toURI().toURL());
        }
        environment.setRegistry(this);
    }

    File findFile(String name) {
        return fileMap.get(name);
    }

    Map<String, File> getFileMap() {
        return fileMap;
    }

    static String getPendingError() {
        return pendingError;
    }

    static void report(String title) {
        System.out.println(title);
        for (File file : Bootstrap.loader.getFileMap().values()) {
            System.out.println(file);
        }
    }
}
