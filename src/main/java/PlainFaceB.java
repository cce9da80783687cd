/**
 * Second corner of each face of the plain tile meshes, per tile shape (0..14), as an index of the
 * 13 shape points (see LandscapeGrid). The first corners are AbstractPacketCodec.symbolTable and
 * the third PlainFaceC.table. Faces run anticlockwise in shape point coordinates, the overlay
 * faces first (MenuManager.tileFlags of them), then the underlay faces.
 */
final class PlainFaceB {
	static int[][] table = { { 4, 6 }, { 6, 6 }, { 6, 5, 5 }, { 5, 6, 5 }, { 5, 5, 6 }, { 6, 5, 5 }, { 5, 0, 4, 1 },
			{ 7, 1, 1, 2 }, { 1, 1, 2, 7 }, { 8, 9, 4, 0, 8, 9 }, { 0, 8, 9, 8, 9, 4 }, { 10, 2, 10, 4, 2, 4 },
			{ 4, 6 }, { 2, 1, 0, 6 }, { 2, 1, 0, 6 } };
}
