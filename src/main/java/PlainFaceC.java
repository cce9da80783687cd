/**
 * Third corner of each face of the plain tile meshes, per tile shape (0..14), as an index of the
 * 13 shape points (see PlainFaceB).
 */
final class PlainFaceC {
	static int[][] table = { { 0, 0 }, { 0, 2 }, { 0, 0, 2 }, { 2, 0, 0 }, { 0, 2, 0 }, { 0, 0, 2 }, { 0, 5, 1, 4 },
			{ 0, 4, 6, 4 }, { 4, 6, 4, 0 }, { 6, 6, 6, 2, 2, 2 }, { 2, 2, 2, 6, 6, 6 }, { 0, 11, 6, 6, 4, 10 },
			{ 0, 0 }, { 4, 4, 1, 7 }, { 4, 4, 1, 7 } };
}
