package app.net;

/**
 * Where the app's servers are: the backend (accounts, profiles, boot, language packs, reports)
 * and the update server. A run or a test points them at its own server with the system
 * properties minishare.backend and minishare.updates, or by setting the fields.
 */
public class ServerConfig {
    public static String backend = System.getProperty("minishare.backend", "https://backend.example");
    public static String updates = System.getProperty("minishare.updates", "http://updates.example");
}
