/**
 * Ends a region packet (ActorState.loadMapRegions): sets the centre of the new map area, marks it
 * static (not built from instanced chunks) and switches to the building state of the current one
 * (login screen 3 to 4, lobby 7 to 8, else buildState), which client.java runs loadStatics in.
 */
final class RegionBuilder {
	static final void build(boolean forced, int check, int centreY, int buildState, int centreX) {
		moveOrigin(centreX, centreY);
		MapLoadState.centreX = centreX;
		MapCentre.centreY = centreY;
		InstanceState.mode = 0;
		int state = SphereMapEffect.pendingState;
		StateSwitch.setState(-22149, state == 3 ? 4 : state == 7 ? 8 : buildState);
	}

	/**
	 * Puts the south-west corner of the map area (WorldOrigin.baseX, ModelDecoder.releaseCount) at
	 * the centre chunk less half the area, and moves the players and the NPCs in view, whose tiles
	 * are kept from that corner, by as much: the first region after a login finds the local player
	 * at its absolute tile (SceneHelper.decodeEntities).
	 */
	private static final void moveOrigin(int centreX, int centreY) {
		int dx = (centreX - (MapSize.areaWidth >> 4)) * 8 - WorldOrigin.baseX;
		int dy = (centreY - (SpriteData.areaLength >> 4)) * 8 - ModelDecoder.releaseCount;
		WorldOrigin.baseX += dx;
		ModelDecoder.releaseCount += dy;
		for (int slot = 0; slot < 2048; slot++) {
			move(PlayerList.players[slot], dx, dy);
		}
		for (int i = 0; i < NpcList.count; i++) {
			ActorLink link = (ActorLink) SoundState.bufferPool.get(18, NpcList.inView[i]);
			if (link != null) {
				move(link.npc, dx, dy);
			}
		}
	}

	private static final void move(MobileEntity entity, int dx, int dy) {
		if (entity == null) {
			return;
		}
		for (int i = 0; i < entity.pathX.length; i++) {
			entity.pathX[i] -= dx;
			entity.pathZ[i] -= dy;
		}
		entity.colorValue -= dx * 512;
		entity.frameIndex -= dy * 512;
	}
}
