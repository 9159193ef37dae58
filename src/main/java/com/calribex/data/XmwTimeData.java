package com.calribex.data;

import com.calribex.network.AsynImageLoader;

/**
 * Process-wide SDK state: server addresses, app ids read at init, and the signed-in user's data.
 * Every String field that callers read without a null check has a non-null default.
 */
public class XmwTimeData {

	/**
	 * One instance for the whole process; all the SDK state lives in its public fields.
	 */
	private static final XmwTimeData instance = new XmwTimeData();

	public static XmwTimeData getInstance() {
		return instance;
	}

	private XmwTimeData() {
	}

	// ---- servers (never assigned; read in field initialisers of the SDK classes) ----
	/** API base, no trailing "/". */
	public String ahost = "https://api.paysdk.example/v2";
	/** Same API, version 3. */
	public String ahostv3 = "https://api.paysdk.example/v3";
	/** OAuth / user host. */
	public String ohost = "https://open.paysdk.example";
	/** Ad-attribution report URL. */
	public String tftj_url = "http://track.paysdk.example/tftj";
	public String bindPhone_url = "https://api.paysdk.example/v2/users/mobile/confirm";
	public String regist_agreement_url = "http://m.platform.example/agreement.html";

	// ---- SDK and app identity ----
	public String StrSDKVersion = "3.0.0";
	/**
	 * Numeric twin of StrSDKVersion: "3.0.0" is 300, so keep the two in step.
	 */
	public int SDKVersion = 300;
	/** meta-data XMWAPPID, sent as client_id. */
	public String OAppId = "";
	/** channel id from the APK entry META-INF/channel#id. */
	public String agent_id = "1001";
	/** meta-data ADTAPPID. */
	public String AdtAppId = "";
	/** meta-data XMWVERSION. */
	public String GameVersion = "";
	/** meta-data XMWAPPKEY. */
	public String reyunkey = "";
	public int versionCode = 0;
	public String PackageName = "";
	public String PackageName_bak = "";

	// ---- SDK mode (from /versions) and screen state ----
	public boolean islandscape = false;
	public boolean isLoginShow = false;
	public boolean isonekey = true;
	public boolean isxmbpay = true;
	public boolean isSimpleSDK = false;
	/** Exit-dialog advert image and its link. */
	public String exitImg = "http://api.paysdk.example/files/exit.png";
	public String exitUrl = "https://api.paysdk.example/files/game.apk";
	/** Shared image loader, created lazily by its users. */
	public AsynImageLoader loader2;

	// ---- signed-in user ----
	/** Local token string built at login; "" when signed out. */
	public String access_token = "";
	/** Server token from the login reply. */
	public String access_token_new = "";
	/**
	 * Separate from XmwConfigData.account; this class does not link the two.
	 */
	public String account = "";
	public boolean IS_GUEST = false;
	public String mobile = "";
	public String is_valid_mobile = "0";
	public String nickname = "";
	public String avatar = "";
	/**
	 * Defaults to "0" rather than "", so it parses as a number even before sign-in.
	 */
	public String coin = "0";
	public String adt_id = "";
	public String has_set_pay_password = "";
	public String required_pay_password = "0";
	public String small_amount = "100";

	// ---- customer service ----
	public String KFQQ = "";
	public String bbslink = "";
}
