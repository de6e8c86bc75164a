/*
 * Pairs a text, its transcription and a filename with an ordered list of Diphone entries. Callers
 * append entries or replace them by index, then mark them selected or deselected by name. The
 * selected names are read back as a comma-separated string, which toString also embeds. Selection
 * state lives on the Diphone objects themselves, so any other holder of the same objects sees the
 * change.
 */
package structure;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class Word {
    private String text;
    private String transcription;
    private String filename;

    /**
     * Starts empty in the constructor; getDiphones hands out this live list, and setDiphones
     * stores the caller's list itself, not a copy.
     */
    private List<Diphone> diphones;

    public Word(String text, String transcription, String filename){
        this.text = text;
        this.transcription = transcription;
        this.filename = filename;
        diphones = new ArrayList<Diphone>();
    }

    public List<Diphone> getDiphones() {
        return diphones;
    }

    public void setDiphones(List<Diphone> diphones) {
        this.diphones = diphones;
    }

    public String getText() {
        return text;
    }

    public String getFilename() {
        return filename;
    }

    public String getTranscription() {
        return transcription;
    }

    /**
     * Joins the names of selected entries in list order; for example, selected "a-b" and "b-c"
     * give "a-b, b-c", and no selection gives an empty string.
     */
    public String getSelectedDiphones(){
        StringBuilder sb = new StringBuilder();
        ListIterator<Diphone> li = diphones.listIterator();
        
        while (li.hasNext()) {
            Diphone d = li.next();
            if (d.isSelected()){
                sb.append(d.getDiphoneName());
                sb.append(", ");
            }
        }
        String out = sb.toString();
        // drop the trailing ", " separator
        if(out.length()>=2)
            out = out.substring(0, out.length() - 2);
        return out;
    }

    public void addDiphone(Diphone d){
        this.diphones.add(d);
    }

    /**
     * List.set only replaces an existing position, so a position outside 0 to size-1 throws
     * IndexOutOfBoundsException; use addDiphone to grow the list.
     */
    public void setDiphone(int position, Diphone d){
        this.diphones.set(position, d);
    }

    public void setDiphone(int position, String name, int start, int end){
        // The new entry starts unselected, whatever the state of the one it replaces.
        this.diphones.set(position, new Diphone(name, start, end));
    }

    public Diphone getDiphone(int position){
        return this.diphones.get(position);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setTranscription(String transcription) {
        this.transcription = transcription;
    }

    /**
     * Clears every entry whose name matches, so duplicate names are all deselected.
     */
    public void deselectDiphone(String diphoneName) {
        ListIterator<Diphone> li = diphones.listIterator();

        while (li.hasNext()) {
            Diphone d = li.next();

            if (d.getDiphoneName().equals(diphoneName))
                d.setSelected(false);
        }
    }

    /**
     * Unlike deselectDiphone, this stops at the first match, so with duplicate names only the
     * earliest entry is selected.
     */
    public void selectDiphone(String diphoneName) {
        ListIterator<Diphone> li = diphones.listIterator();

        while (li.hasNext()) {
            Diphone d = li.next();

            if (d.getDiphoneName().equals(diphoneName)){
                d.setSelected(true);
                break;
            }
        }
    }
    
    @Override
    public String toString(){
        // For example, text "hello" and filename "h.wav" with "h-e" selected give "hello h.wav
        // (h-e)".
        return text + " " + filename + " (" + getSelectedDiphones() + ")";
    }

}
