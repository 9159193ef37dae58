/*
 * Declares an empty class with no fields or methods.
 */
package com.calrania.sanguoage;

public class ChannelPayEnvironment {
}
