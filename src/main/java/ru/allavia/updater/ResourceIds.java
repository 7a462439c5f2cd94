/*
 * Holds int identifiers for string resources, grouped in the nested StringIds class, so
 * UpdateDialog can pass them to getString. The values are plain constants here. Nothing in this
 * file checks them against the packaged resources.
 */
package ru.allavia.updater;

/**
 * Only a holder for the nested class; it has no state or behaviour of its own.
 */
public final class ResourceIds {

	/**
	 * Each constant must equal the identifier of the same-named string resource in the built app.
	 * If the two drift apart, getString returns another string or throws
	 * Resources.NotFoundException.
	 */
	public final static class StringIds {
		public static final int app_name = 2131099685;
		/**
		 * UpdateDialog picks this when Google Play services report available. It formats it with
		 * one argument: the new version's app id from the server, or else the running package
		 * name.
		 */
		public static final int app_market_link = 2131099684;
		/**
		 * Fallback link when Play services are not available. It is formatted with the same single
		 * argument as app_market_link.
		 */
		public static final int app_web_link = 2131099686;

		public static final int auth_google_play_services_client_facebook_display_name = 2131099688;
		public static final int auth_google_play_services_client_google_display_name = 2131099689;
		public static final int common_android_wear_notification_needs_update_text = 2131099690;
		public static final int common_android_wear_update_text = 2131099691;
		public static final int common_android_wear_update_title = 2131099692;
		public static final int common_google_play_services_api_unavailable_text = 2131099693;
		public static final int common_google_play_services_enable_button = 2131099694;
		public static final int common_google_play_services_enable_text = 2131099695;
		public static final int common_google_play_services_enable_title = 2131099696;
		public static final int common_google_play_services_error_notification_requested_by_msg = 2131099697;
		public static final int common_google_play_services_install_button = 2131099698;
		public static final int common_google_play_services_install_text_phone = 2131099699;
		public static final int common_google_play_services_install_text_tablet = 2131099700;
		public static final int common_google_play_services_install_title = 2131099701;
		public static final int common_google_play_services_invalid_account_text = 2131099702;
		public static final int common_google_play_services_invalid_account_title = 2131099703;
		public static final int common_google_play_services_needs_enabling_title = 2131099704;
		public static final int common_google_play_services_network_error_text = 2131099705;
		public static final int common_google_play_services_network_error_title = 2131099706;
		public static final int common_google_play_services_notification_needs_update_title = 2131099707;
		public static final int common_google_play_services_notification_ticker = 2131099708;
		public static final int common_google_play_services_sign_in_failed_text = 2131099709;
		public static final int common_google_play_services_sign_in_failed_title = 2131099710;
		public static final int common_google_play_services_unknown_issue = 2131099711;
		public static final int common_google_play_services_unsupported_text = 2131099712;
		public static final int common_google_play_services_unsupported_title = 2131099713;
		public static final int common_google_play_services_update_button = 2131099714;
		public static final int common_google_play_services_update_text = 2131099715;
		public static final int common_google_play_services_update_title = 2131099716;
		public static final int common_google_play_services_updating_text = 2131099717;
		public static final int common_google_play_services_updating_title = 2131099718;
		public static final int common_open_on_phone = 2131099719;
		public static final int common_signin_button_text = 2131099720;
		public static final int common_signin_button_text_long = 2131099721;
	}
}
