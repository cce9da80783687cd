/**
 * A scratch object RsaKeys keeps; nothing reads it.
 */
final class WorkBuffer {
}
