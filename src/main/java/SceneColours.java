/** Scene lighting: the ambient colour that scripts set (5424). */
final class SceneColours {
	static int ambient;
}
