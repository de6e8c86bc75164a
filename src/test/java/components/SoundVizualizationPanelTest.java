/*
 * Exercises the waveform panel without showing it. setUp gives it 900 constant samples, two phones
 * and a whole-word range. The tests then dispatch mouse events straight to the panel and paint it
 * into an off-screen image to check pixels, boundary positions and the player range.
 */
package components;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SoundVizualizationPanelTest {
    private SoundVizualizationPanel panel;

    // 900 samples on 100 columns: 10 samples per column, phones "a" and "b"
    @BeforeEach
    void setUp() {
        panel = new SoundVizualizationPanel();
        panel.setSize(100, 120);
        int[] samples = new int[900];
        java.util.Arrays.fill(samples, 30);
        panel.setSoundData(samples);
        panel.setPhoneTranscription(new String[] {"a", "b"});
        panel.setWordStartEnd(0, 900);
    }

    private void mouse(int id, int x) {
        // Every event lands at height 50 with one click and the left button; only x varies.
        panel.dispatchEvent(new MouseEvent(panel, id, 0, 0, x, 50, 1, false, MouseEvent.BUTTON1));
    }

    private BufferedImage paint() {
        BufferedImage image = new BufferedImage(100, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        panel.paint(g);
        g.dispose();
        return image;
    }

    @Test
    void drawsSamplesAndBoundaries() {
        // With two phones over 0..900, the inner boundary starts halfway, at 450.
        assertArrayEquals(new int[] {0, 450, 900}, panel.getPhonePositions());
        assertEquals(10, panel.getInterval());
        BufferedImage image = paint();
        // the boundary at sample 450 falls in column 45; a sample of 30 rises from the midline 50
        assertEquals(Color.black.getRGB(), image.getRGB(45, 10));
        assertEquals(new Color(0, 128, 128).getRGB(), image.getRGB(30, 30));
        assertNotEquals(new Color(0, 128, 128).getRGB(), image.getRGB(30, 10));
    }

    @Test
    void dragMovesBoundary() {
        // Pressing at column 46, one column right of the boundary at 45, grabs it; dragging to
        // column 70 moves it to 70 × 10 = sample 700.
        mouse(MouseEvent.MOUSE_PRESSED, 46);
        mouse(MouseEvent.MOUSE_DRAGGED, 70);
        mouse(MouseEvent.MOUSE_RELEASED, 70);
        assertArrayEquals(new int[] {0, 700, 900}, panel.getPhonePositions());
    }

    @Test
    void clickSelectsPhoneAndSecondClickClearsIt() {
        // Column 60 is sample 600, inside phone b (450 to 900), so the player range narrows to
        // that phone and pixel (80, 110) turns cyan.
        mouse(MouseEvent.MOUSE_CLICKED, 60);
        assertEquals(450, panel.getPlayerStart());
        assertEquals(900, panel.getPlayerEnd());
        assertEquals(Color.cyan.getRGB(), paint().getRGB(80, 110));
        // Clicking the same phone again deselects it, and the range widens back to the whole word.
        mouse(MouseEvent.MOUSE_CLICKED, 60);
        assertEquals(0, panel.getPlayerStart());
        assertEquals(900, panel.getPlayerEnd());
    }

    @Test
    void progressBarKeepsInRangeValues() {
        panel.setProgressBar(400);
        // -1 and 901 lie outside 0..900 and are ignored, so 400 stays; 900 itself is accepted.
        panel.setProgressBar(-1);
        panel.setProgressBar(901);
        assertEquals(400, panel.getProgressBar());
        panel.setProgressBar(900);
        assertEquals(900, panel.getProgressBar());
    }

    @Test
    void clearAllDataEmptiesPanel() {
        mouse(MouseEvent.MOUSE_CLICKED, 60);
        panel.setPhoneTranscription(new String[] {"a"});
        // Replacing the transcription keeps the earlier player end of 900.
        assertEquals(900, panel.getPlayerEnd());
        panel.setWordStartEnd(0, 900);
        mouse(MouseEvent.MOUSE_CLICKED, 60);
        panel.clearAllData();
        assertEquals(0, panel.getPlayerStart());
        assertEquals(0, panel.getPhonePositions().length);
        // After clearing, a midline pixel is black and column 45 no longer holds a boundary.
        assertEquals(Color.black.getRGB(), paint().getRGB(30, 50));
        assertNotEquals(Color.black.getRGB(), paint().getRGB(45, 10));
    }
}
