import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import org.junit.Test;

/** A song from the music archive, unpacked from its packed regions into a standard MIDI file. */
public class MusicTest {
	@Test
	public void aSongBecomesAStandardMidiFile() throws Exception {
		MidiSequence song = MidiSequence.load(TestServer.archive(6, 0), 0, 0);
		Sequence sequence = MidiSystem.getSequence(new ByteArrayInputStream(song.rawData));
		assertEquals(96, sequence.getResolution());
		Track track = sequence.getTracks()[0];
		ShortMessage on = (ShortMessage) track.get(0).getMessage();
		assertEquals(ShortMessage.NOTE_ON, on.getCommand());
		assertEquals(60, on.getData1());
		assertEquals(100, on.getData2());
		MidiEvent offEvent = track.get(1);
		ShortMessage off = (ShortMessage) offEvent.getMessage();
		assertEquals(ShortMessage.NOTE_OFF, off.getCommand());
		assertEquals(64, off.getData2());
		assertEquals(96, offEvent.getTick());
	}
}
