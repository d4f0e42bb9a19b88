/*
 * Hosts the app's pages under one sliding side menu. When the stored version differs from the last
 * one seen, onCreate records it and hands over to the guide; otherwise it builds every page into
 * the container, sets up the menu, connects the DownloadClient and honours a "fource" extra. Menu
 * rows, the feedback and settings buttons and the back key route to pages through showAsRoot or
 * pushPage. onDestroy disconnects the DownloadClient, and EasyTracker tracking follows onStart and
 * onStop.
 */
package com.vallebex.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.analytics.tracking.android.EasyTracker;
import com.vallebex.video.browse.FeaturePage;
import com.vallebex.video.browse.RankPage;
import com.vallebex.video.download.DownloadClient;
import com.vallebex.video.download.DownloadPage;
import com.vallebex.video.page.AboutPage;
import com.vallebex.video.page.BasePage;
import com.vallebex.video.page.FeedbackPage;
import com.vallebex.video.page.SettingPage;
import com.vallebex.video.page.TaskPage;
import com.vallebex.video.player.PlayerManager;
import com.vallebex.video.search.SearchPage;
import com.vallebex.video.support.MessageDialog;
import com.vallebex.video.support.Registration;
import com.vallebex.video.support.Settings;
import com.vallebex.video.thirdlib.slidingmenu.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends Activity
  implements View.OnClickListener
{
  VallebexApplication app;
  private boolean exitArmed = false;
  FeaturePage featurePage;
  private DownloadPage downloadPage;
  private FeedbackPage feedbackPage;
  private long lastKeyTime = 0L;
  private AboutPage aboutPage;
  /**
   * Filled once by initViews, in the order the pages are added to the container.
   */
  List pages = new ArrayList();
  private ListView menuList;
  RankPage rankPage;
  private SearchPage searchPage;
  private SettingPage settingsPage;
  SlidingMenu sideMenu;
  private TaskPage tasksPage;

  /**
   * Each map's "title" and "img" are bound by the SimpleAdapter in initViews; the list index is
   * the position MenuItemClickListener switches on, so 0 is My Videos and 4 is Share.
   */
  private static List buildMenuItems()
  {
    String[] titles = { "My Videos", "Search", "Rank", "Feature", "Share" };
    int[] icons = { R.drawable.more_icon_video, R.drawable.more_icon_search, R.drawable.more_icon_heat, R.drawable.more_icon_feature, R.drawable.more_icon_share };
    ArrayList items = new ArrayList();
    for (int i = 0; i < titles.length; i++)
    {
      HashMap item = new HashMap();
      item.put("title", titles[i]);
      item.put("img", Integer.valueOf(icons[i]));
      items.add(item);
    }
    return items;
  }

  // Opens the download list or plays a task, as asked by the "fource" extra
  private void openForcedTarget(String target)
  {
    // A null target or any string matching none of the three forms leaves the current page as it
    // is.
    if (target != null)
    {
      if (target.equals("vidaos.Done"))
      {
        this.downloadPage.showAsRoot();
        this.downloadPage.switchTab(true);
        this.sideMenu.showContent();
      }
      else if (target.startsWith("paly."))
      {
        this.downloadPage.showAsRoot();
        this.downloadPage.switchTab(true);
        this.sideMenu.showContent();
        // For "paly.42", substring(5) drops the five-character prefix and 42 is parsed as the task
        // id; a non-numeric suffix throws NumberFormatException.
        PlayerManager.playTaskById(this, Integer.parseInt(target.substring(5)));
      }
      else if (target.equals("vidaos.Tasks"))
      {
        this.downloadPage.showAsRoot();
        this.downloadPage.switchTab(false);
        this.sideMenu.showContent();
      }
    }
  }

  private void initViews()
  {
    // Times page construction and logs the elapsed milliseconds at warning level.
    long startTime = System.currentTimeMillis();
    new Registration(this.app).register();
    this.rankPage = new RankPage(this);
    this.searchPage = new SearchPage(this);
    this.featurePage = new FeaturePage(this);
    this.downloadPage = new DownloadPage(this);
    this.aboutPage = new AboutPage(this);
    this.settingsPage = new SettingPage(this);
    this.feedbackPage = new FeedbackPage(this);
    this.tasksPage = new TaskPage(this);
    Log.w("MainActivity", "" + (System.currentTimeMillis() - startTime));
    // Add order becomes the child order in the container.
    this.pages.add(this.settingsPage);
    this.pages.add(this.aboutPage);
    this.pages.add(this.feedbackPage);
    this.pages.add(this.downloadPage);
    this.pages.add(this.tasksPage);
    this.pages.add(this.featurePage);
    this.pages.add(this.rankPage);
    this.pages.add(this.searchPage);
    ViewGroup container = (ViewGroup)findViewById(R.id.container);
    Iterator iterator = this.pages.iterator();
    while (iterator.hasNext())
    {
      BasePage page = (BasePage)iterator.next();
      container.addView(page.getRootView());
      // Every page starts hidden until one is shown as root.
      page.getRootView().setVisibility(View.INVISIBLE);
    }
    // Sliding stays off while the menu is configured and is only enabled after the rank page has
    // been shown as root.
    this.sideMenu = new SlidingMenu(this);
    this.sideMenu.setMode(0);
    this.sideMenu.setTouchModeAbove(1);
    this.sideMenu.setSlidingEnabled(false);
    this.sideMenu.setDefaultShadowWidth();
    this.sideMenu.setShadowDrawable(R.drawable.shadow);
    this.sideMenu.setDefaultBehindOffset();
    this.sideMenu.setFadeDegree(0.35F);
    this.sideMenu.attachToActivity(this);
    this.sideMenu.setMenu(R.layout.menu_layout);
    this.sideMenu.setOnOpenListener(new KeyboardHider(this));
    this.menuList = ((ListView)findViewById(R.id.lvSlideMenu));
    // The from and to arrays pair up by index: "title" fills menuListItemTitle and "img" fills
    // menuListItemImage.
    this.menuList.setAdapter(new SimpleAdapter(this, buildMenuItems(), R.layout.menu_list_item, new String[] { "title", "img" }, new int[] { R.id.menuListItemTitle, R.id.menuListItemImage }));
    this.menuList.setOnItemClickListener(new MenuItemClickListener(this));
    // Both buttons are looked up through sideMenu, so these lookups follow setMenu, which is given
    // the menu layout.
    this.sideMenu.findViewById(R.id.btn_feedback).setOnClickListener(this);
    this.sideMenu.findViewById(R.id.btn_settings).setOnClickListener(this);
    this.rankPage.showAsRoot();
    this.sideMenu.setSlidingEnabled(true);
  }

  public final AboutPage getAboutPage()
  {
    return this.aboutPage;
  }

  /**
   * Tags the search page with where it was opened from before returning it; the menu passes
   * "menu".
   */
  public final SearchPage openSearch(String source)
  {
    this.searchPage.setSource(source);
    return this.searchPage;
  }

  public final DownloadPage getDownloadPage()
  {
    return this.downloadPage;
  }

  /**
   * Has the public void method(View) signature that android:onClick handlers need; it only closes
   * the menu.
   */
  public void btnHomeClick(View view)
  {
    this.sideMenu.showContent();
  }

  public final TaskPage getTasksPage()
  {
    return this.tasksPage;
  }

  public final SlidingMenu getSlidingMenu()
  {
    return this.sideMenu;
  }

  @Override
  public void onClick(View view)
  {
    // Only the two menu buttons registered in initViews reach here; other ids are ignored.
    if (view.getId() == R.id.btn_feedback)
    {
      this.feedbackPage.pushPage();
      this.sideMenu.showContent();
    }
    else if (view.getId() == R.id.btn_settings)
    {
      this.settingsPage.pushPage();
      this.sideMenu.showContent();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.app = ((VallebexApplication)getApplication());
    this.app.setMainActivity(this);
    // "@cvc" holds the version saved when the guide was last started below, so a case-insensitive
    // match means the guide was already shown for this version.
    String version = Settings.getSetting("ver");
    if (version.equalsIgnoreCase(Settings.getSetting("@cvc")))
    {
      // Window features must be requested before setContentView.
      getWindow().requestFeature(Window.FEATURE_PROGRESS);
      setContentView(R.layout.main);
      initViews();
      DownloadClient.getInstance().connect(this);
      Intent intent = getIntent();
      // The extra is overwritten afterwards so a later read of this activity's intent finds an
      // empty string, which matches no target.
      openForcedTarget(intent.getStringExtra("fource"));
      intent.putExtra("fource", "");
      return;
    }
    // Saving the version first sends the next launch down the branch above; guidanceShown tells
    // the guide to start MainActivity when it ends.
    Settings.setSetting("@cvc", version);
    VallebexApplication.getInstance().guidanceShown = true;
    startActivity(new Intent(this, BeginnerGuidanceActivity.class));
    finish();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Releases this activity from the DownloadClient that onCreate's normal path connected.
    DownloadClient.getInstance().disconnect(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean handled;
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      // With the menu open, Back asks before exiting; choosing Exit finishes this activity through
      // ExitDialogListener.
      if (this.sideMenu.isMenuShowing())
        new MessageDialog("Do you want to exit KVOD?", null, true, "Exit", "Back").show(new ExitDialogListener(this));
      // the current page sees the back key, but it is consumed either way
      BasePage.currentPage().onBackPressed();
      handled = true;
    }
    else
    {
      this.exitArmed = false;
      this.lastKeyTime = 0L;
      // The menu key is consumed here and never reaches the default handling.
      handled = keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    // Lets a new intent switch pages in the running activity without rebuilding any views.
    openForcedTarget(intent.getStringExtra("fource"));
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    // Tracking starts and stops with the activity's visibility.
    EasyTracker.getInstance(this).activityStart(this);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    EasyTracker.getInstance(this).activityStop(this);
  }
}
