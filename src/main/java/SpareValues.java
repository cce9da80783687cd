/** Camera x in fine units; its y is ClientStateProbe.frameCounter and its z Texture3D.counter. */
final class SpareValues {
	static int spare;
}
