/**
 * Groups static UI helpers. sendChatMessage hands text to ObjectDefinition2.addEntry, and
 * getDifficultyColor turns a level difference into a colour tag. drawMinimapMarkers decodes each
 * loaded region's bytes into a TileDrawer, then propagates heights for regions without data.
 * clearDefaultStyle drops the shared style cache and can run refreshState, which smooths scene
 * heights.
 */
final class UiUtil
{
	/** Read by scripts (3341). */
	static boolean flag;
	static int pendingCount;
	static boolean debugEnabled = false;
	static int lastIndex = 0;
	static IntCache defaultStyle = new IntCache(19, 0);
	static int colorCallCount;
	static int mapCallCount;
	static int chatCallCount;

	static final void refreshState()
	{
		SceneRenderer2.smoothHeights(1, ActionController.resetTimer);
	}
	
	public static void clearDefaultStyle(int arg0)
	{
		defaultStyle = null;
		if (arg0 != 0)
		{
			refreshState();
		}
	}
	
	static final void sendChatMessage(int arg0, int arg1, String arg2)
	{
		chatCallCount++;
		ObjectDefinition2.addEntry("", arg0, "", arg2, 0, -64, "");

		// Any arg1 other than 19074 sets lastIndex to -74.
		if (arg1 != 19074)
		{
			lastIndex = -74;
		}
	}
	
	// Picks a colour tag from red to green based on the difference arg2 - arg0.
	static final String getDifficultyColor(int arg0, byte arg1, int arg2)
	{
		// (12 - arg1) / 36 must be nonzero, that is arg1 <= -24 or arg1 >= 48, or the modulo
		// throws ArithmeticException.
		int ignored = -106 % ((12 - arg1) / 36);
		colorCallCount++;
		int diff = arg2 - arg0;
		// ~diff > 8 means diff < -9. The red-side bands are below -9, -9 to -7, -6 to -4 and -3 to
		// -1, and 0 gives yellow. The green-side bands are 1-3, 4-6, 7-9 and above 9. For example,
		// arg0 50 and arg2 45 give -5 and <col=ff7000>.
		if (~diff > 8)
		{
			return "<col=ff0000>";
		}
		if (diff < -6)
		{
			return "<col=ff3000>";
		}
		if (diff < -3)
		{
			return "<col=ff7000>";
		}
		if (diff < 0)
		{
			return "<col=ffb000>";
		}
		if (diff > 9)
		{
			return "<col=00ff00>";
		}
		if (diff > 6)
		{
			return "<col=40ff00>";
		}
		// ~diff < -4 means diff > 3, and ~diff < -1 means diff > 0.
		if (~diff < -4)
		{
			return "<col=80ff00>";
		}
		if (~diff < -1)
		{
			return "<col=c0ff00>";
		}

		return "<col=ffff00>";
	}

	/**
	 * The first pass decodes every non-null region. The second pass, skipped when arg1 is true,
	 * handles regions with no data.
	 */
	static final void drawMinimapMarkers(byte[][] arg0, boolean arg1, TileDrawer arg2)
	{
		int state = client.flowFlag;
		mapCallCount++;
		int[] bounds = new int[5];
		// markers[0] starts at -1, so the centre check fires only once decodeTileData has written
		// it. The one array is reused for every region.
		bounds[0] = -1;
		int[] markers = bounds;
		int length = arg0.length;
		int index = 0;

		int loopStart;
		if (state != 0)
		{
			loopStart = 0;
		}
		else
		{
			loopStart = 1;
		}

		while (true)
		{
			if (loopStart != 0)
			{
				if (index >= length)
				{
					if (arg1)
					{
						return;
					}
					int tile = 0;

					int second;
					if (state != 0)
					{
						second = 0;
					}
					else
					{
						second = 1;
					}

					while (true)
					{
						if (second != 0)
						{
							if (~tile <= ~length)
							{
								return;
							}
							second = 0;
							continue;
						}

						// Both shifts come to >> 8, because only the low five bits of a shift
						// count are used: the high byte of packed gives the region x and the low
						// byte the y. For example, packed 12850 gives region 50,50 and worldX 3200
						// - WorldOrigin.baseX.
						int worldX = -WorldOrigin.baseX + 64 * (RegionCoordinates.packed[tile] >> 1083678248);
						int worldY = -ModelDecoder.releaseCount + (RegionCoordinates.packed[tile] & 255) * 64;
						// Heights are propagated over a 64 by 64 area only for regions without
						// data, and only while MapCentre.centreY is below 800.
						if (arg0[tile] == null && MapCentre.centreY < 800)
						{
							SceneHelper.flushPending(-73);
							arg2.propagateHeights(worldY, 8297, worldX, 64, 64);
						}

						tile++;
						second = 1;
					}
				}
				loopStart = 0;
				continue;
			}
			byte[] data = arg0[index];
			if (data != null)
			{
				PacketBuffer stream = new PacketBuffer(data);
				int tileX = RegionCoordinates.packed[index] >> -655387000;
				int tileY = RegionCoordinates.packed[index] & 255;
				int worldX = -WorldOrigin.baseX + 64 * tileX;
				int worldY = -ModelDecoder.releaseCount + tileY * 64;
				SceneHelper.flushPending(-123);
				arg2.decodeTileLayer(stream, worldY, ModelDecoder.releaseCount, -100, worldX, SceneData.collisionMaps, WorldOrigin.baseX);
				arg2.decodeTileData(worldY, LocationSpawn.activeRenderer, stream, markers, -110, worldX);

				// The marker config is built outside lowMemory mode, and only for the region whose
				// coordinates equal MapLoadState.centreX / 8 and MapCentre.centreY / 8.
				if (!arg2.lowMemory && ~tileX == ~(MapLoadState.centreX / 8) && ~tileY == ~(MapCentre.centreY / 8) && markers[0] != -1)
				{
					WidgetUtil.config = CacheEntry.current.build(-27611, markers[2], markers[0], ServerConnection.sharedBuffer, markers[1], markers[3]);
					NodeList.spareCount = markers[4];
				}
			}
			index++;
			loopStart = 1;
		}
	}
}
