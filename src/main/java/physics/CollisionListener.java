package physics;

/**
 * Told of every touch the World finds.
 */
public interface CollisionListener {

    void onCollision(Contact contact);
}
