// Stand-in for a sound card, which this machine does not have: a Java Sound mixer whose one Clip
// takes the audio MicroEmulator's player gives it and plays it to nowhere, printing a line each
// time it starts. It is on the class path of the tests and of the start command only.
package nullaudio;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class NullAudioDevice extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("Null audio", "stubs", "Plays to nowhere", "1") {};
	static final Line.Info CLIP = new DataLine.Info(Clip.class, null);

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] {INFO};
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO)
			throw new IllegalArgumentException(String.valueOf(info));
		return new NullMixer();
	}

	static class NullMixer implements Mixer {
		public Mixer.Info getMixerInfo() { return INFO; }
		public Line.Info[] getSourceLineInfo() { return new Line.Info[] {CLIP}; }
		public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
		public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : getTargetLineInfo(); }
		public Line.Info[] getTargetLineInfo(Line.Info info) { return getTargetLineInfo(); }
		public boolean isLineSupported(Line.Info info) { return CLIP.matches(info); }
		public Line getLine(Line.Info info) {
			if (!isLineSupported(info))
				throw new IllegalArgumentException(String.valueOf(info));
			return new NullClip();
		}
		public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
		public Line[] getSourceLines() { return new Line[0]; }
		public Line[] getTargetLines() { return new Line[0]; }
		public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException(); }
		public void unsynchronize(Line[] lines) {}
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
		public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
		public void open() {}
		public void close() {}
		public boolean isOpen() { return true; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { throw new IllegalArgumentException(String.valueOf(control)); }
		public void addLineListener(LineListener listener) {}
		public void removeLineListener(LineListener listener) {}
	}

	/** Takes the audio it is given; start plays it to nowhere from the current frame. */
	static class NullClip implements Clip {
		private AudioFormat format;
		private int frames;
		private int position;
		private boolean open;

		public void open(AudioInputStream stream) throws IOException {
			int bytes = 0;
			byte[] buffer = new byte[4096];
			for (int n; (n = stream.read(buffer)) > 0;)
				bytes += n;
			format = stream.getFormat();
			frames = bytes / format.getFrameSize();
			position = 0;
			open = true;
		}
		public void start() {
			if (!open)
				return;
			System.out.println("Null audio: playing " + (frames - position) + " frames of " + format);
			// nowhere takes the audio at once
			position = frames;
		}
		public void stop() {}
		public void flush() {}
		public void close() { open = false; }
		public void setMicrosecondPosition(long microseconds) {
			setFramePosition((int) (microseconds * format.getFrameRate() / 1000000));
		}
		public long getMicrosecondPosition() { return (long) (position * 1000000L / format.getFrameRate()); }
		public void setFramePosition(int frame) { position = Math.max(0, Math.min(frames, frame)); }
		// no line events: audio played to nowhere takes no time to start or to stop
		public void addLineListener(LineListener listener) {}
		public void removeLineListener(LineListener listener) {}
		/**
		 * The count is ignored and the clip plays once from its position, whereas a Clip repeats
		 * its loop section count more times.
		 */
		public void loop(int count) { start(); }

		/**
		 * Throws, whereas a Clip loads the audio from the given byte array.
		 */
		public void open(AudioFormat format, byte[] data, int offset, int bufferSize) { throw new UnsupportedOperationException(); }
		public int getFrameLength() { return frames; }
		/**
		 * Always 0, even when frames were read, whereas a Clip reports the length of its data in
		 * microseconds.
		 */
		public long getMicrosecondLength() { return 0; }
		public void setLoopPoints(int start, int end) {}
		public void drain() {}
		/**
		 * Never running, even right after start, whereas a Clip runs until its data ends or it is
		 * stopped.
		 */
		public boolean isRunning() { return false; }
		public boolean isActive() { return false; }
		public AudioFormat getFormat() { return format; }
		public int getBufferSize() { return 0; }
		public int available() { return 0; }
		public int getFramePosition() { return position; }
		public long getLongFramePosition() { return position; }
		public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
		public Line.Info getLineInfo() { return CLIP; }
		public void open() {}
		public boolean isOpen() { return open; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { throw new IllegalArgumentException(String.valueOf(control)); }
	}
}
