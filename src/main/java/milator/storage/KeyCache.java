package milator.storage;

import android.content.Context;

import com.example.dungeons.PurchaseJson;

/**
 * The "orders" value that store requests send: the in-app purchase history as JSON, or "" when
 * there is no purchase database (the requests then leave the value out).
 */
public class KeyCache
{
	private String value = "";

	public void load(Context context)
	{
		value = "";
		try
		{
			if (PurchaseJson.hasPurchaseDatabase(context))
			{
				value = PurchaseJson.dumpTransactions(context);
			}
		}
		catch (Exception ex)
		{
			value = "";
		}
	}

	public String getValue()
	{
		return value;
	}
}
