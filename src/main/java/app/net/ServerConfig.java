package app.net;

/**
 * Where the app's servers are: the backend (accounts, profiles, boot, language packs, reports)
 * and the update server, the IM servers (message API, message sync, MQTT broker), and the two hosts
 * of the remote transfer codes (the code is asked for on the service host and looked up on the
 * transfer host). A run or a test points them at its own server with the system properties
 * minishare.backend, minishare.updates, minishare.im, minishare.imsync, minishare.mqtt,
 * minishare.service and minishare.transfer, or by setting the fields.
 */
public class ServerConfig {
    public static String backend = System.getProperty("minishare.backend", "https://backend.example");
    public static String updates = System.getProperty("minishare.updates", "http://updates.example");
    public static String im = System.getProperty("minishare.im", "https://im.messaging.example");
    public static String imSync = System.getProperty("minishare.imsync", "https://im.chatservice.example");
    public static String mqtt = System.getProperty("minishare.mqtt", "ssl://mqtt.messaging.example:31608");
    public static String service = System.getProperty("minishare.service", "https://api.service.example");
    public static String transfer = System.getProperty("minishare.transfer", "https://api.transfer.example");
}
