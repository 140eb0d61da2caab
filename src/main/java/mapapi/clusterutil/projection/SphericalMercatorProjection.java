/*
 * Converts between latitude/longitude and points on a square plane of side mWorldWidth using the
 * spherical Mercator formulas. toPoint and toLatLng are inverses of each other, with x growing
 * eastward and y growing southward.
 */
package mapapi.clusterutil.projection;

import com.baidu.mapapi.model.LatLng;

/**
 * 球形麦卡托投影工具类.
 */
public class SphericalMercatorProjection {
    final double mWorldWidth; // 世界宽度

    public SphericalMercatorProjection(double worldWidth) {
        mWorldWidth = worldWidth;
    }

    /**
     * 将投影平面上的点转换为地理坐标位置.
     *
     * @param point 投影点
     * @return 对应的经纬度
     */
    public LatLng toLatLng(Point point) {
        double x = point.x / mWorldWidth - 0.5;
        double lng = x * 360.0;
        double y = 0.5 - (point.y / mWorldWidth);

        // Inverts the Mercator y. For the plane's centre row y is 0, so exp(0) = 1 and atan(1)·2
        // gives 90°, which yields lat = 0.
        double lat = 90.0 - Math.toDegrees(Math.atan(Math.exp(-y * 2.0 * Math.PI)) * 2.0);
        return new LatLng(lat, lng);
    }

    /**
     * 将地理坐标转换为投影平面上的点.
     *
     * @param latLng 坐标点
     * @return 对应的投影点
     */
    public Point toPoint(LatLng latLng) {
        double x = latLng.longitude / 360 + .5;
        double siny = Math.sin(Math.toRadians(latLng.latitude));
        double y = 0.5 * Math.log((1 + siny) / (1 - siny)) / -(2 * Math.PI) + .5;

        return new Point(x * mWorldWidth, y * mWorldWidth);
    }
}
