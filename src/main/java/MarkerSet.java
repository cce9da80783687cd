/** The world map's marker set, made afresh for each map load (LoadingScreen.advanceLoadingState); the first commit only creates it. */
final class MarkerSet {
}
