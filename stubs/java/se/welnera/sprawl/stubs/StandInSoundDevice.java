/*
 * Offers Java Sound one mixer whose SourceDataLines and Clips accept PCM_SIGNED audio and only
 * keep time: write sleeps for the playing time of its bytes, and a clip works out its position
 * from System.nanoTime since it started. Open lines are listed in the mixer's shared openLines
 * between open and close.
 */
package se.welnera.sprawl.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

// STAND-IN SOUND DEVICE - not part of the Sprawl library.
// A Java Sound mixer for machines with no sound card, put on the class path of the tests and the example
// (registered in META-INF/services). It gives SourceDataLines and Clips for PCM_SIGNED formats that take
// their data at the format's rate and count the frames played, each with a MASTER_GAIN control.
// Nothing reaches a speaker.
//
public class StandInSoundDevice extends MixerProvider {

	static final StandInMixer mixer = new StandInMixer();

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { mixer.getMixerInfo() };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info == null || info.equals(mixer.getMixerInfo()))
			return mixer;
		throw new IllegalArgumentException("Mixer not supported: " + info);
	}

	// The one mixer, holding the lines that are open

	static class StandInMixer implements Mixer {
		final Mixer.Info info = new Mixer.Info("Sprawl stand-in sound device", "Sprawl", "Plays nothing, at the right pace", "1.0") {};
		final List<Line> openLines = new CopyOnWriteArrayList<>();
		final AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED,
				AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false);
		boolean open = false;

		public Mixer.Info getMixerInfo() {
			return info;
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] { new DataLine.Info(SourceDataLine.class, pcm), new DataLine.Info(Clip.class, pcm) };
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info i) {
			return isLineSupported(i) ? new Line.Info[] { i } : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info i) {
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info i) {
			if (i.getLineClass() != SourceDataLine.class && i.getLineClass() != Clip.class)
				return false;
			if (i instanceof DataLine.Info) {
				for (AudioFormat f : ((DataLine.Info) i).getFormats()) {
					if (!AudioFormat.Encoding.PCM_SIGNED.equals(f.getEncoding()))
						return false;
				}
			}
			return true;
		}

		public Line getLine(Line.Info i) throws IllegalArgumentException {
			if (!isLineSupported(i))
				throw new IllegalArgumentException("Line not supported: " + i);
			AudioFormat f = new AudioFormat(44100, 16, 2, true, false);
			if (i instanceof DataLine.Info && ((DataLine.Info) i).getFormats().length > 0)
				f = ((DataLine.Info) i).getFormats()[0];
			return i.getLineClass() == Clip.class ? new StandInClip(f) : new StandInSourceDataLine(f);
		}

		public int getMaxLines(Line.Info i) {
			return isLineSupported(i) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		public Line[] getSourceLines() {
			return openLines.toArray(new Line[0]);
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("Synchronization not supported");
		}

		public void unsynchronize(Line[] lines) {
			throw new IllegalArgumentException("Synchronization not supported");
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}

		public Line.Info getLineInfo() {
			return new Line.Info(Mixer.class);
		}

		public void open() {
			open = true;
		}

		public void close() {
			open = false;
		}

		public boolean isOpen() {
			return open;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type t) {
			return false;
		}

		public Control getControl(Control.Type t) {
			throw new IllegalArgumentException("Unsupported control type: " + t);
		}

		public void addLineListener(LineListener l) {
		}

		public void removeLineListener(LineListener l) {
		}
	}

	// What both kinds of line share: format, open and running state, the gain control

	abstract static class StandInLine implements DataLine {
		final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6f, 0.01f, -1, 0f, "dB") {};
		AudioFormat format;
		volatile boolean open = false;
		volatile boolean running = false;

		StandInLine(AudioFormat f) {
			format = f;
		}

		void opened(AudioFormat f) {
			format = f;
			if (!open)
				mixer.openLines.add(this);
			open = true;
		}

		abstract Class<? extends DataLine> lineClass();

		public void close() {
			running = false;
			open = false;
			mixer.openLines.remove(this);
		}

		public boolean isOpen() {
			return open;
		}

		public void start() {
			running = true;
		}

		public void stop() {
			running = false;
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isActive() {
			return isRunning();
		}

		/**
		 * Returns at once, whereas a Java Sound drain blocks until queued data has played; here
		 * write has already waited out the playing time.
		 */
		public void drain() {
		}

		public void flush() {
		}

		public AudioFormat getFormat() {
			return format;
		}

		public int getBufferSize() {
			return Math.round(format.getFrameRate() / 2) * format.getFrameSize();
		}

		/**
		 * Always reports the whole buffer as free, unlike Java Sound, where available gives only
		 * the space not yet filled by queued data.
		 */
		public int available() {
			return getBufferSize();
		}

		public int getFramePosition() {
			return (int) getLongFramePosition();
		}

		public long getMicrosecondPosition() {
			return (long) (getLongFramePosition() * 1000000.0 / format.getFrameRate());
		}

		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}

		public Line.Info getLineInfo() {
			return new DataLine.Info(lineClass(), format);
		}

		public Control[] getControls() {
			return new Control[] { gain };
		}

		public boolean isControlSupported(Control.Type t) {
			return t == FloatControl.Type.MASTER_GAIN;
		}

		public Control getControl(Control.Type t) {
			if (isControlSupported(t))
				return gain;
			throw new IllegalArgumentException("Unsupported control type: " + t);
		}

		/**
		 * Listeners are dropped, so no LineEvent is ever sent, unlike Java Sound lines, which
		 * report OPEN, CLOSE, START and STOP to them.
		 */
		public void addLineListener(LineListener l) {
		}

		public void removeLineListener(LineListener l) {
		}
	}

	// A streaming line: write() takes as long as playing the bytes takes

	static class StandInSourceDataLine extends StandInLine implements SourceDataLine {
		volatile long framesPlayed = 0;

		StandInSourceDataLine(AudioFormat f) {
			super(f);
		}

		Class<? extends DataLine> lineClass() {
			return SourceDataLine.class;
		}

		public void open() {
			opened(format);
		}

		public void open(AudioFormat f) {
			opened(f);
		}

		public void open(AudioFormat f, int bufferSize) {
			opened(f);
		}

		public int write(byte[] b, int off, int len) {
			if (!open)
				return 0;
			int frames = len / format.getFrameSize();
			long nanos = (long) (frames * 1000000000.0 / format.getFrameRate());
			try {
				Thread.sleep(nanos / 1000000, (int) (nanos % 1000000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			framesPlayed += frames;
			return frames * format.getFrameSize();
		}

		public long getLongFramePosition() {
			return framesPlayed;
		}
	}

	// A clip: holds the whole sound, its position moves on with time while it runs

	static class StandInClip extends StandInLine implements Clip {
		int frameLength = 0;
		long startFrame = 0;	// position when last started, or where it stands while stopped
		long startTime;			// System.nanoTime() when last started
		int loops = 0;			// passes left after the current one, or LOOP_CONTINUOUSLY

		StandInClip(AudioFormat f) {
			super(f);
		}

		Class<? extends DataLine> lineClass() {
			return Clip.class;
		}

		public void open() {
			open(format, new byte[0], 0, 0);
		}

		public void open(AudioFormat f, byte[] data, int offset, int bufferSize) {
			frameLength = bufferSize / f.getFrameSize();
			startFrame = 0;
			opened(f);
		}

		public void open(AudioInputStream stream) throws IOException {
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = stream.read(buffer)) != -1)		// a decoder may return 0 before the end
				all.write(buffer, 0, n);
			open(stream.getFormat(), all.toByteArray(), 0, all.size());
		}

		public int getFrameLength() {
			return frameLength;
		}

		public long getMicrosecondLength() {
			return (long) (frameLength * 1000000.0 / format.getFrameRate());
		}

		public synchronized void setFramePosition(int frames) {
			startFrame = frames;
			startTime = System.nanoTime();
		}

		public void setMicrosecondPosition(long us) {
			setFramePosition((int) (us * format.getFrameRate() / 1000000.0));
		}

		/**
		 * Loop points are ignored, so loop always repeats the whole clip, unlike Java Sound, where
		 * looping runs between the points set here.
		 */
		public void setLoopPoints(int start, int end) {
		}

		public synchronized void start() {
			loop(0);
		}

		public synchronized void loop(int count) {
			startFrame = getLongFramePosition();
			startTime = System.nanoTime();
			loops = count;
			running = open;
		}

		public synchronized void stop() {
			startFrame = getLongFramePosition();
			running = false;
		}

		public synchronized boolean isRunning() {
			getLongFramePosition();
			return running;
		}

		public synchronized long getLongFramePosition() {
			if (!running)
				return startFrame;
			long pos = startFrame + (long) ((System.nanoTime() - startTime) * (double) format.getFrameRate() / 1000000000.0);
			if (frameLength == 0 || (loops != LOOP_CONTINUOUSLY && pos >= (long) frameLength * (loops + 1))) {
				running = false;	// played to the end
				startFrame = frameLength;
				return startFrame;
			}
			return pos % frameLength;
		}
	}
}
