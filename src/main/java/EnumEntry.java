/**
 * A constant of an enumeration that carries an int value, such as ErrorToken.
 */
interface EnumEntry {
}
