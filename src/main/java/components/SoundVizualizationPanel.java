/*
 * Draws a sampled waveform as one vertical line per pixel column, with phone boundary markers and
 * their labels in a strip along the bottom, and lets the user drag boundaries and click between
 * them to select a phone. Pixel column x stands for sample index x*getInterval(), and the mouse
 * handlers and the painter share that mapping. setPhoneTranscription rebuilds the boundary array,
 * so positions are set after it. The selection gives the playback range read by getPlayerStart and
 * getPlayerEnd. A press near a boundary starts a drag, motion moves a preview line, and release
 * commits the new position.
 */
package components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.border.BevelBorder;

public class SoundVizualizationPanel extends JPanel implements Scrollable {
    /**
     * Sample values, drawn unscaled as pixel heights from the middle line; paintComponent reads
     * them only while fullOfData is true.
     */
    private int[] soundData;
    private boolean fullOfData;
    private String[] phoneTranscription;
    /**
     * Boundary positions in sample units, one more entry than phoneTranscription once
     * setPhoneTranscription has run.
     */
    private int[] phTrPosition;
    /**
     * Drag state: true from a press near a boundary until release, with changedPh naming that
     * boundary and newPos following the mouse in samples.
     */
    private boolean phChangePos;
    private int changedPh;
    private int newPos;

    /**
     * Sample index of the playback marker; 0 keeps it hidden.
     */
    private int progressBar;

    private boolean selectPh;
    private int selectedPh;

    private static final int PHBAR_HEIGHT = 20;

    /**
     * Measured in samples, not pixels: with an interval of 10 samples per column a press grabs a
     * boundary within about 20 pixels.
     */
    private static final int PHPOS_TOLERANCE = 200;

    
    /**
     * Each constructor runs the same setup after its superclass call: empty state, a lowered bevel
     * border, then the mouse listeners.
     */
    public SoundVizualizationPanel() {
        super();
        init();
        setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        addListeners();
    }
    
    public SoundVizualizationPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        init();
        setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        addListeners();
    }
    
    public SoundVizualizationPanel(LayoutManager layout) {
        super(layout);
        init();
        setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        addListeners();
    }
    
    public SoundVizualizationPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
        init();
        setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        addListeners();
    }

    /**
     * Empty arrays rather than null let the loops in painting and hit testing run zero times
     * before any data arrives.
     */
    private void init() {
        soundData = new int[0];
        fullOfData = false;
        phoneTranscription = new String[0];
        phTrPosition = new int[0];
        phChangePos = false;
        changedPh = 0;
        newPos = 0;
        progressBar = 0;
        selectPh = false;
        selectedPh = 0;
    }
    
    private void addListeners() {
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // A press starts a drag only when none is running and the mapped sample lies
                // within the tolerance of some boundary; the preview starts at the press point.
                if (!phChangePos && isPhoneInPosition(e.getX()*getInterval())) {
                    System.out.println(" yes " + getPhoneFromPosition(e.getX()*getInterval()));
                    // When several boundaries are in range, the highest index wins.
                    changedPh = getPhoneFromPosition(e.getX()*getInterval());
                    phChangePos = true;
                    newPos = e.getX()*getInterval();
                }
                
                System.out.println((e.getX() * getInterval()) + " - " + e.getY());
            }
            
            public void mouseClicked(MouseEvent e) {
                // Clicking inside the selected phone again clears the selection; clicking another
                // phone moves it there; clicks outside every phone change nothing.
                if (isSelectedAreaFromPosition(e.getX()*getInterval())) {
                    int sel = getSelectedAreaFromPosition(e.getX()*getInterval());
                    if (sel == selectedPh && selectPh) {
                        selectPh = false;
                        System.out.println(" no2 " + sel);
                    } else {
                        selectPh = true;
                        selectedPh = sel;
                        System.out.println(" yes2 " + sel);
                    }
                }
                
                repaint();
            }
            
            public void mouseReleased(MouseEvent e) {
                if (phChangePos) {
                    // The dropped boundary is kept between its neighbours and within the data.
                    int low = changedPh > 0 ? phTrPosition[changedPh - 1] : 0;
                    int high = changedPh < phTrPosition.length - 1 ? phTrPosition[changedPh + 1] : soundData.length;
                    // For example, with neighbours at 100 and 500, a drop at 600 stores 500 and a
                    // drop at 50 stores 100.
                    phTrPosition[changedPh] = Math.max(low, Math.min(high, newPos));
                    phChangePos = false;
                    repaint();
                }
            }
        });
        
        addMouseMotionListener(new MouseAdapter() {
            public void mouseDragged(MouseEvent e) {
                // newPos follows every drag, but it is drawn only while phChangePos is true.
                newPos = e.getX() * getInterval();
                repaint();
            }
        });
    }
    
    public void setSoundData(int[] dataArray) {
        // The caller's array is kept as given, so later writes to it show on the next repaint;
        // positions and the progress marker are left as they were.
        soundData = dataArray;
        fullOfData = true;
        repaint();
    }
    
    public void setPhoneTranscription(String[] phTr) {
        if (phTr != null) {
            phoneTranscription = phTr;
            // Holds one more slot than there are phones, so boundaries i and i+1 enclose phone i.
            // The new positions all start at zero, and an earlier selection is dropped.
            phTrPosition = new int[phTr.length + 1];
            selectPh = false;
            repaint();
        } else {
            throw new NullPointerException("Phonetical transcription cannot be null.");
        }
    }
    
    /**
     * Sets one boundary without clamping it between its neighbours, unlike a mouse drop.
     */
    public void setPhonePositions(int phone, int position) {
        phTrPosition[phone] = position;
        repaint();
    }
    
    private boolean isPhoneInPosition(int position) {
        boolean out = false;
        for (int i = 0; i < phTrPosition.length; i++) {
            // Strict comparisons: a boundary exactly PHPOS_TOLERANCE samples away is not grabbed.
            if (position + PHPOS_TOLERANCE > phTrPosition[i] && position - PHPOS_TOLERANCE < phTrPosition[i]) out = true;
        }
        
        return out;
    }
    
    private int getPhoneFromPosition(int position) {
        int out = 0;
        for (int i = 0; i < phTrPosition.length; i++) {
            if (position + PHPOS_TOLERANCE > phTrPosition[i] && position - PHPOS_TOLERANCE < phTrPosition[i]) out = i;
        }
        
        return out;
    }
    
    private boolean isSelectedAreaFromPosition(int position) {
        boolean out = false;
        for (int i = 0; i < phTrPosition.length-1; i++) {
            // Phone i covers the half-open range from boundary i up to but excluding boundary i+1,
            // so a sample at or past the last boundary belongs to none.
            if (position >= phTrPosition[i] && position < phTrPosition[i+1]) out = true;
        }
        
        return out;
    }
    
    private int getSelectedAreaFromPosition(int position) {
        int out = 0;
        for (int i = 0; i < phTrPosition.length-1; i++) {
            // If boundaries are out of order several ranges can match, and the last one wins.
            if (position >= phTrPosition[i] && position < phTrPosition[i+1]) {
                out = i;
            }
        }
        
        return out;
    }

    public int getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(int progressBar) {
        // Out-of-range values are ignored, but the panel still repaints.
        if (progressBar >= 0 && progressBar <= soundData.length) this.progressBar = progressBar;
        repaint();
    }
    
    public int getRealVizHeight() {
        return getHeight() - PHBAR_HEIGHT;
    }
    
    // number of samples represented by one pixel column
    public int getInterval() {
        // Integer division plus one keeps at least one sample per column: 44100 samples over 441
        // pixels gives 101.
        return (soundData.length / getWidth()) + 1;
    }
    
    /**
     * Without a selection the range is the whole data; with one it is the selected phone's two
     * boundaries.
     */
    public int getPlayerStart() {
        int out = 0;
        if (selectPh) out = phTrPosition[selectedPh];
        
        return out;
    }
    
    public int getPlayerEnd() {
        int out = soundData.length;
        if (selectPh) out = phTrPosition[selectedPh + 1];
        
        return out;
    }
    
    public int[] getPhonePositions() {
        // The array itself is returned, so callers writing into it move boundaries directly.
        return phTrPosition;
    }
    
    public void clearAllData() {
        // soundData and progressBar stay; clearing fullOfData alone stops the waveform and markers
        // from being drawn.
        fullOfData = false;
        selectPh = false;
        phoneTranscription = new String[0];
        phTrPosition = new int[0];
        repaint();
    }
    
    public void setWordStartEnd(int start, int end) {
        // Splits the range into equal steps, then forces the last boundary onto end. For example,
        // 0..1000 with 5 boundaries gives 0, 250, 500, 750 and 1000; the last gap absorbs any
        // remainder.
        int interval = (end - start) / (phTrPosition.length - 1);
        for (int i = 0; i < phTrPosition.length; i++) {
            phTrPosition[i] = start + (i * interval);
        }
        
        phTrPosition[phTrPosition.length-1] = end;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (fullOfData) {
            int interval = getInterval();

            if (selectPh) {
                int selXPos = phTrPosition[selectedPh] / interval;
                // The +1 keeps a phone narrower than a column visible: boundaries 1000 and 1250 at
                // interval 100 give x 10 and width 3.
                int selXWidth = ((phTrPosition[selectedPh+1] - phTrPosition[selectedPh]) / interval) +1;
                g.setColor(Color.cyan);
                g.fillRect(selXPos, getSize().height - PHBAR_HEIGHT, selXWidth, PHBAR_HEIGHT);
            }
            
            for (int i = 0; i < getWidth(); i++) {
                g.setColor(Color.blue);
                int pos = i * interval;
                // The last columns can map past the data, so they reuse the final sample.
                if (pos >= soundData.length) pos = soundData.length - 1;
                g.setColor(new Color(0, 128, 128));
                // Positive samples rise above the middle line and negative ones fall below it.
                g.drawLine(i, (getSize().height-PHBAR_HEIGHT)/2, i, (getSize().height - PHBAR_HEIGHT)/2 - (soundData[pos]));
                for (int j = 0; j < phTrPosition.length; j++) {
                    // A boundary lands in the one column whose sample range contains it; the final
                    // boundary has no phone, so it gets a line without a label.
                    if (phTrPosition[j] >= i*interval && phTrPosition[j] < (i+1)*interval) {
                        g.setColor(Color.black);
                        g.drawLine(i, 0, i, getSize().height);
                        if (j < phoneTranscription.length) g.drawString(phoneTranscription[j], i+5, getSize().height-5);
                    }
                }
                
                // The drag preview is a grey line labelled with the dragged boundary's phone.
                if (phChangePos && newPos >= i*interval && newPos < (i+1)*interval) {
                    g.setColor(Color.gray);
                    g.drawLine(i, 0, i, getSize().height);
                    if (changedPh < phoneTranscription.length) g.drawString(phoneTranscription[changedPh], i+5, getSize().height-5);
                    g.setColor(Color.black);
                }
                // The marker is drawn only strictly inside the data, so 0 and the end value stay
                // hidden.
                if (progressBar > 0 && progressBar < soundData.length && progressBar >= i*interval && progressBar < (i+1)*interval) {
                    g.setColor(Color.gray);
                    g.drawLine(i, 0, i, getSize().height);
                    g.setColor(Color.black);
                }
            }
        }
        // The strip separator and the middle axis are drawn even when no data is loaded.
        g.setColor(Color.black);
        g.drawLine(0, getSize().height - PHBAR_HEIGHT, getSize().width, getSize().height - PHBAR_HEIGHT);


        g.setColor(Color.black);
        g.drawLine(0, (getSize().height - PHBAR_HEIGHT)/2, getSize().width, (getSize().height - PHBAR_HEIGHT)/2);
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * Scrolling moves one pixel per unit or block, and the panel keeps its own size rather than
     * tracking the viewport, so it scrolls once its preferred size exceeds the view.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect,
                                          int orientation,
                                          int direction) {
        return 1;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect,
                                           int orientation,
                                           int direction) {
        return 1;
    }

    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

}
