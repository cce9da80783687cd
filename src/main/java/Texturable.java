/**
 * A texture of a hardware toolkit, as the toolkit-independent renderers hand it back to be bound.
 */
interface Texturable {
}
