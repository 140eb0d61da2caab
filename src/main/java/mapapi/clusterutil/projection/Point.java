/*
 * An immutable pair of plane coordinates, whose distance ClusterManager measures with Math.hypot.
 */
package mapapi.clusterutil.projection;

/**
 * A point on the projection plane.
 */
public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
