package milator.util;

/**
 * Fixed-size circular window. It starts full of initialValue, so early averages are pulled toward
 * that value.
 */
public class MovingAverage
{
	/**
	 * The sum of the values in the sliding window.
	 */
	private double sum = 0, initialValue;

	/**
	 * The values in the sliding window.
	 */
	private double[] samples;

	/**
	 * The next point in the sliding window to change.
	 */
	private int index = 0;

	/**
	 * The average over a given number of samples.
	 * 
	 * @param size the size of the sliding window.
	 */
	public MovingAverage(int size, double initialValue)
	{
		this.initialValue = initialValue;
		this.size = size;
		index = 0;
		sum = size * initialValue;
		samples = new double[size];
		for (int i = 0; i < size; i++)
		{
			samples[i] = this.initialValue;
		}
	}

	/**
	 * The size of the sliding window.
	 */
	private int size;

	/**
	 * Adds a new sample to the window.
	 * 
	 * @param value The sample to add.
	 */
	public void addSample(double value)
	{
		// Keeps sum equal to the window total by removing the oldest sample. With size 3 starting
		// at 0, adding 9 gives an average of 3.
		sum -= samples[index];
		samples[index] = value;
		sum += value;
		index++;

		if (index == size)
		{
			index = 0;
		}
	}

	/**
	 * Gets the moving average.
	 * 
	 * @return the average.
	 */
	public double getAverage()
	{
		return sum / size;
	}
};
