/*
 * Builds the about dialog, titled with the app name and showing "Version " plus the package's
 * versionName, with an OK button that only dismisses it.
 */
package jp.co.dalvaren.aedsearch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * このアプリについて(アプリ名とバージョン)
 */
public class AboutDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// If getPackageInfo throws NameNotFoundException, version stays empty and the message is
		// just "Version ".
		String version = "";
		try {
			version = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// NOP
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setMessage("Version " + version)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
