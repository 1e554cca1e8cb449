package com.obs.desktopclient.bootstrap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class MethodRunner implements Runnable {

    final Method target;
    private static final String[] STRINGS;

    // Decodes the message table.
    static {
        String[] strings = new String[4];
        int count = 0;
        String encoded = "[Vd%\u0000hTa\u001el`\u0019aRk\u001eum\u001flJ/_o%\u0008q^jNul\u0002g\u001dfP!f\u0001hN|\u001e%[Vd%\u000cyMcWbd\u0019`Ra\u001egd\u0004eXk\u0012!l\u0003zInRm`\u0009)Ta\u001e";
        int encodedLength = encoded.length();
        int chunkLength = ',';
        int position = -1;
        while (true) {
            position++;
            strings[count++] = decode(encoded.substring(position, position + chunkLength).toCharArray(), 73);
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        encoded = "xk[_6I)ZiVT*N)ObP\u0011)HkWcV\u00114\\`U*XT-Uf_*ZWy^eZyF\u0011'obP\u00118MyWcVP-TfU*VP7SfO*WTyN}ZxAT=\u001doIeX\u0011";
        encodedLength = encoded.length();
        chunkLength = '.';
        position = -1;
        while (true) {
            position++;
            strings[count++] = decode(encoded.substring(position, position + chunkLength).toCharArray(), 125);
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
                    mask = 70;
                    break;
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 76;
                    break;
                case 4:
                    mask = 36;
                    break;
                case 5:
                    mask = 64;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    MethodRunner(Method target) {
        this.target = target;
    }

    public void run() {
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

        try {
            Thread.currentThread().setContextClassLoader(Bootstrap.loader);
            target.invoke(null, new Object[]{Bootstrap.appArgs});
        } catch (IllegalAccessException e) {
            System.err.println(STRINGS[2] + Bootstrap.mainClassName);
            System.err.println(e.getMessage());
            e.printStackTrace();
            Bootstrap.reportFatal(STRINGS[3] + Bootstrap.environment.getInstallDir(), e);
        } catch (InvocationTargetException e) {
            System.err.println(STRINGS[0] + Bootstrap.mainClassName);
            System.err.println(e.getMessage());
            e.printStackTrace();
            Bootstrap.reportFatal(STRINGS[1] + Bootstrap.environment.getInstallDir(), e.getCause());
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
    }

}
