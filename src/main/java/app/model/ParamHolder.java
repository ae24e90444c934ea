/*
 * Plain mutable holder for an int index, a String label, an enabled flag and a float ratio; each
 * setter stores its argument as given with no checks, and each getter returns it.
 */
package app.model;

public class ParamHolder {
    private int index;

    private String label;

    private boolean enabled;

    private float ratio;

    public int getIndex() {
        return index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    public float getRatio() {
        return ratio;
    }

    public void setIndex(int i) {
        index = i;
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }

    public void setLabel(String s) {
        label = s;
    }

    public void setRatio(float r) {
        ratio = r;
    }
}
