/** One of the fourteen fixed options of StreamSource.getDefaultArray (Options). */
final class Option {
}
