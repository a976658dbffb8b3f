/*
 * Declares an empty utility class with no fields or methods.
 */
package com.velrelor.util;

public class ChartsUtil {

}
