/*
 * Declares the native entry points that CBubble's billing callback and ensound call with item ids.
 */
package cn.garmetor.CBubble;

public class ShopHandler {
	public static native void nativeBuySuccess(int itemID);
	public static native void nativeShowWaitingLayer();
	public static native void nativeHideWaitingLayer();
}
