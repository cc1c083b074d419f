/*
 * Codes carried in Message.what between the activation thread and its handler; the values only
 * need to be distinct for the handler's switch.
 */
package biz.talronix.qibla.activation;

class MessageStatus
{
    public static final int CONNECTING_TO_SERVER = 1;
    public static final int ERROR_CONNECTING_TO_SERVER = 0;

    public static final int ACTIVATING_LICENSE_KEY = 2;
    public static final int INVALID_LICENSE_KEY = 3;

    public static final int DONE = 4;
}
