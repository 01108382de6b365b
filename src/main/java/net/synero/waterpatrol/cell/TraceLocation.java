package net.synero.waterpatrol.cell;

/**
 * One point of the patrol track as the position filter of WaterPatrolCellActivity keeps it:
 * latitude, longitude, fix time in milliseconds and speed.
 */
public class TraceLocation {

    private double latitude;
    private double longitude;
    private long time;
    private float speed;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
