package misc;

public class Bundles {

    /**
     * The name of the user the program runs as.
     */
    public static String getUser() {
        return System.getProperty("user.name");
    }
}
