package com.teltalio.payplugin;

/** Automatically generated file. DO NOT MODIFY */
public final class R {

	public static final class string {
		public static final int action_settings = 0x7f06005d;
		public static final int app_name = 0x7f060062;
		public static final int btn_compelete = 0x7f060068;
		public static final int btn_confirm = 0x7f060069;
		public static final int error_reason = 0x7f0600a8;
		public static final int error_trans = 0x7f0600ae;
		public static final int hello_world = 0x7f0600c5;
		public static final int inputphone_notice = 0x7f0600e7;
		public static final int micropay_result_customerID = 0x7f060120;
		public static final int micropay_result_money = 0x7f060121;
		public static final int micropay_result_orderID = 0x7f060122;
		public static final int micropay_result_status = 0x7f060123;
		public static final int micropay_result_time = 0x7f060124;
		public static final int pay_hint = 0x7f06014d;
		public static final int pay_result_batchNumber = 0x7f06014f;
		public static final int pay_result_cardNumber = 0x7f060150;
		public static final int pay_result_createTime = 0x7f060151;
		public static final int pay_result_customerID = 0x7f060152;
		public static final int pay_result_customerName = 0x7f060153;
		public static final int pay_result_custoneNumber = 0x7f060154;
		public static final int pay_result_dealType = 0x7f060155;
		public static final int pay_result_flowId = 0x7f060156;
		public static final int pay_result_grantNumber = 0x7f060157;
		public static final int pay_result_issueCardInstitution = 0x7f060158;
		public static final int pay_result_money = 0x7f060159;
		public static final int pay_result_referenceNumber = 0x7f06015a;
		public static final int pay_result_sign_tip = 0x7f06015b;
		public static final int pay_result_singleInstitution = 0x7f06015c;
		public static final int pay_result_terminalNumber = 0x7f06015d;
		public static final int payplugin_compelete = 0x7f060172;
		public static final int querycard_notice = 0x7f060195;
		public static final int querycarderror_flag = 0x7f060196;
		public static final int querycarderror_reason = 0x7f060197;
		public static final int querycardsucess_cardbalance = 0x7f060198;
		public static final int querycardsucess_cardnumber = 0x7f060199;
		public static final int querycardsucess_flag = 0x7f06019a;
		public static final int swipcard_carnumber = 0x7f0601d3;
		public static final int swipcard_customername = 0x7f0601d4;
		public static final int swipcard_dealmoney = 0x7f0601d5;
		public static final int swipcard_dealname = 0x7f0601d6;
		public static final int swipcard_device_option_ic = 0x7f0601d8;
		public static final int swipcard_device_option_mc = 0x7f0601d9;
		public static final int swipcard_device_option_restart = 0x7f0601da;
		public static final int swipcard_device_sn = 0x7f0601db;
		public static final int swipcard_msg_1 = 0x7f0601de;
		public static final int swipcard_msg_2 = 0x7f0601df;
		public static final int swipcard_msg_3 = 0x7f0601e0;
		public static final int swipcard_msg_4 = 0x7f0601e1;
		public static final int swipe_notice = 0x7f0601e6;
		public static final int trans_again = 0x7f06023b;
		public static final int version = 0x7f060246;
	}

	public static final class menu {
		public static final int main = 0x7f0e0003;
	}

	public static final class style {
        public static final int AppBaseTheme = 0x7f08000b;

        public static final int AppTheme = 0x7f080092;

        public static final int dialog = 0x7f08016f;
	}

	public static final class id {
        public static final int action_settings = 0x7f0c0a26;

        public static final int actions = 0x7f0c0879;

        public static final int activity_swipcard_parent = 0x7f0c0612;

        public static final int advertising_app = 0x7f0c0870;

        public static final int advertising_dots = 0x7f0c0871;

        public static final int button1 = 0x7f0c032c;

		public static final int cancel = 0x7f0c0549;

        public static final int certificate = 0x7f0c0303;

		public static final int completion = 0x7f0c0328;

		public static final int confirm = 0x7f0c02ed;

		public static final int content = 0x7f0c0269;

        public static final int drawView = 0x7f0c0878;

		public static final int error_reason = 0x7f0c0302;

        public static final int firstuse_hint_1 = 0x7f0c086e;

        public static final int header = 0x7f0c03d3;

		public static final int header_back = 0x7f0c0872;

        public static final int inputpasswd_content = 0x7f0c086c;

        public static final int inputpasswd_passwd = 0x7f0c086b;

		public static final int keyboard = 0x7f0c0668;

        public static final int layout_1 = 0x7f0c087b;

        public static final int logo = 0x7f0c0301;

        public static final int ok = 0x7f0c02d3;

        public static final int pay_del = 0x7f0c0861;

        public static final int pay_input = 0x7f0c0860;

		public static final int pay_money = 0x7f0c0686;

		public static final int pay_result_batchNumber = 0x7f0c047e;

		public static final int pay_result_cardNumber = 0x7f0c0477;

		public static final int pay_result_createTime = 0x7f0c047c;

		public static final int pay_result_customerID = 0x7f0c0475;

        public static final int pay_result_customerName = 0x7f0c0412;

        public static final int pay_result_custoneNumber = 0x7f0c0413;

		public static final int pay_result_dealType = 0x7f0c0478;

		public static final int pay_result_flowId = 0x7f0c0479;

		public static final int pay_result_grantNumber = 0x7f0c047f;

		public static final int pay_result_issueCardInstitution = 0x7f0c047b;

		public static final int pay_result_money = 0x7f0c047d;

        public static final int pay_result_referenceNumber = 0x7f0c0480;

		public static final int pay_result_singleInstitution = 0x7f0c047a;

		public static final int pay_result_terminalNumber = 0x7f0c0476;

		public static final int pay_show = 0x7f0c086a;

		public static final int plugin_ads_viewpage = 0x7f0c0017;

        public static final int querycardsucess_cardbalance = 0x7f0c0876;

        public static final int querycardsucess_cardnumber = 0x7f0c0875;

		public static final int querycardsucess_flag = 0x7f0c0874;

        public static final int querycardsucess_notice = 0x7f0c0877;

		public static final int redo = 0x7f0c0873;

		public static final int reDraw = 0x7f0c087a;

		public static final int result = 0x7f0c086f;

		public static final int search_result_error_reason = 0x7f0c044b;

		public static final int search_result_flag_text = 0x7f0c0449;

        public static final int show_layout = 0x7f0c0669;

        public static final int swipcard_card_num = 0x7f0c0881;

        public static final int swipcard_carnumber = 0x7f0c087f;

		public static final int swipcard_notice = 0x7f0c0883;

        public static final int swipcard_state_msg = 0x7f0c0882;

        public static final int swipcard_transaction = 0x7f0c0415;

		public static final int swipcard_username = 0x7f0c087c;

		public static final int swipe_carno_layout = 0x7f0c087e;

		public static final int swipecard_device_layout = 0x7f0c0880;

		public static final int swipecard_transaction_layout = 0x7f0c087d;

		public static final int title = 0x7f0c004a;

		public static final int title_view = 0x7f0c0096;

        public static final int tvFive = 0x7f0c066e;

		public static final int tvFour = 0x7f0c066d;

		public static final int tvOne = 0x7f0c066a;

		public static final int tvPhoneNum = 0x7f0c086d;

		public static final int tvSix = 0x7f0c066f;

		public static final int tvThree = 0x7f0c066c;

		public static final int tvTwo = 0x7f0c066b;
	}

	public static final class dimen {
    public static final int activity_horizontal_margin = 0x7f070011;
		public static final int activity_vertical_margin = 0x7f070049;
	}

	public static final class drawable {
		public static final int ad_customer_1 = 0x7f02006f;

		public static final int ad_customer_2 = 0x7f020070;

        public static final int bg_inputpwd_line = 0x7f0200bf;

		public static final int ic_launcher = 0x7f020174;

		public static final int plugin_ads_image = 0x7f020286;

        public static final int plugin_ads_indicator_bg = 0x7f020287;

		public static final int plugin_ads_indicator_bg_grey = 0x7f020288;

        public static final int plugin_bg_ads = 0x7f020289;

        public static final int plugin_bg_devices = 0x7f02028a;

        public static final int plugin_bg_input = 0x7f02028b;

        public static final int plugin_bg_input_border = 0x7f02028c;

        public static final int plugin_btn_input_money_del = 0x7f02028d;

		public static final int plugin_btn_ok = 0x7f02028e;

        public static final int plugin_dash_line = 0x7f02028f;

		public static final int plugin_expression1 = 0x7f020290;

        public static final int plugin_expression2 = 0x7f020291;

        public static final int plugin_head_logo = 0x7f020292;

        public static final int plugin_headr_back = 0x7f020293;

		public static final int plugin_input_money_border = 0x7f020294;

        public static final int plugin_show_input_passwd_border = 0x7f020295;

        public static final int plugin_swipe_device_state_1 = 0x7f020296;

        public static final int plugin_swipe_device_state_2 = 0x7f020297;

		public static final int plugin_text_field_border = 0x7f020298;
	}

	public static final class layout {
		public static final int activity_qpos_dialog = 0x7f030078;

		public static final int plugin_account_recharge_inputmoney = 0x7f030142;

		public static final int plugin_account_recharge_inputpasswd = 0x7f030143;

		public static final int plugin_account_recharge_inputphone = 0x7f030144;

		public static final int plugin_accountrecharge = 0x7f030145;

		public static final int plugin_activity_main = 0x7f030146;

		public static final int plugin_advertising = 0x7f030147;

		public static final int plugin_header = 0x7f030148;

		public static final int plugin_inputpaypasswd = 0x7f030149;

		public static final int plugin_pay_error = 0x7f03014a;

		public static final int plugin_pay_sucess = 0x7f03014b;

		public static final int plugin_querycardbalace_error = 0x7f03014c;

		public static final int plugin_querycardbalance_sucess = 0x7f03014d;

		public static final int plugin_sign = 0x7f03014e;

		public static final int plugin_swipcard = 0x7f03014f;
	}

}
