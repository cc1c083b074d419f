/*
 * Called once the monitor watched by PayPalInitListenerTask is released.
 */
package biz.talronix.qibla.tasks;

public interface PayPalInitListenerCallback {
	void onPayPalInitNotify();
}
