/*
 * Declares an empty class with no fields or methods.
 */
package com.cyrelor.smartkids.app.util;

public class DialogUtil {
}
