/*
 * Callback that receives the raw String response body, or the VolleyError.
 */
package com.lanvaria.jxpx253778.volley;

import com.android.volley.VolleyError;

public interface RequestListener {
	
	public void requestSuccess(String result);
	
	public void requestError(VolleyError error);

}
