package example;

import com.obs.desktopclient.bootstrap.Bootstrap;
import com.obs.desktopclient.bootstrap.InstallLocation;

import java.util.Arrays;

/**
 * A small application for the launcher to start: prints its arguments and what its install location tells.
 */
public class ExampleApp {

    public static void main(String[] args) {
        System.out.println("Example App started with " + Arrays.toString(args));
        InstallLocation location = Bootstrap.getEnvironment();
        System.out.println("work dir: " + location.getWorkDir());
        System.out.println("has update: " + location.hasUpdate());
        location.saveCurrentVersion();
    }
}
