/**
 * Base of ConfigDecoder, the struct definition (a params table only). Its callers use no member of
 * its own.
 */
abstract class ConfigBase {
}
