final class Loading {

    // Cleared by SceneHelper2.initRenderer once a new toolkit is set up.
    static boolean inProgress;
}
