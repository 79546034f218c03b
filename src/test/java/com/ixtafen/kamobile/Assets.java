package com.ixtafen.kamobile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.Host;

import org.robolectric.RuntimeEnvironment;

import xs2.AppBase;
import xs2.InputManager;
import xs2.PlatformHelper;
import xs2.datastorage.DataStorage;

/**
 * The app's resources without the app: the framework reads src/main/assets, and files a test
 * puts here first, through its own PlatformHelper hook; record stores sit on DataStorage as the
 * app's do, and the fonts find an InputManager with no canvas behind it.
 */
public class Assets extends PlatformHelper {
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public static Assets install() {
		Assets assets = new Assets();
		AppBase.setPlatformHelper(assets);
		DataStorage.getInstance(RuntimeEnvironment.getApplication());
		Host.init(Assets.class.getClassLoader());
		new InputManager(null);
		return assets;
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		if (files.containsKey(name)) {
			return new ByteArrayInputStream(files.get(name));
		}
		Path file = Paths.get("src/main/assets", name.substring(1));
		try {
			return Files.newInputStream(file);
		} catch (IOException e) {
			return null;
		}
	}
}
