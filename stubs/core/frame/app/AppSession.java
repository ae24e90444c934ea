package core.frame.app;

/**
 * Stand-in for the app framework's session holder (outside code, not served). PuzzleActivity only
 * releases the session when its back button leaves the editor; the session holds nothing here.
 */
public class AppSession {

    private static AppSession instance;

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
