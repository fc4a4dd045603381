/*
 * Declares the native hook that payItem's GL-thread runnable calls with the parsed pay id.
 */
package cn.garmetor.CBubble;

public class IAPListener {
	public native void updatePropOrCoinNum(int payId); //当支付成功之后需要更改记录状态
}
