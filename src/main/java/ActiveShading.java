/** The shading value in use; StoredShading holds the one to apply. */
final class ActiveShading {
	static int value;
}
