import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Routes over a plane's collision flags, as a click to walk asks for them. */
public class PathTest {
	private final int[] pathX = new int[25];
	private final int[] pathZ = new int[25];

	private int route(CollisionMap map, int fromX, int fromZ, int toX, int toZ, boolean nearest) {
		return PathFinder2.findPath(toX, fromZ, 0, pathX, toZ, -4, 0, nearest, 0, pathZ, map, (byte) -68, 0, 1, fromX);
	}

	@Test
	public void aRouteGoesAroundAWall() {
		CollisionMap map = new CollisionMap(104, 104);
		for (int z = 5; z < 15; z++) {
			map.flagBlocked(15, z, (byte) 0);
		}
		int steps = route(map, 10, 10, 20, 10, false);
		assertTrue(steps > 1);
		assertEquals(20, pathX[steps - 1]);
		assertEquals(10, pathZ[steps - 1]);
		boolean around = false;
		for (int i = 0; i < steps; i++) {
			around |= pathZ[i] >= 15;
		}
		assertTrue(around);
	}

	@Test
	public void anEnclosedTileIsReachedOnlyToItsNearestNeighbour() {
		CollisionMap map = new CollisionMap(104, 104);
		for (int x = 19; x <= 21; x++) {
			for (int z = 9; z <= 11; z++) {
				if (x != 20 || z != 10) {
					map.flagBlocked(x, z, (byte) 0);
				}
			}
		}
		assertEquals(-1, route(map, 10, 10, 20, 10, false));
		int steps = route(map, 10, 10, 20, 10, true);
		// the ring's west side is two tiles off, the closest the walker gets
		assertEquals(18, pathX[steps - 1]);
		assertTrue(Math.abs(pathZ[steps - 1] - 10) <= 1);
	}
}
