import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import org.junit.Test;

/** The login screen's theme, from the music archive, played by the client's MIDI synthesizer. */
public class MusicTest {
	@Test
	public void aSongBecomesAStandardMidiFile() throws Exception {
		MidiSequence song = MidiSequence.load(TestServer.archive(6, 0), 0, 0);
		Sequence sequence = MidiSystem.getSequence(new ByteArrayInputStream(song.rawData));
		assertEquals(96, sequence.getResolution());
		Track track = sequence.getTracks()[0];
		ShortMessage on = (ShortMessage) track.get(0).getMessage();
		assertEquals(ShortMessage.NOTE_ON, on.getCommand());
		assertEquals(57, on.getData1());
		assertEquals(100, on.getData2());
		MidiEvent offEvent = track.get(1);
		ShortMessage off = (ShortMessage) offEvent.getMessage();
		assertEquals(ShortMessage.NOTE_OFF, off.getCommand());
		assertEquals(57, off.getData1());
		assertEquals(64, off.getData2());
		assertEquals(40, offEvent.getTick());
		assertEquals(60, ((ShortMessage) track.get(2).getMessage()).getData1());
	}

	@Test
	public void theLoginScreensThemePlaysIntoTheMixer() throws Exception {
		CaptureMixer.startAudio();
		assertEquals(0, ActionEvent2.title);
		CaptureMixer mixer = new CaptureMixer(SoundState.musicPlayer);
		AsyncOutputBuffer.routeTitle(3, true);
		// the game tick loads the queued song's instrument and its sample, then starts it
		ModelBuilder2.updateState(-30333);
		assertTrue(MusicTrackData.current != null);
		int loud = mixer.mix();
		assertTrue(loud > 100000);
		// the option of its volume set from 127 to 32 (a script's op 6038): a quarter as loud
		Archive12Ref.archive12 = TestServer.archive(12, 9);
		ActionEvent2 event = new ActionEvent2();
		event.arguments = new Object[] {9};
		ScriptInterpreter.loadScript(event);
		assertEquals(32, Preferences.instance.soundtrackVolume);
		// its notes glide to the new level within a mix
		mixer.mix();
		int quiet = mixer.mix();
		assertTrue(quiet > loud / 5 && quiet < loud / 3);
		// the game begins: the theme fades out and the synthesizer falls silent
		AsyncOutputBuffer.routeTitle(10, true);
		for (int tick = 0; tick < 100; tick++) {
			ModelBuilder2.updateState(-30333);
		}
		assertEquals(null, MusicTrackData.current);
		mixer.mix();
		assertEquals(0, mixer.mix());
	}

	@Test
	public void theGameScreensSongPlaysOnceTheThemeHasFaded() throws Exception {
		CaptureMixer.startAudio();
		Preferences.instance.musicVolume = 127;
		CaptureMixer mixer = new CaptureMixer(SoundState.musicPlayer);
		AsyncOutputBuffer.routeTitle(3, true);
		ModelBuilder2.updateState(-30333);
		// the game begins, the theme fades, and the game screen opens: its load script's op 3201
		// queues its song behind the fade, after which the song plays at its own level
		AsyncOutputBuffer.routeTitle(10, true);
		Archive12Ref.archive12 = TestServer.archive(12, 2413);
		ActionEvent2 event = new ActionEvent2();
		event.arguments = new Object[] {2413};
		ScriptInterpreter.loadScript(event);
		for (int tick = 0; tick < 100; tick++) {
			ModelBuilder2.updateState(-30333);
		}
		assertTrue(MusicTrackData.current != null);
		mixer.mix();
		assertTrue(mixer.mix() > 100000);
	}
}
