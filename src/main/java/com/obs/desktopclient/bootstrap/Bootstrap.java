package com.obs.desktopclient.bootstrap;

import com.install4j.api.Util;
import com.obs.desktopclient.NoObfuscate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Bootstrap {

    static AppClassLoader loader;
    private static Thread launchThread;
    static String mainClassName;
    static AppInstallManager environment;
    static String[] appArgs;
    private static String appName, version;
    public static boolean debugEnabled = false;
    private static final String[] STRINGS;

    // Decodes the message table.
    static {
        String[] strings = new String[17];
        int count = 0;
        String encoded = "fc)z\u0007\u00184\u000fi3|\u0003\u0017,@\u007f#.\u000e\u0015+\u000fn2o\u0008\u0013=K#\u001all4`\u0009\u0000x]h>g\u0014\u0011;[-\u0009w\u0015\u0000=B#?|\u0014C{e?.\u0007\u0004(Cd9o\u0012\u001d7A-9a\u0013\u0018<\u000fc5zF\u0016=\u000f~.o\u0014\u0000=K#zJ\u0003\u00009Fa).\u0007\u0006=\u000fd4.\u0012\u001c=\u000fh(|\u0009\u0006xCb= \u0004Bl3` n}*b\u000f\u00179[d5`F\u0002=]~3a\u0008T0N~zm\u000e\u00156Hh> ,z~;i\u0003Nxmb5z\u0015\u0000*N}z2\u000b\u00151A-9b\u0007\u0007+\u0011-\u0001o\u0014\u0013-Bh4z\u0015Zv\u0001P,ll4`\u0009\u0000x]h;jF\u00000J-;~\u0016\u00181Ll.g\u0009\u001axId6k\u0015T4F~.k\u0002T1A-\u001dn}*b\u000f\u00179[d5`F\u001a9Bhzf\u0007\u0007xLe;`\u0001\u0011<\u0001*ll4`\u0009\u0000x\\y;|\u0012T,Ghzo\u0016\u00044Fn;z\u000f\u001b6\u000fd4}\u0012\u00154Ch>.\u000f\u001ax";
        int encodedLength = encoded.length();
        int chunkLength = '\u001e';
        int position = -1;
        while (true) {
            position++;
            strings[count++] = decode(encoded.substring(position, position + chunkLength).toCharArray(), 85);
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        encoded = "\u00027`)\\\u0012|\u0008\"\u0016*${(\u000e_|\u00066af@SdG#}3@X*G\r41s4ZI`G\u0000`4AN\u0018)*2+OU~G(w2FStG,|fMPq\u001462\u001a$$|(AH0\u0015 v/\\Ys\u0013eA?]Hu\nk}3Z\u0007!\u0004F\u0007b\u00060\u0004\n${(\n\u00080f6[H>\u000b*u";
        encodedLength = encoded.length();
        chunkLength = '\t';
        position = -1;
        while (true) {
            position++;
            strings[count++] = decode(encoded.substring(position, position + chunkLength).toCharArray(), 29);
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        STRINGS = strings;
    }

    private static String decode(char[] chars, int key) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 91;
                    break;
                case 4:
                    mask = 51;
                    break;
                case 5:
                    mask = 33;
                    break;
                default:
                    mask = 13;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public static InstallLocation getEnvironment() {
        return environment;
    }

    private static void launchMainClass() {
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

        try {
            loader = new AppClassLoader(environment);
            Thread.currentThread().setContextClassLoader(loader);
            Class mainClass = Class.forName(mainClassName, true, loader);
            Method mainMethod = mainClass.getMethod(STRINGS[3], String[].class);
            MethodRunner methodRunner = new MethodRunner(mainMethod);
            launchThread = new Thread(methodRunner, STRINGS[15]);
            launchThread.start();
        } catch (ClassNotFoundException e) {
            reportFatal(STRINGS[10] + mainClassName, e);
        } catch (NoSuchMethodException e) {
            reportFatal(STRINGS[12] + mainClassName, e);
        } catch (IOException e) {
            reportFatal(STRINGS[6] + environment.ensureWorkDir(false), e);
        } catch (Throwable t) {
            reportFatal(STRINGS[8] + environment.getInstallDir(), t);
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
    }


    static void reportFatal(String message, Throwable e) {
        System.err.println(STRINGS[14] + message);
        System.err.println(e.getMessage());
        e.printStackTrace();
        JOptionPane.showMessageDialog(new JFrame(), STRINGS[2], STRINGS[11], JOptionPane.ERROR_MESSAGE);
        System.exit(1);
    }


    private static void redirectStreams() {
        File infoFile = new File(environment.getLogDir(), STRINGS[16]);
        File errorFile = new File(environment.getLogDir(), STRINGS[9]);
        try {
            System.setOut(new PrintStream(new FileOutputStream(infoFile)));
        } catch (Throwable e) {
            System.err.println(STRINGS[13]);
            e.printStackTrace(System.err);
        }

        try {
            System.setErr(new PrintStream(new FileOutputStream(errorFile)));
        } catch (Throwable e) {
            /*
             * this is unexpected - write to the original system.err
             */
            System.err.println(STRINGS[1]);
            e.printStackTrace(System.err);
        }
    }


    public static void main(String[] args) {
        String pendingError = AppClassLoader.getPendingError();

        if ((pendingError == null) && (args.length < 1)) {
            System.out.println(STRINGS[5]);
            System.exit(1);
        }

        if (pendingError == null && Util.isWindows()) {
            environment = new WindowsInstallLocation();
        } else {
            if (pendingError == null && Util.isMacOS()) {
                environment = new MacInstallLocation();
            } else {
                environment = new AppInstallManager();
            }
        }

        redirectStreams();

        mainClassName = args[0];
        appArgs = new String[args.length - 1];
        if (pendingError == null) {
            if (appArgs.length > 0) {
                System.arraycopy(args, 1, appArgs, 0, appArgs.length);
            }
            launchMainClass();
        }

        if (debugEnabled) {
            AppClassLoader.report("");
        }
    }

    @NoObfuscate
    public static Object getAction(String installDir, String className, String appName, String version) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        if (environment != null) {
            if (!environment.getInstallDir().equals(new File(installDir).getCanonicalFile())) {
                throw new IllegalStateException(STRINGS[0]);
            }
        }
        if (Bootstrap.appName != null) {
            if (!Bootstrap.appName.equals(appName)) {
                throw new IllegalStateException(STRINGS[7]);
            }
        }
        if (Bootstrap.version != null) {
            if (!Bootstrap.version.equals(version)) {
                throw new IllegalStateException(STRINGS[4]);
            }
        }
        Bootstrap.appName = appName;
        Bootstrap.version = version;
        if (environment == null) {
            if (Util.isWindows()) {
                environment = new WindowsInstallLocation(new File(installDir).getCanonicalFile(), Bootstrap.appName, Bootstrap.version);
            } else if (Util.isMacOS()) {
                environment = new MacInstallLocation(new File(installDir).getCanonicalFile(), Bootstrap.appName, Bootstrap.version);
            } else {
                environment = new AppInstallManager(new File(installDir).getCanonicalFile(), Bootstrap.appName, Bootstrap.version);
            }
        }
        if (loader == null) {
            loader = new AppClassLoader(environment);
        }
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(loader);
            return Class.forName(className, true, loader).newInstance();
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
    }

}
