package com.jaldanor.inspect.FifthLevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jaldanor.inspect.R;

/**
 * The scene photos of an inspection record: the simple edition's list, with the new_photo button
 * that opens Edit_Scene_Photo to take one more (the list reloads on its result, request 1).
 */
public class Scene_Photo extends com.jaldanor.inspect_simple.Table.Scene_Photo {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This edition shows new_photo and gives it the add action. The photo list itself is the
        // simple edition's.
        Button new_photo = (Button) findViewById(R.id.new_photo);
        new_photo.setVisibility(View.VISIBLE);
        new_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Scene_Photo.this, Edit_Scene_Photo.class);
                // The new photo goes under the same record this list was opened for.
                intent.putExtra("recordid", getIntent().getStringExtra("recordid"));
                startActivityForResult(intent, 1);
            }
        });
    }
}
