/**
 * A texture-stage token of the hardware toolkits (a combine operation, operand source or blend
 * factor). Each token is one shared instance; a toolkit maps it to its own API's value.
 */
final class CharConverter {
}
