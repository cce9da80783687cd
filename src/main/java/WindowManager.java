final class WindowManager {

    // WindowLocator.resetWindow calls this; nothing in the tree keeps window-manager state yet.
    static void reset(int check) {
    }
}
