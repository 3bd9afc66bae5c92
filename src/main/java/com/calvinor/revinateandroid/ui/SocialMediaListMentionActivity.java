/*
 * Hosts SocialMediaListMentionFragment for one mention type and builds it from the extras
 * SocialMediaFragment puts in the intent: endpoint, type ordinal, title, subtitle, optional filter
 * and saved-list flag. The toolbar shows the title and, when present, the subtitle.
 */
package com.calvinor.revinateandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;

public class SocialMediaListMentionActivity extends BaseFragmentActivity
{
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

    setContentView(R.layout.activity_container);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    Intent intent = getIntent();

    if (intent.hasExtra("android.intent.extra.TITLE"))
    {
      TextView textView = (TextView)findViewById(R.id.toolbar_title);
      // The title is read as an int extra, with a default of 0.
      textView.setText(intent.getIntExtra("android.intent.extra.TITLE", 0));
    }

    // The subtitle stays empty when the extra is absent, and it is passed to the fragment as its
    // title.
    String subtitle = "";
    if (intent.hasExtra("android.intent.extra.TEXT"))
    {
      subtitle = intent.getStringExtra("android.intent.extra.TEXT");

      TextView view = (TextView)findViewById(R.id.toolbar_subtitle);
      view.setText(subtitle);
      view.setVisibility(View.VISIBLE);
    }

    SocialMediaListMentionFragment fragment =
      SocialMediaListMentionFragment.newInstance(
        intent.getStringExtra("endpoint"),
        intent.getIntExtra("android.intent.extra.UID", 0),
        subtitle);


    // The filter is set before the transaction commits, so the fragment's initCall applies it on
    // its first load.
    if (intent.hasExtra("intent_filter_query")) {
      fragment.setFilter(intent.getStringExtra("intent_filter_query"));
      fragment.setDisplayFilter(intent.getStringExtra("intent_filter_display"));
    }
    fragment.setIsSavedList(intent.getBooleanExtra("item_saved", false));
    getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment).commit();
  }

  /**
   * Every menu item, the up arrow included, closes the screen.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    finish();
    return true;
  }

  protected void onResume()
  {
    super.onResume();
    // The screen closes whenever it resumes with no current user in preferences.
    if (CalvinorApplication.getPreferences().getCurrentUser() == null)
    {
      finish();
    }
  }
}
