/*
 * Checks selection by diphone name in Word and equality in Diphone, using a word where two entries
 * share the name a b.
 */
package structure;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WordTest {

    @Test
    void selectsFirstMatchAndDeselectsEveryMatch() {
        Word word = new Word("aba", "a b a", "aba.wav");
        word.addDiphone(new Diphone("a b", 0, 10));
        word.addDiphone(new Diphone("b a", 10, 20));
        word.addDiphone(new Diphone("x", 0, 0));
        // Replaces the third entry, leaving a b at indexes 0 and 2.
        word.setDiphone(2, "a b", 20, 30);
        assertEquals("", word.getSelectedDiphones());

        // Selecting by name marks only the first match, and toString lists the selected names in
        // brackets.
        word.selectDiphone("a b");
        word.selectDiphone("b a");
        assertTrue(word.getDiphone(0).isSelected());
        assertFalse(word.getDiphone(2).isSelected());
        assertEquals("aba aba.wav (a b, b a)", word.toString());

        word.getDiphone(2).setSelected(true);
        // Deselecting by name clears every match, including index 2.
        word.deselectDiphone("a b");
        assertEquals("b a", word.getSelectedDiphones());
    }

    @Test
    void diphoneEqualityIgnoresSelection() {
        Diphone d = new Diphone("a b", 0, 10, true);
        assertEquals(new Diphone("a b", 0, 10), d);
        assertEquals(new Diphone("a b", 0, 10).hashCode(), d.hashCode());
        assertNotEquals(new Diphone("a b", 0, 11), d);
        assertNotEquals(new Diphone(null, 0, 10), d);
    }
}
