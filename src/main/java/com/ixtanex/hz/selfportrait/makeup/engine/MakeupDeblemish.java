/*
 * Passed to native deblemish in arrays, one element per circle erased.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

public class MakeupDeblemish {
	//圆心坐标
	public int centerX;
	public int centerY;
	/**
	 * 变量 radius:
	 *                该字段表示需要抹除的包括瑕疵在内的区域的大小,（由用户指定圆的半径)
	 */
	public int radius;
}
