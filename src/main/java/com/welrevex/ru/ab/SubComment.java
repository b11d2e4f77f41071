/*
 * Activity that shows one Place, passed in the Intent as the Serializable extra "Place". It
 * displays the place's title and the text of the comment whose group matches the place's group,
 * rendered in a view built by Interface.buildWebViewForComment. The close button finishes the
 * activity.
 */
package com.welrevex.ru.ab;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevex.ru.ab.Elem.Books;
import com.welrevex.ru.ab.Elem.Comment;
import com.welrevex.ru.ab.Elem.Comments;
import com.welrevex.ru.ab.Elem.Place;
import com.welrevex.ru.ab.Utils.Utils;

public class SubComment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_comment);

        // Without the extra, the layout is shown without a title or comment, and setPlace, which
        // wires the close button, does not run.
        if (getIntent().hasExtra("Place")) {
            Place place = (Place) getIntent().getSerializableExtra("Place");
            setPlace(place);
        }

        // Runs after setContentView so the window is stretched to fill the screen.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }


    private void setPlace(Place place) {

        findViewById(R.id.image_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView place_text = (TextView) findViewById(R.id.sub_comment_title);
        place_text.setText(Books.get(place.getB1()).getBook() + " " + place.makeVersion());

        LinearLayout bible_text = (LinearLayout) findViewById(R.id.sub_comment_text);

        Comments comments = new Comments();
        // Fills comments from the database. getList1 maps group ids, kept as strings, to lists of
        // comment keys.
        Utils.db.getComment(place, comments);
        if (comments.getList1() != null) {
            for (String group : comments.getList1().keySet()) {
                // Only the entry whose key equals the place's group is shown, and only the first
                // comment in its list.
                if (group.equals(String.valueOf(place.getGroup()))) {
                    Comment comment = comments.get(comments.getList1().get(group).get(0));
                    bible_text.addView(Interface.buildWebViewForComment(SubComment.this, comment.getCtext()));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
