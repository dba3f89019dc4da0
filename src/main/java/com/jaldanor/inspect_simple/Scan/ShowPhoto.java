/*
 * Shows one photo file full size with its description. Both come from the "photopath" and
 * "photodesc" extras, and the back button closes the screen.
 */
package com.jaldanor.inspect_simple.Scan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanor.inspect.R;

public class ShowPhoto extends Activity {
	ImageView bigphoto;
	TextView photodesc;
	ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showphoto);
		initview();
		String photopath = getIntent().getStringExtra("photopath");
		String desc = getIntent().getStringExtra("photodesc");
		// With no path the image and the text keep their layout defaults. If the file can't be
		// decoded, decodeFile returns null and the view shows no image.
		if(photopath!=null){
			Bitmap bm = null;
			BitmapFactory bf = new BitmapFactory();
			bm = BitmapFactory.decodeFile(photopath);
			bigphoto.setImageBitmap(bm);
			photodesc.setText(desc);
		}
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initview() {
		bigphoto = (ImageView) findViewById(R.id.showbigphoto);
		photodesc = (TextView) findViewById(R.id.photodesc);
		back = (ImageView) findViewById(R.id.back);
		
	}

}
