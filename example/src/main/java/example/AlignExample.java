/*
 * Aligns a recorded word to a diphone database and shows the result. Once the database loads and
 * covers the transcription, the WAV becomes signed 8-bit mono samples, cut into 64-sample segments
 * whose spectra drive the DTW alignment. The returned segment indices become sample boundaries of
 * Diphone objects in a Word, which are printed and then drawn over the waveform in a Swing window.
 */
package example;

import java.awt.Dimension;
import java.io.File;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import components.SoundVizualizationPanel;
import others.DTW;
import structure.Diphone;
import structure.Word;

/**
 * Aligns the diphones of a recorded word to a diphone database and shows them in the waveform
 * panel. Arguments: database XML file, mono PCM WAV file, transcription such as "a b".
 */
public class AlignExample {
    // segmentlength of the sample database in example/sample
    private static final int SEGMENT_LENGTH = 64;

    public static void main(String[] args) throws Exception {
        DTW dtw = new DTW();
        dtw.loadDiphoneData(args[0]);
        if (!dtw.isLoaded()) {
            System.err.println("Cannot load " + args[0]);
            return;
        }
        String missing = dtw.checkDatabaseForDiphones(args[2]);
        if (!missing.isEmpty()) {
            System.out.println("Missing diphones: " + missing);
            return;
        }

        AudioInputStream wav = AudioSystem.getAudioInputStream(new File(args[1]));
        // Asking for signed, 8-bit, one-channel PCM at the file's own sample rate lets each byte
        // be read as one sample in the loop below.
        AudioFormat signed8 = new AudioFormat(wav.getFormat().getSampleRate(), 8, 1, true, false);
        byte[] bytes = AudioSystem.getAudioInputStream(signed8, wav).readAllBytes();
        int[] samples = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            samples[i] = bytes[i];
        }

        // Integer division drops a trailing partial segment: 1000 samples give 15 rows, and the
        // last 40 samples are never transformed.
        int[][] spectrumRows = new int[samples.length / SEGMENT_LENGTH][];
        for (int i = 0; i < spectrumRows.length; i++) {
            spectrumRows[i] = DTW.performFFTonSegment(
                    Arrays.copyOfRange(samples, i * SEGMENT_LENGTH, (i + 1) * SEGMENT_LENGTH));
        }
        int[] positions = dtw.getDiphonePositionsDTW(spectrumRows, args[2]);

        // the diphone names as DTW makes them: "a b" gives "_ a", "a b", "b _"
        String[] phones = args[2].split("\\s+");
        String[] names = new String[phones.length + 1];
        Word word = new Word(args[2], args[2], args[1]);
        for (int i = 0; i < names.length; i++) {
            names[i] = (i == 0 ? "_" : phones[i - 1]) + " " + (i == phones.length ? "_" : phones[i]);
            // Positions are segment indices, so multiplying by the segment length turns them into
            // sample indices; for example, segment 5 starts at sample 320. Reading positions[i +
            // 1] needs one more position than there are diphones.
            Diphone d = new Diphone(names[i], positions[i] * SEGMENT_LENGTH, positions[i + 1] * SEGMENT_LENGTH);
            word.addDiphone(d);
            System.out.println(d + " " + d.getStrart() + " " + d.getEnd());
        }

        // The panel and frame are built on the event dispatch thread; samples, names and word are
        // only read there.
        SwingUtilities.invokeLater(() -> {
            SoundVizualizationPanel panel = new SoundVizualizationPanel();
            // Four samples per pixel column; the scroll pane covers waveforms wider than the
            // 800-pixel window.
            panel.setPreferredSize(new Dimension(samples.length / 4, 200));
            panel.setSoundData(samples);
            panel.setPhoneTranscription(names);
            for (int i = 0; i < names.length; i++) {
                panel.setPhonePositions(i, word.getDiphone(i).getStrart());
            }
            // Each diphone contributes its start, and the last one's end closes the final diphone,
            // giving names.length + 1 boundaries.
            panel.setPhonePositions(names.length, word.getDiphone(names.length - 1).getEnd());
            JFrame frame = new JFrame(word.getText());
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(new JScrollPane(panel));
            frame.setSize(800, 260);
            frame.setVisible(true);
        });
    }
}
