/*
 * Serves verse text from a prebuilt database file named bible that is copied from the app's
 * assets. openDataBase copies the asset into the app's databases directory when no file exists
 * there yet, then opens it. The Get_Bible overloads query the bible table by book, chapter and
 * verse and return the fourth column of each row. Get_Bible(Place) picks the single-verse,
 * same-chapter range or cross-chapter form. The schema hooks are empty because the tables come
 * with the copied file.
 */
package com.welrevex.ru.ab.Utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrevex.ru.ab.Elem.Place;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SqlLiteDbHelper extends SQLiteOpenHelper {

    /**
     * Static, so it holds the context of the most recently built helper; the static path method
     * and the asset copy rely on a constructor having run first.
     */
    static Context ctx;

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "bible";
    private static final String DB_PATH_SUFFIX    = "/databases/";

    public SqlLiteDbHelper (Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context;
    }

    /**
     * Returns at most one text, taken from the first matching row; the list is empty when the
     * verse does not exist.
     */
    public ArrayList<String> Get_Bible(int b1, int ch1, int v1) {

        ArrayList<String> res = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(
                "SELECT * FROM bible WHERE book=" + b1 + " AND chapter=" + ch1 + " AND verse=" + v1  , null);

        if (cursor != null && cursor.moveToFirst()) {
            res.add(cursor.getString(3));
        }
        cursor.close();
        db.close();

        return res;
    }

    public ArrayList<String> Get_Bible(Place place) {
        // Uses the cross-chapter form whenever the chapters differ, so 3:16 to 4:16 spans both.
        if (place.getCh1() != place.getCh2()) {
            return  Get_Bible(place.getB1(), place.getCh1(), place.getV1(), place.getCh2(), place.getV2());
        } else if (place.getV1() != place.getV2()) {
            return Get_Bible(place.getB1(), place.getCh1(), place.getV1(), place.getV2());
        } else if (place.getV1() == place.getV2()) {
            return Get_Bible(place.getB1(), place.getCh1(), place.getV1());
        }
        return new ArrayList<String>();
    }

    /**
     * Inclusive range within one chapter: v1=16, v2=18 returns verses 16, 17 and 18.
     */
    public ArrayList<String> Get_Bible(int b1, int ch1, int v1, int v2) {

        ArrayList<String> res = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(
                "SELECT * FROM bible WHERE book=" + b1 + " AND chapter=" + ch1 + " AND verse>=" + v1 + " AND verse<=" + v2
                ,null);
        // A fresh cursor sits before the first row, so the first moveToNext lands on row one.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                res.add(cursor.getString(3));
            }
        }
        cursor.close();
        db.close();

        return res;
    }

    /**
     * Spans chapters ch1 through ch2: the tail of ch1 from v1, every chapter in between, and the
     * head of ch2 up to v2.
     */
    public ArrayList<String> Get_Bible(int b1, int ch1, int v1, int ch2, int v2) {

        ArrayList<String> res = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(
                "SELECT * FROM bible WHERE book=" + b1
                        + " AND ((chapter=" + ch1 + " AND verse>=" + v1 + ")"
                        + " OR (chapter>" + ch1 + " AND chapter<" + ch2 + ")"
                        + " OR (chapter=" + ch2 + " AND verse<=" + v2 + "))"
                ,null
        );

        if (cursor != null && cursor.getCount() >0) {
            while (cursor.moveToNext()) {
                res.add(cursor.getString(3));
            }
        }
        cursor.close();
        db.close();

        return res;
    }

    /**
     * Left empty because the schema and data come from the copied asset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Copies the asset file into the databases directory in 1024-byte chunks, replacing any file
     * at that path.
     */
    public void CopyDataBaseFromAsset() throws IOException {
        InputStream myInput;
        myInput = ctx.getAssets().open(DATABASE_NAME);
        // Path to the just created empty db
        String outFileName = getDatabasePath();
        File f = new File(ctx.getApplicationInfo().dataDir
                + DB_PATH_SUFFIX);
        // The databases directory may not exist yet on a fresh install, and FileOutputStream
        // cannot create it.
        if (!f.exists()) {
            f.mkdir();
        }
        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    private static String getDatabasePath() {
        return ctx.getApplicationInfo().dataDir + DB_PATH_SUFFIX
                + DATABASE_NAME;
    }

    /**
     * Copies the asset only when the file is absent, so an existing file is opened as is. An
     * IOException during the copy is rethrown unchecked.
     */
    public SQLiteDatabase openDataBase() throws SQLException {

        File dbFile = ctx.getDatabasePath(DATABASE_NAME);
        if (!dbFile.exists()) {
            try {
                CopyDataBaseFromAsset();
            } catch (IOException e) {
                throw new RuntimeException("Error creating source database",
                        e);
            }
        }
        // NO_LOCALIZED_COLLATORS opens the file without creating Android's locale collator tables.
        return SQLiteDatabase.openDatabase(dbFile.getPath(),
                null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);

    }
}
