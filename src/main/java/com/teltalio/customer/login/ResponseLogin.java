/*
 * Holds a logged-in merchant's account profile parsed from a login response. The string
 * constructor passes the text to ResponseDate and then to parseJson, which reads fields from the
 * top level of the given JSON and builds the Pos and PromotionInfo from that same object. Because
 * parseJson looks only at top-level keys, text whose fields sit inside a data envelope leaves them
 * empty until parseJson is called again with the inner object, which is what getDebugUserInfo
 * does. Setters let callers adjust fields after parsing.
 */
package com.teltalio.customer.login;

import com.teltalio.customer.ResponseDate;
import com.teltalio.customer.enty.Customer;
import com.teltalio.customer.enty.PromotionInfo;
import com.teltalio.model.Pos;
import com.teltalio.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseLogin extends ResponseDate {
	private String BusinessAreaID;
	private String customerName;

	public String getShortName() {
		return ShortName;
	}

	public void setShortName(String shortName) {
		ShortName = shortName;
	}

	private String ShortName;  //商家简称

	private String ResginTime;

	private String balance;
	private String mobilePhone;

	private String ids;
	private String SNID;
	private String province;


	public void setType(String type) {
		this.type = type;
	}

	private String type;
	private String idName;
	private String customerID;
	private String city;

	private String accountId;

	public PromotionInfo getPromotionInfo() {
		return mPromotionInfo;
	}

	private PromotionInfo mPromotionInfo;
	private String activeStatus ;

	public void setPromotionInfo(PromotionInfo mPromotionInfo) {
		this.mPromotionInfo = mPromotionInfo;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	private Customer customer;

	private String deviceModel;

    private String status;//状态

	private String PromotionID;

	private String P2PAccountID;

	private String isPromotion;

    private String canBindWx;
	/**
	 * Set only through setmPos, which parseJson calls with the result of Pos.parseForLogin.
	 */
	private Pos mPos;

	//商家编号
	private static final String JSON_FLAG_LOGIN_CUSTOMERID = "customerID";

	/**
	 * Key names used by parseJson; several other keys, such as ShortName, type, status and
	 * AccountID, are written inline there instead.
	 */
	private static final String JSON_FLAG_LOGIN_P2PACCOUNTID = "P2PAccountID";

	private static final String JSON_FLAG_LOGIN_PROMOTION = "PromotionID";

	//商家名称

	private static final String JSON_FLAG_LOGIN_CUSTOMERNAME = "customerName";
	//商家余额
	private static final String JSON_FLAG_LOGIN_BALANCE = "balance";

	private static final String JSON_FLAG_LOGIN_MOBILEPHONE = "mobilePhone";

	private static final String JSON_FLAG_LOGIN_IDS = "ids";

	private static final String JSON_FLAG_LOGIN_SNID = "SNID";
	
	private static final String JSON_FLAG_LOGIN_PROVINCE = "province";

	private static final String JSON_FLAG_LOGIN_CITY = "city";

	private static final String JSON_FLAG_LOGIN_IDNAME= "idName";

	//激活状态
	private static final String JSON_FLAG_LOGIN_ACTIVESTATUS = "ActiveStatus";

	//微信绑定状态
	private static final String JSON_FLAG_LOGIN_CANBINDWX = "CanBindWX";

    // 是否是开通商场接口用户
    private boolean IsOpenMall;

	public String getAccountId() {
		return accountId;
	}

	public boolean isOpenMall() {
		return IsOpenMall;
	}

	public void setOpenMall(boolean openMall) {
		IsOpenMall = openMall;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getSNID() {
		return SNID;
	}

	public void setSNID(String sNID) {
		SNID = sNID;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getIdName() {
		return idName;
	}

	public void setIdName(String idName) {
		this.idName = idName;
	}

	public String getCustomerID() {
		return customerID;
	}


	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getType() {
		return type;
	}

	public void setDeviceModel( String deviceModel ) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceModel() {
		// Returns the model upper-cased in the default locale, so "ab-12" comes back as "AB-12";
		// null passes through as null, and after parseJson a missing key gives an empty string.
		return null!= this.deviceModel  ? this.deviceModel.toUpperCase() : this.deviceModel;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * A malformed string makes parseJson throw before any field is set; the exception is only
	 * printed, so the object is still built with its fields null.
	 */
	public ResponseLogin(String responseDate) {
		super(responseDate);
		try {
			parseJson(responseDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaves every field null and IsOpenMall false, for callers that fill it through the setters.
	 */
	public ResponseLogin(){
		
	}
	
	/**
	 * 获取测试用户信息
	 * @return
	 */
	public static ResponseLogin getDebugUserInfo(){
		// Stays null if building the JSON throws, so callers of getDebugUserInfo must handle a
		// null result.
		ResponseLogin userInfo = null;
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonInfo = new JSONObject();
			jsonObject.put("flag", 1);
			jsonObject.put("errorCode", "");
			jsonObject.put("errorMsg", "");
			// Replaced below by the filled info object once its fields are set.
			jsonObject.put("data", "");
			jsonInfo.put("customerID", "c000000");
			jsonInfo.put("P2PAccountID", "p000000");
			jsonInfo.put("PromotionID", "p000000");
			jsonInfo.put("customerName", "XXX");
			jsonInfo.put("balance", "20000005.00");
			jsonInfo.put("mobilePhone", "119110112");
			jsonInfo.put("ids", "5555555555555");
			jsonInfo.put("menuVersion", "10.0");
			jsonInfo.put("province", "北京");
			jsonInfo.put("city", "北京");
			jsonInfo.put("idName", "XX");
			jsonInfo.put("type", "type");
			jsonObject.put("data", jsonInfo);

			// The first pass over the envelope finds none of the account keys at its top level, so
			// the explicit parseJson on the inner object is what fills the fields.
			userInfo = new ResponseLogin(jsonObject.toString());
			userInfo.parseJson(jsonInfo.toString());
		} catch (JSONException e) {
			 e. printStackTrace();
		}
		return userInfo;
	}
	
	/*
	 * Json解析
	 */
	public void parseJson(String jsonString) throws JSONException {
		// Input that StringUtil treats as empty returns early and leaves all fields as they were.
		if (StringUtil.isEmpty(jsonString)) {
			return;
		}
		// Malformed text throws here, before any field changes; from here on each missing key
		// reads as an empty string, not null.
		JSONObject jsonDate = new JSONObject(jsonString);
		customerName = jsonDate.optString(JSON_FLAG_LOGIN_CUSTOMERNAME);
		ShortName = jsonDate.optString("ShortName");
		balance = jsonDate.optString(JSON_FLAG_LOGIN_BALANCE);
		mobilePhone = jsonDate.optString(JSON_FLAG_LOGIN_MOBILEPHONE);
		ids = jsonDate.optString(JSON_FLAG_LOGIN_IDS);
		SNID = jsonDate.optString(JSON_FLAG_LOGIN_SNID);
		province = jsonDate.optString(JSON_FLAG_LOGIN_PROVINCE);
		idName= jsonDate.optString(JSON_FLAG_LOGIN_IDNAME);
		customerID = jsonDate.optString(JSON_FLAG_LOGIN_CUSTOMERID);
		P2PAccountID = jsonDate.optString(JSON_FLAG_LOGIN_P2PACCOUNTID);
		PromotionID = jsonDate.optString(JSON_FLAG_LOGIN_PROMOTION);
		city = jsonDate.optString(JSON_FLAG_LOGIN_CITY);
        type  = jsonDate.optString("type");
		// Kept as raw text, unlike IsOpenMall, which is reduced to a boolean below.
		isPromotion =jsonDate.optString("IsPromotion") ;
		deviceModel  = jsonDate.optString("DeviceModel");

        status = jsonDate.optString("status");
        BusinessAreaID = jsonDate.optString("BusinessAreaID"); 
		accountId = jsonDate.optString("AccountID");
		String openMallFlag = jsonDate.optString("IsOpenMall");
        canBindWx = jsonDate.optString(JSON_FLAG_LOGIN_CANBINDWX);
		activeStatus = jsonDate.optString(JSON_FLAG_LOGIN_ACTIVESTATUS);
        // Only the text "1" turns the flag on: a numeric 1 also reads as "1" through optString,
        // but "true" or an absent key leaves it false.
        IsOpenMall = "1".equals(openMallFlag);

		// Pos and PromotionInfo are built from the same top-level object as the strings, and
		// PromotionInfo receives null when that key is missing or not an object.
		setmPos(Pos.parseForLogin(jsonDate));

		 mPromotionInfo= new PromotionInfo (jsonDate.optJSONObject ("PromotionInfo"))   ;
		ResginTime = jsonDate.optString("ResginTime");

	}

	public String getP2PAccountID() {
		return P2PAccountID;
	}

	public String getIsPromotion() {
		return isPromotion;
	}

	public void setIsPromotion(String isPromotion) {
		this.isPromotion = isPromotion;
	}

	public void setP2PAccountID(String p2pAccountID) {
		P2PAccountID = p2pAccountID;
	}

	public String getPromotionID() {
		return PromotionID;
	}


	public void setPromotionID(String promotionID) {
		PromotionID = promotionID;
	}

	public String getBusinessAreaID() {
		return BusinessAreaID;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setBusinessAreaID(String businessAreaID) {
		BusinessAreaID = businessAreaID;
	}

	public Pos getmPos() {
		return mPos;
	}

	public void setmPos(Pos mPos) {
		this.mPos = mPos;
	}

    public String getCanBindWx(){
        return canBindWx;
    }
    public void setCanBindWx(String canbindwx){
        this.canBindWx = canbindwx;
    }
	public String getActiveStatus(){
		return activeStatus;
	}
	public void setActiveStatus(String activeStatus){
		this.activeStatus = activeStatus;
	}

	public String getResginTime() {
		return ResginTime;
	}

	public void setResginTime(String resginTime) {
		ResginTime = resginTime;
	}
}
