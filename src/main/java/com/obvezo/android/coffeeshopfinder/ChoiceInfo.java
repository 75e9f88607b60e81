/*
 * Small screen that acts on one place passed in the launching Intent. It can close, open the
 * dialer with the phone extra, or flag every row whose google_id equals the cid extra as a
 * favorite. The phone option is hidden when that extra is null or empty. Each action ends in
 * finish(), and onStop also calls finish(), so the screen finishes whenever it stops.
 */
package com.obvezo.android.coffeeshopfinder;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ChoiceInfo extends Activity implements View.OnClickListener{

    ImageView choice_x;
    TextView choice_phone;
    TextView choice_favorite;
    Intent i;

    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.choiceinfo_view);

        choice_x = (ImageView)findViewById(R.id.choice_x);
        choice_phone = (TextView)findViewById(R.id.choice_phone);
        choice_favorite = (TextView)findViewById(R.id.choice_favorite);

        choice_x.setOnClickListener(this);
        choice_phone.setOnClickListener(this);
        choice_favorite.setOnClickListener(this);

        i = getIntent();

        if(i.getStringExtra("phone") == null || i.getStringExtra("phone").equals("")){
            choice_phone.setVisibility(View.GONE);
        }

    }

    public void onClick(View v){
        if(v.getId() == R.id.choice_x){
            finish();
        } else if(v.getId() == R.id.choice_phone){
            String phone = i.getStringExtra("phone");
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            startActivity(intent);
            finish();
        } else if(v.getId() == R.id.choice_favorite){
            String cid = i.getStringExtra("cid");

            MyDBHelper dbHelper = new MyDBHelper(this);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("is_favorite", 1);
            String where = "google_id=?";
            // The success toast appears only when exactly one row changed. No match or several
            // matching rows both show the failure toast, although in the second case those rows
            // are still flagged.
            int updCnt = db.update("coffee", cv, where, new String[]{String.valueOf(cid)});

            db.close();
            dbHelper.close();

            if(updCnt == 1){
                Toast.makeText(this, R.string.txt_success_add_myfavorite, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.txt_fail_add_myfavorite, Toast.LENGTH_SHORT).show();
            }

            finish();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        finish();
    }

}
