/*
 * Integer codes carried in Message.what; the handler acts only on DONE and
 * ERROR_CONNECTING_TO_SERVER.
 */
package biz.talronix.qibla.lib.updates;

class MessageStatus {
	public static final int ERROR_CONNECTING_TO_SERVER = 0;
	public static final int CONNECTING_TO_SERVER = 1;
	public static final int GETTING_LAST_VERSION_NUMBER = 2;
	public static final int DONE = 3;
}
