package com.drataren.djdb.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.drataren.djdb.R;

/**
 * Despite its package and name, this is an Activity. It only sets its layout and options menu.
 */
public class Me_chooseAdapter extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_me_chooseadapter);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.me_choose, menu);
    // Returning true lets the menu be shown.
    return true;
  }
  
}
