/**
 * Alignment value that gives the offset of an element of some size within a span by comparing
 * itself with three shared alignment instances. toString always throws.
 */
final class LayoutNode {

    static int computeCount;
    static int toStringCount;
    static int defaultFlag = 0;

    /**
     * arg1 must be -26620, because toString always throws. base is the larger of
     * CanvasHeight.height and arg0: with base 500 and arg2 100, end gives 400, centre gives 200,
     * and start or any other instance gives 0.
     */
    final int computeOffset(int arg0, int arg1, int arg2) {
        if (arg1 != -26620)
            toString();
        computeCount++;
        int base = CanvasHeight.height > arg0 ? CanvasHeight.height : arg0;
        if (StartAlignment.value == this)
            return 0;
        if (EndAlignment.value == this)
            return base - arg2;
        if (this == CenterAlignment.value)
            return (-arg2 + base) / 2;
        return 0;
    }

    // AbstractWidget2's name for computeOffset: y of an element of this vertical alignment.
    final int computeY(int height, int check, int size) {
        return computeOffset(height, check, size);
    }

    public LayoutNode() {
    }

    public final String toString() {
        toStringCount++;
        throw new IllegalStateException();
    }
}
