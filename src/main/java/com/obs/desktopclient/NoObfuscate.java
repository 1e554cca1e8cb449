package com.obs.desktopclient;

/**
 * Marks a member that is called by name from outside (the installer) and keeps its name.
 */
public @interface NoObfuscate {
}
