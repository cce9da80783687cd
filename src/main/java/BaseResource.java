/** The base that ResourceHelper, a holder of static lookups, extends; it has no members of its own. */
abstract class BaseResource {
}
