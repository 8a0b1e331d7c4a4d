package se.welnera.sprawl;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Streams files from a SprawlMusicList on its own thread, one track at a time. The volume is a
 * gain in dB on the line's MASTER_GAIN control.
 */
public class SprawlMusic implements Runnable {
	float savedVolume = 0f;
	/**
	 * Static, so the switch is shared by every instance.
	 */
	static boolean musicOn = true;
	FloatControl volume;
	AudioInputStream din;
	SourceDataLine line;
	AudioInputStream soundStream;
	String filename;
	Thread streamThread;
	File musicFile;

	boolean random = false;
	boolean lineStarted = false;
	volatile boolean playing = false;
	volatile boolean paused = false;
	volatile boolean threadStarted = false;

	SprawlMusicList musicList;

	public SprawlMusic() {
		musicList = new SprawlMusicList();
	}

	public SprawlMusic(File f) {
		musicList = new SprawlMusicList(f);
	}

	/**
	 * A null list is replaced by one for the default music folder.
	 */
	public SprawlMusic(SprawlMusicList l) {
		musicList = l;
		if (musicList == null) {
			System.err.println("No music list sent, creating a new list for default /music folder");
			musicList = new SprawlMusicList();
		}
	}

	public void setLooping(boolean b) {
		musicList.setLooping(b);
	}

	public void setRandom(boolean b) {
		this.random = b;
	}

	public SprawlMusicList getList() {
		return musicList;
	}

	public int getSize() {
		return musicList.getSize();
	}

	public void run() {
		try {
			// Get a sound stream from the music list.
			if (random)
				musicFile = musicList.getRandom();
			else
				musicFile = musicList.getCurrent();
			// Queue a new tune after each tune is finished, or stay silent
			// until
			// the current tune is changed or while paused.
			while (musicFile != null && threadStarted) {
				// The outer loop polls every 200 ms and plays only while playing is set. It ends
				// when stop() clears threadStarted or when the list returns null.
				if (playing) {
					// Set up the sound stream.
					soundStream = AudioSystem.getAudioInputStream(musicFile);
					AudioFormat baseFormat = soundStream.getFormat();
					// Convert compressed audio to true PCM possibly
					// unsupported
					// by hardware.
					AudioFormat decodedFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
							baseFormat.getSampleRate(), 16, baseFormat.getChannels(),
							baseFormat.getChannels() * 2, baseFormat.getSampleRate(), false);
					din = AudioSystem.getAudioInputStream(decodedFormat, soundStream);
					DataLine.Info info = new DataLine.Info(SourceDataLine.class, decodedFormat);
					line = (SourceDataLine) AudioSystem.getLine(info);
					line.open(decodedFormat);
					// If the line has no MASTER_GAIN, volume is null and all volume changes are
					// ignored.
					volume = line.isControlSupported(FloatControl.Type.MASTER_GAIN) ? (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN) : null;
					// The saved volume is applied to each newly opened line, so it carries over
					// between tracks.
					if (volume != null)
						volume.setValue(savedVolume);
					// Play it.
					int framesize = decodedFormat.getFrameSize();
					// A 4K buffer is a nice size. We want a multiple of the
					// decodedFormat size, though
					byte[] buffer = new byte[4096 * framesize];
					// The line won't start until we get some data, so we have
					// to
					// maintain a bit of state.
					int numbytes = 0;
					int bytesread = 0;
					int bytestowrite = 0;
					int remaining = 0;
					while (true) {
						if (!paused) {
							// Reads after any partial frame carried over from the previous round.
							bytesread = din.read(buffer, numbytes, buffer.length - numbytes);
							// At end of stream, drain if still playing so the tail is heard,
							// otherwise flush it away. The next file is chosen only while playing;
							// otherwise the same file is kept.
							if (bytesread == -1) {
								// Make sure all data goes out before closing.
								if (playing)
									line.drain();
								else
									line.flush();
								if (line != null)
									line.close();
								if (din != null)
									din.close();
								if (soundStream != null)
									soundStream.close();
								lineStarted = false;
								if (playing) {
									if (random)
										musicFile = musicList.getRandom();
									else
										musicFile = musicList.getNext();
								}
								break;
							}
							numbytes += bytesread;
							// A stopped line is started again here, for example after a pause.
							if (!lineStarted) {
								line.start();
								lineStarted = true;
							}
							// # of bytes we can write to line without blocking.
							bytestowrite = (numbytes / framesize) * framesize;
							line.write(buffer, 0, bytestowrite);
							// Some of the bytes we got from the source may not be
							// written
							remaining = numbytes - bytestowrite;
							// If any remain, copy them to the start of the buffer.
							if (remaining > 0)
								System.arraycopy(buffer, bytestowrite, buffer, 0, remaining);
							numbytes = remaining;
						} else {
							// Wait while paused.
							try {
								// While paused the track stays open and the loop idles in 10 ms
								// steps.
								Thread.sleep(10);
							} catch (InterruptedException ie) {
							}
						}
					}
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
		} catch (UnsupportedAudioFileException e) {
			System.out.println("SprawlSoundStreaming: Unsupported audio file " + e);
			playing = false;
		} catch (IOException e) {
			System.out.println("SprawlSoundStreaming: IO exception " + e);
			playing = false;
		} catch (LineUnavailableException e) {
			System.out.println("SprawlSoundStreaming: Line unavailable exception " + e);
			playing = false;
		} catch (Exception e) {
			System.out.println("SprawlSoundStreaming: Unexpected exception " + e);
			playing = false;
		} finally {
			// Clean up.
			if (line != null)
				line.close();
			if (din != null)
				try {
					din.close();
				} catch (IOException e) {
					System.out.println("SprawlSoundStreaming: IO exception " + e);
				}
			if (soundStream != null)
				try {
					soundStream.close();
				} catch (IOException e) {
					System.out.println("SprawlSoundStreaming: IO exception " + e);
				}
		}
		SprawlGame.debug("Streaming sound thread for \"" + filename + "\" ended.");
	}

	/***************************************************************************
	 * Start or stop all music
	 **************************************************************************/

	public static void musicOn() {
		musicOn = true;
	}

	public static void musicOff() {
		musicOn = false;
	}

	public static boolean isMusicOn() {
		return musicOn;
	}

	/***************************************************************************
	 * This is to start and stop the thread that handles music.
	 **************************************************************************/

	public boolean isPlaying() {
		return playing;
	}

	public void start() {
		// If music is on but thread is still null or has ended, start the thread.
		if (isMusicOn() && (streamThread == null || !streamThread.isAlive())) {
			if (musicList.getCurrent() == null)
				musicList.setPlayFrom(0);	// The list has been played to its end: play it again
			streamThread = new Thread(this);
			threadStarted = true;
			streamThread.start();
		}
		playing = true;
		paused = false;
	}

	public boolean isStarted() {
		return (streamThread != null);
	}

	public void stop() {
		if (line != null) {
			line.stop();
			line.close();
			lineStarted = false;
		}
		if (din != null)
			try {
				din.close();
			} catch (IOException e) {
				System.out.println("SprawlSoundStreaming: IO exception " + e);
			}
		if (soundStream != null)
			try {
				soundStream.close();
			} catch (IOException e) {
				System.out.println("SprawlSoundStreaming: IO exception " + e);
			}
		// The streams are closed before waiting, and the wait makes sure the old thread ends
		// before another can start. Joining is skipped on the stream thread itself, which cannot
		// wait for itself.
		Thread oldThread = streamThread;
		streamThread = null;
		threadStarted = false;
		playing = false;
		paused = false;
		// Let the old thread end, so that it can't play beside a new one
		if (oldThread != null && oldThread != Thread.currentThread())
			try {
				oldThread.join();
			} catch (InterruptedException e) {
			}

	}

	public void play() {
		if (isMusicOn()) {
			start();
			playing = true;
		}

	}

	public void setPlayFrom(int n) {
		musicList.setPlayFrom(n);
	}

	/**
	 * The line is stopped but not closed, so start() resumes at the same point.
	 */
	public synchronized void pause() {
		if (playing) {
			if (line != null) {
				line.stop();
				lineStarted = false;
			}
			paused = true;
			playing = false;
		}
	}

	public void setVolume(float v) {
		savedVolume = v;	// kept for the next line that opens
		// While not playing, the value is only saved for later.
		if (!playing)
			return;
		if (volume != null)
			volume.setValue(v);
	}

	public int getCurrentlyPlayed() {
		return musicList.getCurrentlyPlayed();
	}

	public String getCurrentName() {
		if (musicList.getSize() > 0)
			return musicList.getCurrentName();
		else
			return "";
	}

	public String getName(int i) {
		if (musicList.getSize() > i)
			return musicList.getName(i);
		else
			return "";
	}

	public File getFile(int i) {
		return musicList.getFile(i);
	}

	/**
	 * Blocks the caller, lowering the gain 2 dB per step until -80 dB. From 0 dB with ms = 50,
	 * this is 40 steps, about 2 seconds.
	 */
	public void fadeOut(int ms) {
		if (!playing)
			return;
		if (volume != null) {
			float v = volume.getValue();
			while (v > -80) {
				v = Math.max(v - 2, volume.getMinimum());
				setVolume(v);
				SprawlGame.pause(ms);
			}
		}
	}

	/**
	 * Blocks the caller, raising the gain from -80 dB in 2 dB steps, with the last step clamped to
	 * vol. Reaching -10 takes 35 steps.
	 */
	public void fadeIn(int ms, float vol) {
		if (!playing)
			return;
		float v = -80;
		while (v < vol) {
			v += 2;
			if (v > vol)
				v = vol;
			setVolume(v);
			SprawlGame.pause(ms);
		}
	}
}
