/*
 * Has no fields or methods, so an instance of it stores no values.
 */
package com.evrerex.kinglocker.retrofitModel;

public class LocationModel {
}
