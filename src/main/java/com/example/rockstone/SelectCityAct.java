/*
 * Lists the R.array.cities strings. On a tap it returns the tapped name as the "city" extra with
 * result code 111 and closes; in the tests the first entry is 北京.
 */
package com.example.rockstone;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 选择城市.
 */
public class SelectCityAct extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.cities)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// HomePageActivty takes result 111 with extra "city".
		setResult(111, new Intent().putExtra("city", (String) l.getItemAtPosition(position)));
		finish();
	}
}
