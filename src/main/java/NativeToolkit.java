/**
 * A toolkit whose objects live in a native library (NativeModel2, NativeRenderer hand it to their
 * native calls).
 */
abstract class NativeToolkit extends Canvas3 {

    NativeToolkit(Callback2 textureSource) {
        super(textureSource);
    }
}
