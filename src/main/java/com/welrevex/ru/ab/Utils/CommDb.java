/*
 * Stores comments attached to passages, and the group, topic and father links of each comment, in
 * a local SQLite database with two tables. The comment table holds a passage's six position
 * coordinates and the comment's text, source, author, date and version. The link table maps each
 * comment id to typed values. addComment and addGt write these rows. getComment reads both tables
 * back into a Comments container and builds reverse indexes from each link value to comment ids.
 * The id lookups by group/tag or by father feed getVerComment, which sums versions per passage.
 * Every method opens the helper's database and closes it before returning.
 */
package com.welrevex.ru.ab.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.welrevex.ru.ab.Elem.Comment;
import com.welrevex.ru.ab.Elem.Comments;
import com.welrevex.ru.ab.Elem.Place;

import java.util.ArrayList;

public class CommDb extends SQLiteOpenHelper {

    /**
     * Raising this version makes onUpgrade drop both tables, so every stored comment and link is
     * lost on upgrade.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "comm";
    private static final String COMMENT_TABLE = "comment";
    /**
     * Link table: each row ties one comment id to one group, topic or father value.
     */
    private static final String GT_TABLE = "comm_qt";

    public static final String COMMENT_ID = "id";
    /**
     * b1/ch1/v1 and b2/ch2/v2 are the start and end coordinates matched one-to-one against
     * Place.getB1()..getV2() in every position query below.
     */
    public static final String COMMENT_B1 = "b1";
    public static final String COMMENT_CH1 = "ch1";
    public static final String COMMENT_V1 = "v1";
    public static final String COMMENT_B2 = "b2";
    public static final String COMMENT_CH2 = "ch2";
    public static final String COMMENT_V2 = "v2";
    public static final String COMMENT_TEXT = "comm";
    public static final String COMMENT_SOURCE = "source";
    public static final String COMMENT_AUTHOR = "author";
    public static final String COMMENT_DATE = "date";
    /**
     * Summed per passage by getVerComment.
     */
    public static final String COMMENT_VER = "ver";

    /**
     * Owning-table code; the shown code writes and filters only the value 1, meaning the comment
     * table.
     */
    private static final String GT_TBL = "tbl";
    private static final String GT_TABLE_ID = "table_id";
    /**
     * Link kind, as written by addGt: 1 for a group, 2 for a topic, 3 for a father.
     */
    private static final String GT_TYPE = "type";
    private static final String GT_TYPE_ID = "type_id";
    /**
     * No method shown here writes ord, so inserted rows leave it NULL.
     */
    private static final String GT_ORD = "ord";

    public CommDb (Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because id is INTEGER PRIMARY KEY it is the rowid, so an id supplied in the values is
        // kept as the row key.
        String create_comment_table =   "CREATE TABLE " + COMMENT_TABLE + " ("
                + COMMENT_ID + " INTEGER PRIMARY KEY," + COMMENT_B1 + " INTEGER, "
                + COMMENT_CH1 + " INTEGER, " + COMMENT_V1 + " INTEGER, "
                + COMMENT_B2 + " INTEGER, " + COMMENT_CH2 + " INTEGER, "
                + COMMENT_V2 + " INTEGER, " + COMMENT_TEXT + " TEXT, "
                + COMMENT_SOURCE + " TEXT, " + COMMENT_AUTHOR + " TEXT, "
                + COMMENT_DATE + " TEXT, " + COMMENT_VER + " INTEGER )";
        db.execSQL(create_comment_table);

        // The UNIQUE clause allows at most one row per comment, kind and value, which
        // getCommentIdByGroupTag's count of 2 depends on.
        String create_gt_table =   "CREATE TABLE " + GT_TABLE + " ("
                + GT_TBL + " INTEGER, " + GT_TABLE_ID + " INTEGER, "
                + GT_TYPE + " INTEGER, " + GT_TYPE_ID + " INTEGER, "
                + GT_ORD + " INTEGER, "
                + "UNIQUE(" + GT_TBL + ", " + GT_TABLE_ID + ", " + GT_TYPE + ", " + GT_TYPE_ID  + ") )";
        db.execSQL(create_gt_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + COMMENT_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + GT_TABLE);
        onCreate(db);

    }

    /**
     * Insert-or-update: returns the new rowid when the insert succeeds, otherwise the number of
     * rows the update changed (0 if no row had this id).
     */
    public long addComment(Comment comm) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = comm.ContentValues();

        long result = -1;
        try {
            result = db.insertOrThrow(COMMENT_TABLE, null, values);
        } catch (Exception e) {
            // insert failed (e.g. existing id), fall back to update below
        }

        if (result < 0) result = updateComment(comm);
        db.close();

        return result;
    }

    public int updateComment(Comment comm) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = comm.ContentValues();
        // The id only selects the row through the WHERE clause, so it is dropped from the values
        // being written.
        values.remove(COMMENT_ID);

        int result = db.update(COMMENT_TABLE, values,

                COMMENT_ID + " = ? ",

                new String[]{String.valueOf(comm.getId())});

        db.close();

        return result;
    }

    /**
     * Removes only the comment row; its rows in the link table are left in place.
     */
    public void deleteComment(Comment comm) {

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(COMMENT_TABLE,

                COMMENT_ID + " = ?",

                new String[] { String.valueOf(comm.getId()) });

        db.close();

    }

    /**
     * Replaces all links of one comment with its current group, topic and father lists.
     */
    public void addGt(Comment comm) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Clearing the comment's old links first means a value removed from a list disappears from
        // the table too.
        db.delete(GT_TABLE, GT_TBL + " = ? AND " + GT_TABLE_ID + " = ?", new String[]{"1", String.valueOf(comm.getId())});

        if (comm.getGroups() != null) {
            for(String group : comm.getGroups()) {
                ContentValues values = new ContentValues();
                values.put(GT_TBL, "1");
                values.put(GT_TABLE_ID, comm.getStrId());
                values.put(GT_TYPE, "1");
                values.put(GT_TYPE_ID, group);
                // insert (unlike insertOrThrow) returns -1 on a UNIQUE conflict instead of
                // throwing, so a value repeated in a list is stored once.
                db.insert(GT_TABLE, null, values);
            }
        }
        // Topics are written only when the group list is also non-null.
        if (comm.getGroups() != null && comm.getTopics() != null) {
            for(String topic : comm.getTopics()) {
                ContentValues values = new ContentValues();
                values.put(GT_TBL, "1");
                values.put(GT_TABLE_ID, comm.getStrId());
                values.put(GT_TYPE, "2");
                values.put(GT_TYPE_ID, topic);
                db.insert(GT_TABLE, null, values);
            }
        }

        if (comm.getFathers() != null) {
            for(String father : comm.getFathers()) {
                ContentValues values = new ContentValues();
                values.put(GT_TBL, "1");
                values.put(GT_TABLE_ID, comm.getStrId());
                values.put(GT_TYPE, "3");
                values.put(GT_TYPE_ID, father);
                db.insert(GT_TABLE, null, values);
            }
        }
        db.close();
    }

    public ArrayList<Integer> getCommentIdByGroupTag(Place place) {
        return getCommentIdByGroupTag(place.getGroup(), place.getTag());
    }

    /**
     * Returns ids of comments linked both to this group (kind 1) and to this tag (kind 2).
     */
    public ArrayList<Integer> getCommentIdByGroupTag(int group, int tag) {
        ArrayList<Integer> comm_id = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Example: comment 5 has group 2 and topic 7 and comment 6 has only group 2. For group=2,
        // tag=7, id 5 has two matching rows and is returned, while id 6 has one and is dropped.
        Cursor cursor = db.rawQuery(
                "SELECT " + GT_TABLE_ID + " FROM " + GT_TABLE + " WHERE (type=1 AND type_id=?) OR (type=2 AND type_id=?) GROUP BY table_id HAVING COUNT(table_id)=2"
                , new String[]{String.valueOf(group), String.valueOf(tag)});

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                comm_id.add(cursor.getInt(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return comm_id;
    }

    public ArrayList<Integer> getCommentIdByFather(int father) {
        ArrayList<Integer> comm_id = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // GROUP BY collapses several rows for one id, so each comment appears once.
        Cursor cursor = db.rawQuery(
                "SELECT " + GT_TABLE_ID + " FROM " + GT_TABLE + " WHERE (type=3 AND type_id=? ) "
                + " GROUP BY table_id"
                , new String[]{String.valueOf(father)});

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                comm_id.add(cursor.getInt(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return comm_id;
    }

    public ArrayList<Integer> getCommentIdByFather(Place place) {
        return getCommentIdByFather(place.getFather());
    }

    /**
     * Sums the ver column of the comments at the exact passage, restricted to those linked to both
     * group and tag when both are positive, else to the father's comments when father is positive,
     * else unrestricted.
     */
    public int getVerComment(Place place) {
        int result = -1;
        String comm_id = "";
        // Both id helpers close the database they open, so the id list is built before this method
        // opens its own.
        if (place.getGroup() > 0 && place.getTag() > 0) {
            comm_id = " AND " + COMMENT_ID + " IN ('" + TextUtils.join("','", getCommentIdByGroupTag(place).toArray()) + "')";
        } else if (place.getFather() > 0) {
            comm_id = " AND " + COMMENT_ID + " IN ('" + TextUtils.join("','", getCommentIdByFather(place).toArray()) + "')";
        }

        SQLiteDatabase db = this.getReadableDatabase();

        // All six coordinates are fixed by the WHERE clause, so GROUP BY yields at most one group
        // and one SUM.
        Cursor cursor = db.rawQuery(
                "SELECT SUM(" + COMMENT_VER + ") FROM " + COMMENT_TABLE
                        + " WHERE "
                        + COMMENT_B1 + "=? AND "
                        + COMMENT_CH1 + "=? AND "
                        + COMMENT_V1 + "=? AND "
                        + COMMENT_B2 + "=? AND "
                        + COMMENT_CH2 + "=? AND "
                        + COMMENT_V2 + "=?"
                        + comm_id + " GROUP BY "
                        + COMMENT_B1 + ", "
                        + COMMENT_CH1 + ", "
                        + COMMENT_V1 + ", "
                        + COMMENT_B2 + ", "
                        + COMMENT_CH2 + ", "
                        + COMMENT_V2 + " "
                , new String[]{
                        String.valueOf(place.getB1()), String.valueOf(place.getCh1()), String.valueOf(place.getV1()),
                        String.valueOf(place.getB2()), String.valueOf(place.getCh2()), String.valueOf(place.getV2())}
                );

        // With no matching comment there is no group and no row, so -1 is returned.
        if (cursor.moveToFirst()) {
            result  = cursor.getInt(0);
        }
        cursor.close();
        db.close();

        return result;
    }

    /**
     * Finds passages whose comment text contains the query. Each distinct six-coordinate passage
     * is returned once as a Place built from a row.
     */
    public ArrayList<Place> searchText(String query) {

        SQLiteDatabase db = this.getReadableDatabase();


        // The query is lowercased and wrapped in % wildcards, so it matches anywhere in the text.
        Cursor cursor = db.rawQuery(
                "select * from " + COMMENT_TABLE + " WHERE "
                        + " " + COMMENT_TEXT + " LIKE ?"
                        + " GROUP BY "
                        + COMMENT_B1 + ", "
                        + COMMENT_CH1 + ", "
                        + COMMENT_V1 + ", "
                        + COMMENT_B2 + ", "
                        + COMMENT_CH2 + ", "
                        + COMMENT_V2 + " ",
                new String[]{"%" + query.toLowerCase() + "%"});

        ArrayList<Place> places = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                places.add(new Place(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return places;
    }

    /**
     * Fills comments with every comment at the exact passage, then attaches their links and builds
     * the per-value indexes. Any previous contents are cleared first.
     */
    public void getComment(Place place, Comments comments) {
        comments.clear();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(
                "select * from " + COMMENT_TABLE + " WHERE "
                + COMMENT_B1 + "=? AND "
                + COMMENT_CH1 + "=? AND "
                + COMMENT_V1 + "=? AND "
                + COMMENT_B2 + "=? AND "
                + COMMENT_CH2 + "=? AND "
                + COMMENT_V2 + "=?",
                new String[]{
                        String.valueOf(place.getB1()), String.valueOf(place.getCh1()), String.valueOf(place.getV1()),
                        String.valueOf(place.getB2()), String.valueOf(place.getCh2()), String.valueOf(place.getV2())}
        );

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Comment comment = new Comment(cursor);
                // Keyed by the string id, because link rows are read back as strings and looked up
                // by this key.
                comments.put(comment.getStrId(), comment);
                cursor.moveToNext();
            }
        }

        cursor.close();
        // Loads the links only for the ids just loaded. The first cursor is closed before the
        // variable is reused.
        cursor = db.rawQuery(
                "select * from " + GT_TABLE + " where "
                        + GT_TBL +"=? AND "
                        + GT_TABLE_ID + " IN ('" + TextUtils.join("','", comments.keySet()) + "')", new String[]{"1"});
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String _id = cursor.getString(cursor.getColumnIndex(GT_TABLE_ID));
                String type = cursor.getString(cursor.getColumnIndex(GT_TYPE));
                String type_id = cursor.getString(cursor.getColumnIndex(GT_TYPE_ID));
                // Skips link rows whose id is not among the loaded comments.
                if (comments.containsKey(_id)) {
                    Comment comment = comments.get(_id);
                    if (type.equals("1")) {
                        comment.addGroup(type_id);
                        // Reverse index: a link of comment "5" to group "2" appends "5" to list1's
                        // entry "2", creating the list on first use; list2 and list3 do the same
                        // for topics and fathers.
                        ArrayList<String> ar = comments.getList1().get(type_id);
                        if (ar == null) ar = new ArrayList<>();
                        ar.add(_id);
                        comments.getList1().put(type_id, ar);
                    }
                    if (type.equals("2")) {
                        ArrayList<String> ar = comments.getList2().get(type_id);
                        if (ar == null) ar = new ArrayList<>();
                        ar.add(_id);
                        comments.getList2().put(type_id, ar);
                        comment.addTopic(type_id);
                    }
                    if (type.equals("3")) {
                        ArrayList<String> ar = comments.getList3().get(type_id);
                        if (ar == null) ar = new ArrayList<>();
                        ar.add(_id);
                        comments.getList3().put(type_id, ar);
                        comment.addFather(type_id);
                    }
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        db.close();
    }
}
