package com.welrevex.ru.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;

public class StartupTest extends AppTest {

    @Test
    public void startUpLoadShowsLatestComments() {
        MainActivity main = start();
        LinearLayout list = main.findViewById(R.id.new_comments_list);
        waitUntil(() -> list != null && list.getChildCount() > 0);
        assertEquals(main.getString(R.string.last_title), main.getSupportActionBar().getTitle());
        System.out.println(texts(list));
    }
}
