final class Hover {

    // What the pointer is over; SceneHelper2.initRenderer drops it when the toolkit changes.
    static Object target;
}
