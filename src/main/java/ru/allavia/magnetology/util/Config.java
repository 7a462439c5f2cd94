package ru.allavia.magnetology.util;

public class Config {
    // Public key (base64 X.509) of the store's purchase signatures; no key is made for this build,
    // so no purchase verifies.
    public static final String publicKey = "";
    // Sender id (project number) of the push service; a placeholder, the push service is a stand-in.
    public static final String senderId = "000000000000";
}
