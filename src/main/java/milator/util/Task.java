/*
 * Single-method callback; implementations put the work to run in execute.
 */
package milator.util;

public interface Task
{
	void execute();
};
