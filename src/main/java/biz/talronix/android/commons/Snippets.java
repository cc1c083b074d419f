/*
 * An empty class with no fields or methods; nothing in it runs.
 */
package biz.talronix.android.commons;

public class Snippets {
}
