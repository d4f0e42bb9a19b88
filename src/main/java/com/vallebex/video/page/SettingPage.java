/*
 * Settings page with an auto-update toggle and buttons for an immediate update check, clearing the
 * file cache, the about page and the beginner guide. The toggle starts from the "@pau" setting and
 * writes its new state back on each click. The about page is pushed above this page, while the
 * guide opens as a separate activity.
 */
package com.vallebex.video.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.vallebex.video.BeginnerGuidanceActivity;
import com.vallebex.video.R;
import com.vallebex.video.cache.FileCache;
import com.vallebex.video.support.Settings;
import com.vallebex.video.support.UpdateChecker;

import java.util.logging.Level;

public final class SettingPage extends BasePage implements View.OnClickListener {

	public SettingPage(Context context) {
		super(context, R.layout.page_setting);
		pageType = PageType.SETTING;
		title = "Setting";

		ToggleButton autoUpdateCheckbox = (ToggleButton) findView(R.id.cbAutoUpdate);
		// The toggle starts from the stored "@pau" flag, so it reflects the last saved choice.
		boolean isChecked = Settings.getBoolean("@pau");
		autoUpdateCheckbox.setChecked(isChecked);

		this.findView(R.id.btnUpdateNow).setOnClickListener(this);
		this.findView(R.id.cbAutoUpdate).setOnClickListener(this);
		this.findView(R.id.btnClearCache).setOnClickListener(this);
		this.findView(R.id.btnAbout).setOnClickListener(this);
		this.findView(R.id.btnGuide).setOnClickListener(this);
		this.findView(R.id.btnBack).setOnClickListener(this);
	}

	@Override
	public final Boolean onBackPressed() {
		goBack(false);
		getMenu().showMenu();
		return true;
	}

	@Override
	public final void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btnUpdateNow) {
			app.getLogger().log(Level.INFO, "force check update");
			UpdateChecker checker = new UpdateChecker(mainActivity);
			// Passing true asks for a check now rather than the automatic one.
			checker.checkUpdate(true);
		} else if (id == R.id.cbAutoUpdate) {
			ToggleButton check = (ToggleButton) findView(R.id.cbAutoUpdate);
			// By the time onClick runs the toggle has already switched, so this reads the new
			// state.
			boolean isChecked = check.isChecked();
			Settings.setSetting("@pau", isChecked);
			
			Toast.makeText(mainActivity, "change auto update", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.btnClearCache) {
			app.getLogger().log(Level.INFO, "clear cache");
			FileCache.getInstance().clear();
			Toast.makeText(mainActivity, "Cache is cleared", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.btnAbout) {
			// Pushed on top of this page, so back from it returns here.
			mainActivity.getAboutPage().pushPage();
		} else if (id == R.id.btnBack) {
			onBackPressed();
		}else if(id == R.id.btnGuide){
			// A separate activity, not a page, so the page stack is left unchanged.
			Intent intent = new Intent(mainActivity, BeginnerGuidanceActivity.class);
			mainActivity.startActivity(intent);
		}
	}
}
