package physics;

import java.util.Vector;

/**
 * An ordered list of bodies.
 */
public final class BodyList {

    private final Vector bodies = new Vector();

    public final void add(Body body) {
        this.bodies.addElement(body);
    }

    public final void remove(Body body) {
        this.bodies.removeElement(body);
    }

    public final Body get(int index) {
        return (Body) this.bodies.elementAt(index);
    }

    public final int size() {
        return this.bodies.size();
    }

    public final void clear() {
        this.bodies.removeAllElements();
    }

    final boolean contains(Body body) {
        return this.bodies.contains(body);
    }

    /**
     * A copy of the bodies, safe to walk while the list changes.
     */
    final Body[] toArray() {
        Body[] copy = new Body[this.bodies.size()];
        this.bodies.copyInto(copy);
        return copy;
    }
}
