/*
 * Holds the result of a deposit or withdrawal request. The constructor takes the JSON object in
 * Response.data, and parseJson copies seven server keys plus Name into string fields, renaming
 * some on the way (dealType to consumeType, createTime to date, flowId to orderNum, money to
 * realMoney). ExtractionSuccessActivity reads these through the getters to fill its screen.
 */
package com.teltalio.customer.account;

import com.teltalio.customer.ResponseDate;
import com.teltalio.pay.http.Response;
import com.teltalio.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseDeposit extends ResponseDate{

	 
	private static final String JSON_FLAG_CUSTOMERNAME = "customerName";
	private static final String JSON_FLAG_CUSTOMERID = "customerID";
	private static final String JSON_FLAG_CONSUMETYPE = "dealType";
	private static final String JSON_FLAG_CARDNUMBER = "cardNumber";
	private static final String JSON_FLAG_DATE = "createTime";
	private static final String JSON_FLAG_ORDERNUM = "flowId";
	private static final String JSON_FLAG_REALMONEY = "money";
	private String customerName;
	private String customerID;
	private String consumeType;
	private String cardNumber;
	private String Name;
	private String date;
	private String orderNum;
	private String realMoney;

	/**
	 * The base class gets the whole response first; if data is null no field is filled, and a
	 * JSONException is printed and swallowed so construction still completes.
	 */
	public ResponseDeposit(Response responseData) {
		super(responseData);
		JSONObject obj;
		try {
			obj = (JSONObject)responseData.data;
			if(obj!=null){
				parseJson(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Leaves every field null until the setters or parseJson fill them.
	 */
	public ResponseDeposit() {
		super();
	}

	/**
	 * optString gives an empty string for a missing key, so after this call no field is null.
	 */
	public void parseJson(JSONObject jsonDate) throws JSONException {
		this.customerName = jsonDate.optString(JSON_FLAG_CUSTOMERNAME);
		this.customerID = jsonDate.optString(JSON_FLAG_CUSTOMERID);
		this.consumeType = jsonDate.optString(JSON_FLAG_CONSUMETYPE);
		this.cardNumber = jsonDate.optString(JSON_FLAG_CARDNUMBER);
		this.date = jsonDate.optString(JSON_FLAG_DATE);
		this.orderNum = jsonDate.optString(JSON_FLAG_ORDERNUM);
		this.realMoney = jsonDate.optString(JSON_FLAG_REALMONEY);
		// Read by a literal key rather than a constant, and exposed only through getName, with no
		// setter.
		this.Name = jsonDate.optString("Name");
	}
	public String getName(){
		return Name;
	}
	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getConsumeType() {
		return consumeType;
	}

	public void setConsumeType(String consumeType) {
		this.consumeType = consumeType;
	}

	/**
	 * Returns the stored number passed through StringUtil.formatBankCardNumber rather than the raw
	 * field.
	 */
	public String getCardNumber() {
		
		return StringUtil.formatBankCardNumber(cardNumber);
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getRealMoney() {
		return realMoney;
	}

	public void setRealMoney(String realMoney) {
		this.realMoney = realMoney;
	}

}
