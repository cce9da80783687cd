// A light of a toolkit, looked up by id (SoftwareRenderer2.findLight); the pure-Java toolkit has
// none, and no code reads one.
abstract class LightSource {
}
