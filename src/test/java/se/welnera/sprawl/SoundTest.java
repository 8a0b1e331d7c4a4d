/*
 * Checks SprawlSound clips and SprawlMusic streaming by reading what reached the audio lines:
 * whether a line runs, its frame position and its master gain. SprawlMusic plays the tunes of a
 * SprawlMusicList in turn on its own thread. So many checks first wait for a new line to start and
 * advance before reading it. Timings assume the two tunes in TUNES last 0.6 s each.
 */
package se.welnera.sprawl;

import static org.junit.jupiter.api.Assertions.*;
import static se.welnera.sprawl.TestGame.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;

import org.junit.jupiter.api.Test;

// Sound runs on the stand-in sound device in stubs/: what reached its lines is checked.
class SoundTest {
	static final File TUNES = new File("src/test/data/music");		// one .ogg and one .mp3 of 0.6 s

	static float gain(Line line) {
		// Master gain, in decibels.
		return ((FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN)).getValue();
	}

	static long played(DataLine line) {
		// Frames played so far; a value that stops rising means the line is stopped or paused.
		return line.getLongFramePosition();
	}

	@Test
	void soundEffectsPlayLoopAndStop() throws Exception {
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		// 8000 frames of 2 bytes each make one second at 8000 Hz.
		byte[] tone = new byte[8000 * 2];		// one second
		for (int i = 0; i < tone.length; i += 2)
			tone[i + 1] = (byte) (Math.sin(i / 10.0) * 100);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(tone), format, 8000), AudioFileFormat.Type.WAVE,
				made(new File("sounds", "test-beep.wav")));
		SprawlSound beep = new SprawlSound("test-beep.wav");
		DataLine clip = beep.soundClip;
		// 16000 bytes of 2-byte frames give 8000 frames.
		assertEquals(8000, beep.soundClip.getFrameLength());

		beep.play();
		SprawlGame.pause(100);
		assertTrue(clip.isRunning());
		assertTrue(played(clip) > 0);
		SprawlGame.pause(1100);
		// After 1.2 s the one-second clip has ended, while a looping one is still running at 1.3
		// s.
		assertFalse(clip.isRunning());
		beep.loop();
		SprawlGame.pause(1300);
		assertTrue(clip.isRunning());
		beep.stop();
		long at = played(clip);
		SprawlGame.pause(100);
		// stop freezes the frame position.
		assertEquals(at, played(clip));

		beep.setVolume(-10f);
		assertEquals(-10f, gain(clip));
		SprawlSound.soundOff();
		beep.play();
		// With sound off, play does not start the clip; a missing file only prints a SprawlSound
		// message.
		assertFalse(clip.isRunning());
		SprawlSound.soundOn();
		assertTrue(output(() -> new SprawlSound("missing.wav").play()).contains("SprawlSound:"));
	}

	@Test
	void musicPlaysTheTunesInTurnAndPausesFadesAndStops() throws Exception {
		SprawlMusic music = new SprawlMusic(TUNES);
		assertEquals(2, music.getSize());
		String second = music.getName(1);
		// A volume set before playing is applied to the line when it opens, and a later one goes
		// to the running line.
		music.setVolume(-3f);		// before it plays
		music.play();
		waitUntil(() -> music.line != null && played(music.line) > 0, 3000);
		DataLine first = music.line;
		assertTrue(played(first) > 0);
		assertEquals(-3f, gain(first));
		music.setVolume(-5f);
		assertEquals(-5f, gain(first));

		music.pause();
		SprawlGame.pause(300);
		long at = played(first);
		SprawlGame.pause(300);
		// While paused the position does not move. play then resumes, and the 0.6 s tunes move on
		// to tune 1 and, looping, back to 0.
		assertEquals(at, played(first));
		music.play();
		waitUntil(() -> music.getCurrentlyPlayed() == 1, 3000);
		assertEquals(second, music.getCurrentName());
		waitUntil(() -> music.line != first && played(music.line) > 0, 3000);
		// The new tune's line gets the volume set earlier, -5.
		assertEquals(-5f, gain(music.line));
		waitUntil(() -> music.getCurrentlyPlayed() == 0, 3000);
		assertEquals(0, music.getCurrentlyPlayed());

		music.fadeOut(1);
		// fadeOut has reached -80 dB, and fadeIn the given -10 dB, by the time each call returns.
		assertEquals(-80f, gain(music.line));
		music.fadeIn(1, -10f);
		assertEquals(-10f, gain(music.line));
		DataLine last = music.line;
		music.stop();
		assertFalse(music.isPlaying());
		// stop closes the line at once, and isStarted is false 300 ms later.
		assertFalse(last.isOpen());
		SprawlGame.pause(300);
		assertFalse(music.isStarted());
	}

	@Test
	void stopEndsTheMusicThreadSoThatTheNextPlayRunsAlone() throws Exception {
		SprawlMusic music = new SprawlMusic();		// music/example-tune.ogg, 2 s
		music.play();
		waitUntil(() -> music.line != null && played(music.line) > 0, 3000);
		Thread old = music.streamThread;
		music.stop();
		// stop returns only after the stream thread has died.
		assertFalse(old.isAlive());
		music.play();
		SprawlGame.pause(300);
		long at = played(music.line);
		SprawlGame.pause(500);
		// Over 0.5 s a single thread plays about half a second's frames. The 0.75 bound allows for
		// timing but not for a second thread also writing to the line.
		assertTrue(played(music.line) - at < 0.75 * music.line.getFormat().getFrameRate());	// at the file's rate, not faster

		music.pause();
		Thread paused = music.streamThread;
		// Stopping a paused player must wake its thread, end it and clear paused, all within 5 s.
		assertTimeoutPreemptively(Duration.ofSeconds(5), music::stop);
		assertFalse(paused.isAlive());
		assertFalse(music.paused);
	}

	@Test
	void musicStopsAfterTheLastTuneUnlessLoopingAndNotWhileOff() throws Exception {
		SprawlMusic music = new SprawlMusic(TUNES);
		music.setLooping(false);
		// -1 starts at the last tune, so non-looping play ends after one tune with the index one
		// past the end, 2, and an empty name.
		music.setPlayFrom(-1);
		music.play();
		Thread thread = music.streamThread;
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertEquals(2, music.getCurrentlyPlayed());
		assertEquals("", music.getCurrentName());
		DataLine last = music.line;
		music.play();		// plays the list again from its first tune
		assertEquals(0, music.getCurrentlyPlayed());
		waitUntil(() -> music.line != last && played(music.line) > 0, 3000);
		assertTrue(music.streamThread.isAlive());
		assertTrue(played(music.line) > 0);
		music.stop();

		SprawlMusic.musicOff();
		SprawlMusic off = new SprawlMusic(TUNES);
		off.play();
		SprawlMusic.musicOn();
		// With music off, play starts nothing.
		assertFalse(off.isStarted());
	}

	@Test
	void musicListsTakeOggAndMp3FilesAndStepThroughThem() throws Exception {
		File dir = made(Files.createTempDirectory("music").toFile());
		for (String name : new String[] { "a.ogg", "b.mp3", "c.txt", "d.ogg" })
			made(new File(dir, name)).createNewFile();
		SprawlMusicList list = new SprawlMusicList(dir);
		// The .txt file is left out, and names are checked as a set because the list order is not
		// assumed.
		assertEquals(3, list.getSize());
		Set<String> names = new HashSet<>();
		for (int i = 0; i < 3; i++)
			names.add(list.getName(i));
		assertEquals(Set.of("a.ogg", "b.mp3", "d.ogg"), names);

		assertSame(list.getFile(0), list.getCurrent());
		assertSame(list.getFile(1), list.getNext());
		assertSame(list.getFile(2), list.getNext());
		// While looping, getNext wraps from the last file to the first; without looping, from the
		// last it gives null.
		assertSame(list.getFile(0), list.getNext());
		list.setLooping(false);
		list.setPlayFrom(2);
		assertNull(list.getNext());
		list.setPlayFrom(-1);
		assertEquals(2, list.getCurrentlyPlayed());
		list.setPlayFrom(7);
		// -1 picks the last index, 2, and an index past the end falls back to 0.
		assertEquals(0, list.getCurrentlyPlayed());
		assertNull(list.getFile(3));
		assertNull(list.getFile(-1));
		assertEquals("example-tune.ogg", new SprawlMusicList().getName(0));
		// A folder that does not exist gives an empty list whose getNext is null.
		SprawlMusicList none = new SprawlMusicList(new File(dir, "none"));
		assertEquals(0, none.getSize());
		assertNull(none.getNext());
	}
}
