/*
 * Static page that shows the about text followed by the version string taken from Settings. Its
 * own back button and the system back key both pop it with a slide animation.
 */
package com.vallebex.video.page;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vallebex.video.R;
import com.vallebex.video.support.Settings;

/**
 * about page
 */
public final class AboutPage extends BasePage implements View.OnClickListener {
	public AboutPage(Context context) {
		super(context, R.layout.page_about);
		this.pageType = PageType.ABOUT;
		this.title = "About";
		findView(R.id.btnBackMenu).setOnClickListener(this);

		// Settings may return null here, and the text would then show "Version: null".
		String version = Settings.getSetting("version_name");
		TextView aboutTxt = (TextView) findView(R.id.textAbout);
		String content = mainActivity.getString(R.string.about_content) + "\n\n";
		content = content + "Version: " + version + "\n";
		aboutTxt.setText(content);
	}

	@Override
	public final Boolean onBackPressed() {
		// Unlike the menu pages, back here animates the return to the previous page instead of
		// opening the sliding menu.
		goBack(true);
		return true;
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.btnBackMenu) {
			goBack(true);
		}
	}
}
