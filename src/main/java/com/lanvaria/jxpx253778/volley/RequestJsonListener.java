/*
 * Callback that receives a typed parsed result on success, or the VolleyError.
 */
package com.lanvaria.jxpx253778.volley;

import com.android.volley.VolleyError;

public interface RequestJsonListener<T> {
	
	public void requestSuccess(T result);
	
	public void requestError(VolleyError error);

}
