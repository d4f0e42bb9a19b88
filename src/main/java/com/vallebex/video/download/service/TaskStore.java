/*
 * Keeps download tasks both as elements of this list and as rows of one SQLite table named by the
 * caller. The constructor creates the table if needed, adds the later columns one at a time, and
 * then loads every row into the list. Each write method that runs opens the database, changes one
 * row inside a transaction and closes it again, so no handle outlives a call. The list gates the
 * writes: update and extra-info writes run only for tasks already in it, and a delete reaches the
 * table only when the task was removed from it.
 */
package com.vallebex.video.download.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallebex.video.download.TaskState;
import com.vallebex.video.download.Video;
import com.vallebex.video.download.VideoTask;
import com.vallebex.video.support.Settings;

import java.util.ArrayList;

final class TaskStore extends ArrayList<MTVideoTask>
{
    private Context context;
    /**
     * The database file name is the gPathConfig setting followed by "task"; openDatabase passes it
     * to the Context on every call.
     */
    private String dbPath;
    /**
     * Given by the caller and spliced into the CREATE and ALTER text, then passed to the query,
     * insert, update and delete calls.
     */
    private String tableName;
    
    
    /**
     * The table and its columns are set up and the handle closed before loadTasks runs, because
     * loadTasks opens its own handle and looks up columns that must already exist.
     */
    public TaskStore(Context context, String tableName)
    {
        this.dbPath = Settings.getSetting("gPathConfig") + "task";
        this.context = context;
        this.tableName = tableName;

        SQLiteDatabase db = this.openDatabase();

        String table = "CREATE TABLE IF NOT EXISTS " + this.tableName + " (";
        table += "task_id INTEGER PRIMARY KEY,";
        table += "task_name VARCHAR,task_title VARCHAR,task_hash VARCHAR,";
        table += "task_size INTEGER,task_state INTEGER,";
        table += "task_filepath VARCHAR,task_pid INTEGER,";
        table += "task_fid VARCHAR,task_type INTEGER,";
        table += "task_duration VARCHAR,task_rp VARCHAR,";
        table += "task_bitrate INTEGER);";
        // CREATE TABLE IF NOT EXISTS does nothing when the table is there; it shares this try with
        // the first ALTER, so a failure in the CREATE also skips adding task_seacrh_index.
        try
        {
            db.execSQL(table);
            db.execSQL(" alter TABLE " + this.tableName + " add task_seacrh_index INTEGER");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Each later column gets its own try because SQLite rejects ADD for a column that already
        // exists; on every run after the first each ALTER throws, its trace is printed and the
        // next one still runs.
        try
        {
            db.execSQL(" alter TABLE " + this.tableName + " add pf INTEGER");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            db.execSQL(" alter TABLE " + this.tableName + " add rf VARCHAR");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            db.execSQL(" alter TABLE " + this.tableName + " add rd VARCHAR");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            db.execSQL(" alter TABLE " + this.tableName + " add pp VARCHAR");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            db.execSQL(" alter TABLE " + this.tableName + " add pf2 INTEGER");
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        try
        {
            db.execSQL(" alter TABLE " + this.tableName + " add site VARCHAR");
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        db.close();
        loadTasks();
    }

    /**
     * Builds a full row for a task. task_type is always 4. Some column names do not match the
     * fields they hold: task_duration holds sourceUrl and task_bitrate holds width. loadTasks reads
     * them back by the same pairing, so any change must be made on both sides.
     */
    private static ContentValues toContentValues(VideoTask task)
    {
        ContentValues values = new ContentValues();
        values.put("task_id", task.taskId);
        values.put("task_state", TaskState.toCode(task.state));
        values.put("task_filepath", task.filePath);
        values.put("task_type", 4);
        values.put("task_name", task.video.fileName);
        values.put("task_title", task.video.displayName);
        values.put("task_hash", task.video.key);
        values.put("task_size", task.video.totalSize);
        values.put("task_pid", task.video.pid);
        values.put("task_fid", task.video.fid);
        values.put("task_duration", task.video.sourceUrl);
        values.put("task_rp", task.video.thumbUrl);
        values.put("task_bitrate", task.video.width);
        values.put("task_seacrh_index", task.video.searchIndex);
        values.put("rf", task.video.title);
        values.put("rd", task.video.subtitle);
        values.put("pf", task.video.playable);
        values.put("pf2", task.playCount);
        values.put("site", task.video.note);
        return values;
    }

    /**
     * Opens the file in private mode with no cursor factory. Each caller must close the handle it
     * gets.
     */
    private SQLiteDatabase openDatabase()
    {
        int mode = Context.MODE_PRIVATE;
        SQLiteDatabase.CursorFactory factory = null;
        SQLiteDatabase db = this.context.openOrCreateDatabase(this.dbPath, mode, factory);
        return db;
    }

    /**
     * Reads every row, with no filter or order, into a new MTVideoTask appended to this list; it
     * only appends, and is called only from the constructor while the list is still empty.
     */
    private void loadTasks()
    {
        SQLiteDatabase db = this.openDatabase();
        String table = this.tableName;
        String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        if (cursor != null)
        {
            // On an empty table moveToFirst finds no row and isAfterLast is already true, so the
            // loop adds nothing.
            cursor.moveToFirst();
            while (true)
            {
                boolean endOfResultSet = cursor.isAfterLast();
                if (endOfResultSet)
                    break;

                // column indexes in result set

                int task_id = cursor.getColumnIndex("task_id");
                int task_name = cursor.getColumnIndex("task_name");
                int task_title = cursor.getColumnIndex("task_title");
                int task_hash = cursor.getColumnIndex("task_hash");
                int task_size = cursor.getColumnIndex("task_size");
                int task_state = cursor.getColumnIndex("task_state");
                int task_filepath = cursor.getColumnIndex("task_filepath");
                int task_pid = cursor.getColumnIndex("task_pid");
                int task_fid = cursor.getColumnIndex("task_fid");
                int task_duration = cursor.getColumnIndex("task_duration");
                int task_rp = cursor.getColumnIndex("task_rp");
                int task_bitrate = cursor.getColumnIndex("task_bitrate");

                // current row

                MTVideoTask vtask = new MTVideoTask();
                vtask.video = new Video();
                vtask.taskId = cursor.getInt(task_id);
                vtask.filePath = cursor.getString(task_filepath);
                // The stored code goes back through TaskState.fromCode, paired with the toCode
                // call in toContentValues.
                vtask.state = TaskState.fromCode(cursor.getInt(task_state));
                vtask.video.width = cursor.getInt(task_bitrate);
                vtask.video.sourceUrl = cursor.getString(task_duration);
                
                vtask.video.fid = cursor.getInt(task_fid);
                vtask.video.key = cursor.getString(task_hash);
                vtask.video.fileName = cursor.getString(task_name);
                vtask.video.pid = cursor.getInt(task_pid);
                vtask.video.thumbUrl = cursor.getString(task_rp);
                vtask.video.totalSize = cursor.getInt(task_size);
                vtask.video.displayName = cursor.getString(task_title);
                // The columns added by ALTER are read only when getColumnIndex finds them, since
                // it returns -1 for a name not in the result; a skipped field keeps whatever the
                // new MTVideoTask or Video holds.
                int pf = cursor.getColumnIndex("pf");
                if (pf > 0)
                    vtask.video.playable = cursor.getInt(pf);
                int rd = cursor.getColumnIndex("rd");
                if (rd > 0)
                    vtask.video.subtitle = cursor.getString(rd);
                int rf = cursor.getColumnIndex("rf");
                if (rf > 0)
                    vtask.video.title = cursor.getString(rf);
                int seacrhIndex = cursor.getColumnIndex("task_seacrh_index");
                if (seacrhIndex >= 0)
                    vtask.video.searchIndex = cursor.getInt(seacrhIndex);
                int pp = cursor.getColumnIndex("pp");
                if (seacrhIndex >= 0)
                {
                    // This is the pp text that saveExtraInfo writes; the empty string it writes
                    // for a task with no segments leaves loadSegments uncalled.
                    String segments = cursor.getString(pp);
                    if (segments != null && segments.length() > 0)
                    {
                        vtask.loadSegments(segments);
                    }
                }
                int pf2 = cursor.getColumnIndex("pf2");
                if (seacrhIndex >= 0)
                    vtask.playCount = cursor.getInt(pf2);
                int site = cursor.getColumnIndex("site");
                if (site >= 0)
                    vtask.video.note = cursor.getString(site);
                
                // if task_state is downloading or pending, reset its state to pause
                
                if (vtask.state == TaskState.DOWNLOADING || vtask.state == TaskState.PENDING)
                    vtask.state = TaskState.PAUSE;
                
                // if task_state not done yet, count its progress

                if (vtask.state != TaskState.DONE)
                {
                    vtask.recountDownloaded();
                    vtask.updateProgress();
                }

                this.add(vtask);
                // Moving past the last row makes isAfterLast true, which ends the loop at the top
                // of the next pass.
                cursor.moveToNext();
            }
        }
        // The cursor is closed before the database that owns it.
        cursor.close();
        db.close();
    }

    /**
     * Writes the full row from toContentValues and then appends the task to the list whatever the
     * insert did. db.insert reports a failed insert, such as a task_id already in the table, by
     * returning -1 rather than throwing, so the transaction still commits with no new row. An
     * exception is printed, and without setTransactionSuccessful endTransaction rolls the
     * transaction back.
     */
    public final void insertTask(MTVideoTask task)
    {
        // open database
        SQLiteDatabase db = this.openDatabase();
        
        // insert a record
        db.beginTransaction();
        try
        {
            ContentValues values = TaskStore.toContentValues(task);
            String nullColumnHack = null;
            db.insert(this.tableName, nullColumnHack, values);
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        db.endTransaction();

        db.close();
        this.add(task);
    }

    /**
     * Acts only on a task the list contains, by equals. It rewrites every column of the row
     * matched by task_id and, when no row matched, inserts the full row instead. Example: task 7
     * is listed but its row was deleted, update returns 0, and insert adds row 7 again.
     */
    public final void updateTask(MTVideoTask task)
    {
        if (this.contains(task))
        {
            // open database
            SQLiteDatabase db = this.openDatabase();

            // update a record
            
            db.beginTransaction();
            try
            {
                
                ContentValues values = TaskStore.toContentValues(task);
                String whereClause = "task_id=?";
                String[] whereArgs = new String[]
                { "" + task.taskId };
                int affectedRecordCount = db.update(this.tableName, values, whereClause, whereArgs);
                if (affectedRecordCount == 0)
                { // no records is changed
                    String nullColumnHack = null;
                    db.insert(this.tableName, nullColumnHack, values);
                }
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
            db.endTransaction();

            // close database

            db.close();
        }
    }

    /**
     * Updates only the pp column of the task's row, leaving the rest as they were. The segments'
     * toString text is stored, or an empty string when segments is null, and loadTasks hands a
     * non-empty value back to loadSegments, so the two formats have to match. Unlike updateTask
     * there is no insert, so a task with no row gets nothing written.
     */
    public final void saveExtraInfo(MTVideoTask task)
    {
        if (this.contains(task))
        {
            // open database
            SQLiteDatabase db = this.openDatabase();

            // update a record
            
            db.beginTransaction();
            try
            {
                String segments = task.segments != null ? task.segments.toString() : "";

                ContentValues values = new ContentValues();
                values.put("pp", segments);

                String whereClause = "task_id=?";
                String[] whereArgs = new String[]
                { "" + task.taskId };
                db.update(this.tableName, values, whereClause, whereArgs);
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
            db.endTransaction();

            // close database

            db.close();
        }
    }

    /**
     * ArrayList.remove takes out the first element equal to the task and returns whether it found
     * one; only then is the row with that task_id deleted, so a task absent from the list leaves
     * its row in the table.
     */
    public final void deleteTask(MTVideoTask task)
    {
        if (this.remove(task))
        {
            // open database
            SQLiteDatabase db = this.openDatabase();

            // delete a record
            
            db.beginTransaction();
            try
            {
                String whereClause = "task_id=?";
                String[] whereArgs = new String[]
                { "" + task.taskId };
                db.delete(this.tableName, whereClause, whereArgs);
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
            db.endTransaction();

            // close database

            db.close();
        }
    }
}
