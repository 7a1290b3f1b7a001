/*
 * Read-only view of one wind sample: date parts, time, speed, direction and type.
 */
package milator.tide;

/**
 * A single wind sample.
 */
public interface WindSample {

    public String getMonth();
    public String getDay();
    public String getTime();
    public float getSpeed();
    public float getDirection();
    public int getType();
}
