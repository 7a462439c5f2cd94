package com.galnelix.init;

/**
 * AdToApp SDK: the calls of AdToAppBase under the SDK's public name, with its version.
 */
public final class AdToApp extends AdToAppBase
{
    /**
     * Read by AdToAppBase.getVersion by reflection.
     */
    public static final String VERSION = "3.5";
}
