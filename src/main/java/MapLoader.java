final class MapLoader {

    // Progress of the map load; ActorState.loadMapRegions starts it over at 0.
    static int progress;
}
