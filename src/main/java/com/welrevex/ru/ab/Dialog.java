/*
 * Shows one scripture passage for the Place passed in the launching Intent under the "Place" key.
 * The title is the book name plus the Place's version text, and below it each string from the
 * database query becomes its own row. The lifecycle overrides only log.
 */
package com.welrevex.ru.ab;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevex.ru.ab.Elem.Books;
import com.welrevex.ru.ab.Elem.Place;
import com.welrevex.ru.ab.Utils.SqlLiteDbHelper;

import java.util.ArrayList;

public class Dialog extends AppCompatActivity{
	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate (savedInstanceState);
		setContentView(R.layout.dialog);
		// Without this extra, setPlace is skipped, so the close button gets no listener and the
		// dialog stays empty.
		if (getIntent().hasExtra("Place")){
			Place place = (Place) getIntent().getSerializableExtra("Place");
			setPlace (place);
		}
	}
	/**
	 * Wires the close button, then fills the title and the text container.
	 */
	private void setPlace (Place place){
		findViewById(R.id.image_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		TextView place_text = (TextView)findViewById(R.id.title_text_dialog);
		SqlLiteDbHelper dbHelper = new SqlLiteDbHelper(this);
		dbHelper.openDataBase();
		// The query runs on the UI thread, and its result list fixes both the number and the order
		// of rows below.
		ArrayList<String> res = dbHelper.Get_Bible (place);
		place_text.setText(Books.get (place.getB1()).getBook()+" "+place.makeVersion());
		LinearLayout bible_text = (LinearLayout) findViewById(R.id.bible_text_dialog);
		// Example: a result of three strings adds three TextViews in that order, and an empty list
		// leaves the container blank under the title.
		for (int i=0;i<res.size();i++){
			TextView bible_v = new TextView(this);
			bible_v.setText(res.get(i));
			bible_text.addView(bible_v);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(MainActivity.TAG1, "dialog onResume");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(MainActivity.TAG1, "dialog onStop");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(MainActivity.TAG1, "dialog onDestroy");
	}
}
