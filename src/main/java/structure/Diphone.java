/*
 * Holds a named span with integer start and end bounds plus a selection flag that Word toggles by
 * name. The selected flag is not compared in equals or mixed into hashCode, so two spans that
 * differ only in selection are equal and hash alike. The string form is just the name.
 */
package structure;

public class Diphone {
    private String diphone;
    private int strart;
    private int end;
    private boolean selected;

    /**
     * The selected flag keeps its default of false here.
     */
    public Diphone( String diphone, int strart,int end) {
        this.diphone = diphone;
        this.strart = strart;
        this.end = end;
    }

    public Diphone( String diphone, int strart,int end, boolean selected) {
        this.diphone = diphone;
        this.strart = strart;
        this.end = end;
        this.selected = selected;
    }

    public String getDiphoneName() {
        return diphone;
    }

    public void setDiphoneName(String diphone) {
        this.diphone = diphone;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getStrart() {
        return strart;
    }

    public void setStrart(int strart) {
        this.strart = strart;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Diphone other = (Diphone) obj;
        // Null-safe name check: two null names count as equal, while a null name against a
        // non-null one does not.
        if ((this.diphone == null) ? (other.diphone != null) : !this.diphone.equals(other.diphone)) {
            return false;
        }
        if (this.strart != other.strart) {
            return false;
        }
        if (this.end != other.end) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes name, strart and end with multiplier 47, the same fields equals compares, so equal
        // objects share a hash; a null name adds 0.
        int hash = 7;
        hash = 47 * hash + (this.diphone != null ? this.diphone.hashCode() : 0);
        hash = 47 * hash + this.strart;
        hash = 47 * hash + this.end;
        return hash;
    }

    @Override
    public String toString() {
        // Returns null when the name is null.
        return this.diphone;
    }
}
