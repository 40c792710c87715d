// Stand-in for Amazon Mobile Associates' error for a call before AssociatesAPI.initialize.
package com.amazon.device.associates;

public class NotInitializedException extends Exception {
}
