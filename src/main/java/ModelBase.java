/** The base of a model that a native toolkit holds (NativeModel2). */
abstract class ModelBase {
}
