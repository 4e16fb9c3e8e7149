package playservices.maps;

import app.remote.CircleRemote;

/**
 * Stand-in for the Play services client's Circle: holds the remote circle.
 */
public final class Circle {
    public final CircleRemote remote;

    public Circle(CircleRemote circle) {
        this.remote = circle;
    }
}
