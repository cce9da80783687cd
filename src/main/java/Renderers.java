/** The scene's lighting parameters. */
final class Renderers {
	/** The scene's light and fog parameters that scripts set (5424). */
	static Renderers scene = new Renderers();
	int lightX;
	int lightY;
	int lightZ;
	int shadowDensity;
	int fogDistance;

	/** Sets one parameter: 113, 127 and 125 the light direction x, y, z; 118 shadow density; 122 fog distance. */
	final void setParameter(byte parameter, int value) {
		if (parameter == 113) {
			lightX = value;
		} else if (parameter == 127) {
			lightY = value;
		} else if (parameter == 125) {
			lightZ = value;
		} else if (parameter == 118) {
			shadowDensity = value;
		} else if (parameter == 122) {
			fogDistance = value;
		}
	}
}
