/*
 * Defines the integer keys that name localized strings. MenuManager passes them to L10n.__ for
 * menu labels, and MenuManager and URLController pass them to CommandURL to build command entries.
 * The values run without gaps from 0 to 75 and each is used once, so a new key should take the
 * next free number, 76; reusing a number would make two names share one string.
 */
package xs2;

/**
 * Interface fields are implicitly public, static and final, so the modifiers here add nothing, and
 * implementing classes can use the names unqualified.
 */
public interface L10nKeys {
	static final int CMD_OPEN           = 0;
	static final int CMD_CHANGE         = 1;
	static final int CMD_SELECT         = 2;
	static final int CMD_OK             = 3;
	static final int CMD_CANCEL         = 4;
	static final int CMD_OPTIONS        = 5;
	static final int CMD_EXIT           = 6;
	/**
	 * URLController pairs this key with the "back:" URL, and CMD_EXIT with "exit:", in its default
	 * menu.
	 */
	static final int CMD_BACK	        = 7;
	/**
	 * MenuManager turns this key into the remove-favourite command URL through CommandURL.getURL.
	 */
	static final int CMD_DELETE         = 8;
	static final int CMD_YES			= 9;
	static final int CMD_NO				= 10;
	/**
	 * MenuManager also uses this key to build the add-favourite command URL.
	 */
	static final int CMD_RETRY			= 11;
	/**
	 * Label of the menu item that returns to the root URL "/".
	 */
	static final int CMD_BACK_APP       = 12;
	static final int EXIT_CONFIRMATION  = 13;
	static final int FAV_FAVOURITES      = 14;
	static final int FAV_NO_FAVOURITES_MSG = 15;
	static final int FAV_ADD_FAVOURITE   = 16;
	static final int MSG_NO_CONNECTION  = 17;
	static final int CPRGHT1       = 18;
	static final int CPRGHT2       = 19;
	static final int LANG_NAME     = 20;
	static final int DOWNLOAD_MORE = 21;
	static final int CPRGHT3       = 22;
	static final int SET_SETTINGS            = 23;
	static final int SET_COUNTRY_LANGUAGE    = 24;
	static final int SET_CHECK_UPDATES       = 25;
	static final int SET_CHECK_NOW           = 26;
	static final int APP_NAME      = 27;
	static final int DOWNLOAD_ALL_CITIES = 28;
	static final int LANG_SHORT    = 29;
	static final int FACTORY_RESET = 30;
	static final int UPDATES_DONE  = 31;
	static final int CMD_CONTINUE  = 32;
	static final int UPDATES_NO_AVAILABLE = 33;
	static final int MOSCOW = 34;
	static final int MISSING_CHARCATERS = 35;
	static final int APP_NAME_KA = 36;
	static final int CMD_BACK_APP_KA = 37;
	static final int CPRGHT_KA = 38;
	static final int CPRGHT_KA1 = 39;
	static final int CPRGHT_KA2 = 40;
	static final int SHOW_ON_MAP = 41;
	static final int NO_CONNECTION_ON_MAP = 42;
	static final int SETTING = 43; 
	static final int MAIN_MENU = 44;
	static final int COMMENT_001 = 45;
	static final int NO_CONNECTION_ON_COUPON = 46;
	static final int COUPON_WAIT_MESSAGE = 47;
	static final int COUPON_DOWNLOAD_SUCCESS_MESSAGE = 48;
	static final int COUPON_DOWNLOAD_FAILED_MESSAGE = 49;
	static final int COUPON_BUTTON_VIEW = 50;
	static final int COUPON_BUTTON_PICTURES = 51;
	static final int COUPON_BUTTON_DONE = 52;
	static final int YUM_SING_OPENING_LABEL = 53;
	static final int YUM_SING_ADDRESS_LABEL = 54;
	static final int YUM_SING_TERMS_LABEL	= 55;
	static final int YUM_SING_STORES_LABEL	= 56;
	static final int YUM_SING_DOWNLOAD_LABEL= 57;
	static final int YUM_SING_QUESTION_LABEL= 58;
	static final int YUM_SING_COMPLETED_LABEL= 59;
	static final int YUM_SING_UPDATING_LABEL = 60;
	static final int CMD_CONFIRM			= 61;	
	static final int NO_CONNECTION_ON_YUM_SING = 62;

	static final int IMAGE_MAP = 63;
	static final int ADDED_TO_FAVORITES = 64;

	static final int MACAU_EXTENSIONS = 65;
	static final int YUM_SING = 66;
	static final int YUM_SING_INTRO_LABEL = 67;
	static final int YUM_SING_LANGUAGE = 68;
	
	static final int HONG_KONG_LOUNGES_TITLE = 69;
	static final int HONG_KONG_LOUNGES_LABEL = 70;
	static final int MEET_THE_TEAM_TITLE = 71;
	static final int MEET_THE_TEAM_LABEL = 72;
	static final int NEW_INFLIGHT_LABEL = 73;
	static final int REGIONAL_BUSINESS_CLASS_TITLE = 74;
	static final int REGIONAL_BUSINESS_CLASS_LABEL = 75;
	
	
}
