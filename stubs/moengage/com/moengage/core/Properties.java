/*
 * Stand-in for MoEngage's SDK (not served by any registry here): the attributes of a tracked event. The app
 * hands none, so it holds none.
 */
package com.moengage.core;

public class Properties {
}
