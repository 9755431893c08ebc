package physics;

import java.util.Vector;

/**
 * An ordered list of bodies.
 */
public final class BodyList {

    private final Vector bodies = new Vector();

    public void add(Body body) {
        this.bodies.addElement(body);
    }

    public void remove(Body body) {
        this.bodies.removeElement(body);
    }

    public Body get(int index) {
        return (Body) this.bodies.elementAt(index);
    }

    public int size() {
        return this.bodies.size();
    }

    public void clear() {
        this.bodies.removeAllElements();
    }

    boolean contains(Body body) {
        return this.bodies.contains(body);
    }

    /**
     * A copy of the bodies, safe to walk while the list changes.
     */
    Body[] toArray() {
        Body[] copy = new Body[this.bodies.size()];
        this.bodies.copyInto(copy);
        return copy;
    }
}
