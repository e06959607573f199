// Stand-in for the mobile ads SDK's AdRequest: a request carries nothing here.
package com.google.android.gms.ads;

public class AdRequest
{
	private AdRequest()
	{
	}

	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
