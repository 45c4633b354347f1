/*
 * Standalone entry point, run outside the app, that has OrmLite write its table configuration
 * file.
 */
package com.galsarix.payday.model;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
	public static void main(String[] args) throws SQLException, IOException {
        // The path is relative to the working directory, so this must run from the directory that
        // contains app.
        File configPath = new File("app/src/main/res/raw/ormlite_config.txt");
		writeConfigFile(configPath);
	}
}
