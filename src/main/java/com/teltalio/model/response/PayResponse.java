package com.teltalio.model.response;

/**
 * 产品查询应答: data 为产品列表, processes 为各场景码的处理流程
 */
public class PayResponse extends Response {

	/** JSONObject, 以查询的场景码为键, 值为流程动作数组 */
	public Object processes;
}
