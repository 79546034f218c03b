package xs2.custom;

import java.io.IOException;

import xs2.serialization.Serializable;
import xs2.serialization.Serializer;
import xs2.utils.L10n;
import xs2.utils.StorageManager;

/**
 * This class handles the application user settings.
 *
 */
public class CustomPreferences implements Serializable {
	
	public String lang = "en";
	public String currentCountryURL = START_SETUP;
	public static int updatedVersion = 0;
	public static CustomPreferences instance = new CustomPreferences();
	public String country;
	
	/**
	 * Contains "setup", which ContentManager checks to treat the app as not yet configured.
	 */
	public static final String START_SETUP = "setup0:";
	
	/**
	 * Initialises the user settings with a new country URL
	 */
	public static void setCountryURL(String newCountryURL, String country){
		String language = instance.lang;
		instance.country = country;
		if (!START_SETUP.equals(newCountryURL)){
			// Accepted only in the form "/xx/..." and longer than 4 characters. For example
			// "/en/hk/" selects language "en". Any other value keeps the old URL, but still
			// updates country and marks the file dirty.
			if (newCountryURL.length() > 4){
				if (newCountryURL.charAt(0) == '/' && newCountryURL.charAt(3) == '/'){
					String urlLang = newCountryURL.substring(1, 3);
					if (!urlLang.equals(instance.lang)){
						L10n.initMessages(urlLang);
						instance.lang = L10n.getCurrentLanguage();
					}
					
					
					instance.currentCountryURL = newCountryURL;
				}
			}
		}
		// Make sure to mark the preferences file to be written 
		StorageManager.setDirty();
	}

	/**
	 * The same keys 0 to 3 are used to read and write. updatedVersion is static and keeps the
	 * higher of the known and saved values.
	 */
	public void serialize(Serializer stream) throws IOException {
		lang = stream.serializeString(0, lang);
		currentCountryURL = stream.serializeString(1, currentCountryURL);
		
		// This version is known with the application 
		int savedVersion = stream.serializeInteger(2, updatedVersion);
		country = stream.serializeString(3, country);

		// If the saved version is higher than the one is known
		if (updatedVersion < savedVersion){
			updatedVersion = savedVersion;
		}
		// Reset the current url to the START if the application is used for the first time
		if (updatedVersion < 1){
			currentCountryURL = START_SETUP;
		}
		
		stream.end();
	}

	public void initMessages() {
		// lang is replaced with the language that L10n actually loaded.
		if (!L10n.getCurrentLanguage().equals(lang)) {
			L10n.initMessages(lang);
			lang = L10n.getCurrentLanguage();
		}
	}
}
