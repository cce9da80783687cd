final class Loading {

    // Cleared by SceneHelper2.initRenderer once a new toolkit is set up.
    static boolean inProgress;
    // The loading state NodeLink's attach-loc zone packet tests: while it is not done, the loc is
    // attached. No file of the first commit finishes it.
    static LoadingState state = new LoadingState();
}
