/** Skybox id that scripts set (5424). */
final class SkyBox {
	static int id;
}
