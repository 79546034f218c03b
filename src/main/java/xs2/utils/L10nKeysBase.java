/*
 * Index constants into the L10n string table for common commands, favorites, general messages and
 * settings; the numbers do not follow group order, for example CMD_CONTINUE is 32.
 */
package xs2.utils;

public interface L10nKeysBase {
	//common
	int CMD_OPEN = 0;
	int CMD_CHANGE = 1;
	int CMD_SELECT = 2;
	int CMD_OK = 3;
	int CMD_CANCEL = 4;
	int CMD_OPTIONS = 5;
	int CMD_EXIT = 6;
	int CMD_BACK = 7;
	int CMD_DELETE = 8;
	int CMD_YES = 9;
	int CMD_NO = 10;
	int CMD_RETRY = 11;
	int CMD_BACK_APP = 12;
	int EXIT_CONFIRMATION = 13;
	int CMD_CONTINUE = 32;
	
	//favorites
	int FAV_FAVOURITES = 14;
	int FAV_NO_FAVOURITES_MSG = 15;
	int FAV_ADD_FAVOURITE = 16;

	//general
	int MSG_NO_CONNECTION = 17;
	int CPRGHT1 = 18;
	int CPRGHT2 = 19;
	int LANG_NAME = 20;
	int DOWNLOAD_MORE = 21;
	int CPRGHT3 = 22;
	int DOWNLOAD_ALL_CITIES = 28;
	
	int SET_SETTINGS = 23;
	int SET_COUNTRY_LANGUAGE = 24;
	int SET_CHECK_UPDATES = 25;
	int SET_CHECK_NOW = 26;
	int UPDATES_DONE = 31;
	int UPDATES_NO_AVAILABLE = 33;
	int APP_NAME = 27;
	/**
	 * L10n.__ answers index 29 with "jp" whenever the loaded language is jp.
	 */
	int LANG_SHORT = 29;
	int FACTORY_RESET = 30;
}
