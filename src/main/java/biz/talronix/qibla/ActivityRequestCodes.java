/*
 * Holds request code constants for activity results; only one is defined.
 */
package biz.talronix.qibla;

public class ActivityRequestCodes
{
    public static final int CHECK_FOR_UPDATES = 0;
}
