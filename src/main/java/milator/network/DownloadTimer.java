/*
 * Accumulates elapsed wall-clock milliseconds in three slots, which summary reports as download,
 * post-processing and wait time. track(code, false) starts a slot, and track(code, true) adds the
 * time since that start to the slot's total.
 */
package milator.network;

class DownloadTimer
{
	long startTimes[];
	long totals[];
	long markers[];
	
	public DownloadTimer()
	{
		startTimes = new long[3];
		markers  = new long[3];
		totals = new long[3];
		for(int i = 0; i < 3; ++i)
		{
			startTimes[i] = markers[i]  = totals[i] = 0;
		}
	}

	public String summary()
	{
		return "Download=" + totals[0] + " PostProc=" + totals[1] + " Wait=" + totals[2];
	}
	
	public void track(short code, boolean end)
	{
		long time = startTimes[code];
		long marker = markers[code];
		long total = totals[code];
		if(!end)
		{
			if(0 != time)
				System.out.println("Should be an IllegalStateException");
			startTimes[code] = System.currentTimeMillis();
			markers[code] = 0;
		}
		else
		{
			if(0 != marker)
				System.out.println("Should be an IllegalStateException");
			long now = System.currentTimeMillis();
			// With a start at 1000, an end at 1250 and an earlier total of 100, the total becomes
			// 350; the start is then cleared to zero.
			totals[code] = now - time + total;
			startTimes[code] = 0;
		}
	}
}
