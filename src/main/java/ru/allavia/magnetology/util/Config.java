package ru.allavia.magnetology.util;

public class Config {
    // Public key of the store's billing (licence) service; no key is made for this build.
    public static final String publicKey = "";
    // Sender id (project number) of the push service; a placeholder, the push service is a stand-in.
    public static final String senderId = "000000000000";
}
