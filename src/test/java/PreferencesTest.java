import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** The player's preferences written to the cache folder and read back at the next start. */
public class PreferencesTest {
	@Test
	public void preferencesSurviveARestartButNotAnotherVersion() throws Exception {
		TestServer.useServer();
		Preferences saved = Preferences.instance;
		saved.brightness = 1;
		saved.setRemoveRoofs(true, (byte) 0);
		saved.musicVolume = 77;
		saved.save(0, Platform.instance);
		Preferences.load(Platform.instance);
		assertNotSame(saved, Preferences.instance);
		assertEquals(1, Preferences.instance.brightness);
		assertTrue(Preferences.instance.removeRoofs);
		assertEquals(77, Preferences.instance.musicVolume);

		Files.write(new File(Platform.cacheDir, "preferences").toPath(), new byte[] {21, 3, 1});
		Preferences.load(Platform.instance);
		assertEquals(new Preferences().musicVolume, Preferences.instance.musicVolume);
		assertEquals(new Preferences().brightness, Preferences.instance.brightness);
	}
}
