package com.peldavia.v7pelletburner;

/**
 * The consumption listener is an interface that is implemented by any class that displays
 * the consumption from its 'view'. 
 * Can be used for various consumption screens. 
 * 
 * <p>The loading of the data is called every minute. 
 */
public interface ConsumptionListener {
	/**
	 * Called on the UI thread after every successful load; implementations read the static arrays
	 * in ConsumptionActivity.
	 */
	public void loadCunsumptionData();
}
