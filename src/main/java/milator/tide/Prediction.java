package milator.tide;

/**
 * One high or low entry; isLow false means high.
 */
public interface Prediction 
{
    public String getMonth();
    
    public String getDay();
    
    public String getDayName();
    
    public String getTime();
    
    public float getHeight();
    
    public boolean isLow();
}
