/*
 * Declares an empty class with no fields or methods.
 */
package com.lorletix.insurance.utils;

public class LocateActivity {
}
