/*
 * Stand-in for a sound card, which these machines don't have. MicroEmulator's MIDI player opens
 * Java Sound's synthesizer, and the synthesizer needs an audio output line to render into. This
 * provider, registered in META-INF/services/javax.sound.sampled.spi.MixerProvider, gives Java
 * Sound one mixer whose SourceDataLine takes the PCM it is given at the pace of its format, as
 * a real line plays it, and discards it.
 */
import java.util.ArrayList;
import java.util.List;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "SellaNor stubs", "Discards the audio it is given", "1.0") {
    };
    private static final SilentMixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO) {
            throw new IllegalArgumentException("not this provider's mixer: " + info);
        }
        return MIXER;
    }

    /** Shared by the two kinds of line: no controls, no listeners. */
    abstract static class SilentLineBase implements Line {
        boolean open;

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no controls: " + control);
        }

        /**
         * Listeners are ignored in this stub, so no OPEN, CLOSE, START or STOP events reach them,
         * unlike Java Sound's own lines, which send those LineEvents.
         */
        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    static final class SilentMixer extends SilentLineBase implements Mixer {
        // Signed PCM of any rate, size and channel count.
        private static final DataLine.Info SOURCE = new DataLine.Info(SourceDataLine.class, new AudioFormat[] {
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
                    AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false)},
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
        final List<SilentLine> lines = new ArrayList<SilentLine>();

        public Mixer.Info getMixerInfo() {
            return INFO;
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

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {SOURCE};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return info.matches(SOURCE) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.matches(SOURCE);
        }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("not supported: " + info);
            }
            return new SilentLine(this);
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        /** The lines that are open now. */
        public synchronized Line[] getSourceLines() {
            return lines.toArray(new Line[0]);
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("synchronization is not supported");
        }

        public void unsynchronize(Line[] lines) {
            throw new IllegalArgumentException("synchronization is not supported");
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    /** Takes PCM no faster than its format plays it, counts the frames and drops the data. */
    static final class SilentLine extends SilentLineBase implements SourceDataLine {
        private final SilentMixer mixer;
        private AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
        private int bufferSize;
        private boolean running;
        private long framesWritten;
        private long startNanos;

        SilentLine(SilentMixer mixer) {
            this.mixer = mixer;
        }

        public Line.Info getLineInfo() {
            return new DataLine.Info(SourceDataLine.class, format);
        }

        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            // half a second when the caller names no size
            this.bufferSize = bufferSize > 0 ? bufferSize : format.getFrameSize() * (int) (format.getFrameRate() / 2);
            open = true;
            synchronized (mixer) {
                mixer.lines.add(this);
            }
        }

        public void open(AudioFormat format) {
            open(format, AudioSystem.NOT_SPECIFIED);
        }

        public void open() {
            open(format);
        }

        public void close() {
            stop();
            open = false;
            synchronized (mixer) {
                mixer.lines.remove(this);
            }
        }

        public synchronized void start() {
            if (!running) {
                // Frames already written count as played when the line starts again.
                startNanos = System.nanoTime() - framesToNanos(framesWritten);
                running = true;
            }
        }

        public synchronized void stop() {
            running = false;
        }

        /**
         * While the line is stopped, the position equals the frames written, so ahead is never
         * positive and write returns at once, whereas a real stopped line blocks once its buffer
         * is full.
         */
        public int write(byte[] b, int off, int len) {
            int frameSize = format.getFrameSize();
            len -= len % frameSize;
            long ahead;
            synchronized (this) {
                framesWritten += len / frameSize;
                ahead = framesWritten - getLongFramePosition() - bufferSize / frameSize;
            }
            if (ahead > 0) {
                try {
                    Thread.sleep(framesToNanos(ahead) / 1000000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return len;
        }

        private long framesToNanos(long frames) {
            return (long) (frames * 1e9 / format.getFrameRate());
        }

        /** The frames played so far: what was written, no faster than the clock since start. */
        public synchronized long getLongFramePosition() {
            if (!running) {
                return framesWritten;
            }
            long played = (long) ((System.nanoTime() - startNanos) * (double) format.getFrameRate() / 1e9);
            return Math.min(played, framesWritten);
        }

        public int getFramePosition() {
            return (int) getLongFramePosition();
        }

        public long getMicrosecondPosition() {
            return framesToNanos(getLongFramePosition()) / 1000L;
        }

        /**
         * Returns at once in this stub, while Java Sound's drain blocks until the queued data has
         * played.
         */
        public void drain() {
        }

        /**
         * Does nothing here, while a real line's flush discards the data still queued.
         */
        public void flush() {
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * Active whenever started, even with nothing written, while a real line is active only
         * while it is actually moving data.
         */
        public boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        /**
         * Always the whole buffer here, so a caller never sees it fill, while a real line reports
         * only the free space left in its buffer.
         */
        public int available() {
            return bufferSize;
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }
    }
}
