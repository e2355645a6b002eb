/*
 * Reads and writes rows of instagram_file, where a row with userImg = 1 is an account's profile
 * image and any other userImg value marks a downloaded file of that account. Each method that
 * reaches the database opens a new DatabaseHelper on MainActivity.activity, runs one statement or
 * query, and closes the database, so no connection is held between calls and MainActivity.activity
 * must be set before any call. Profile image rows carry showStatus and hideStatus, file rows carry
 * the image or video path and likeStatus, and updateTime orders most lists. Several methods exist
 * to cut an account back to a single profile image row.
 */
package com.ixvolix.mediadownloader.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvolix.mediadownloader.MainActivity;
import com.ixvolix.mediadownloader.model.InstaGramItem;

import java.util.ArrayList;
import java.util.List;

public class InstagramFileDao {

    /**
     * Written only by insertImageFile; rows from insertVideoFile keep showStatus NULL.
     */
    private String defaultShowStatus = "1";



    /**
     * Passing userImg 1 makes this an account's profile image row. A null userImg stores NULL,
     * which neither userImg = 1 nor userImg != 1 matches, so such a row appears in no per-account
     * query.
     */
    public void insertImageFile(String username,String accountNumber, String downPath
    ,String imgPath,Integer userImg,int likeStatus,int hideStatus,long updateTime){

        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        // updateTime comes from the caller, while the update methods write
        // System.currentTimeMillis(), so callers must use the same millisecond unit or ordering by
        // updateTime mixes scales.
        wr.execSQL("insert into instagram_file (username,accountNumber,downPath,imgPath,userImg,showStatus,updateTime,likeStatus,hideStatus) values " +
                "(?,?,?,?,?,?,?,?,?);",new Object[]{username,accountNumber,downPath,imgPath,userImg,defaultShowStatus,updateTime,likeStatus,hideStatus});
        wr.close();
    }

    public void insertVideoFile(String username,String accountNumber, String downPath
    ,String videoPath,Integer userImg,int likeStatus,int hideStatus,long updateTime){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        // imgPath and showStatus are not listed, so a video row keeps both NULL.
        wr.execSQL("insert into instagram_file (username,accountNumber,downPath,videoPath,userImg,updateTime,likeStatus,hideStatus) values " +
                "(?,?,?,?,?,?,?,?);",new Object[]{username,accountNumber,downPath,videoPath,userImg,updateTime,likeStatus,hideStatus});
        wr.close();
    }

    public void deleteById(int id){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        wr.execSQL("DELETE FROM instagram_file WHERE id = ?;",new Object[]{id});
        wr.close();

    }

    

    /**
     * Removes every row with this image path, in any account, whether it is a profile image or a
     * file row.
     */
    public void deleteByImgPath(String imgPath){

        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        wr.execSQL("DELETE FROM instagram_file WHERE imgPath = ?;",new Object[]{imgPath});
        wr.close();

    }

    /**
     * count(*) always yields exactly one row, so the loop runs once. A null account returns 0
     * without opening the database.
     */
    public int countOtherFilesByAccount(String accountNumber){
        if(accountNumber == null){
            return 0;
        }

        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        Cursor cursor = wr.rawQuery("select count(*) from instagram_file where userImg != 1 and accountNumber = ?;", new String[]{accountNumber});
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        wr.close();
        return count;
    }

    // Removes the oldest user-image row of every account that has more than one
    public void deleteDuplicateUserImages(){

        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        // Only one row per account goes per call. For example, an account with profile image rows
        // 2, 5 and 8 loses row 2, and a second call removes row 5.
        wr.execSQL("delete from instagram_file where id in " +
               "(select min(id ) from instagram_file where userImg = 1 group by accountNumber having count(accountNumber) > 1);");
        wr.close();
    }

    /**
     * The subquery takes max(id) over this account's user image rows only, and yields nothing when
     * the account has a single one. Then id < NULL matches nothing and no row is deleted. Example:
     * user image rows 3 and 9 delete row 3 and keep row 9, whatever file rows come later.
     */
    public void deleteOldDuplicateByAccount(String accountNumber){

        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        // Unlike deleteDuplicateUserImages, one call removes every older profile image row of the
        // account, not just the oldest one. Both placeholders take the same account.
        wr.execSQL("delete from instagram_file  where accountNumber = ? and userImg = 1  and  id < " +
                "( select max(id) from instagram_file t2 where t2.accountNumber = ? and t2.userImg = 1 group by accountNumber having count(t2.accountNumber) > 1 );",
                new Object[]{accountNumber,accountNumber});
        wr.close();
    }
    /**
     * Returns each account that has more than one profile image row, once per account. Passing
     * each result to deleteOldDuplicateByAccount leaves only the highest-id profile image row for
     * that account.
     */
    public List<String> listDuplicateAccounts(){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        Cursor c =  wr.rawQuery("select s.accountNumber accountNumber from (select count(*) count, * from instagram_file where userImg = 1 group by accountNumber) s where count > 1;",new String[]{});
        List<String> result = new ArrayList<>();
        while (c.moveToNext()){
            result.add(c.getString(0));
        }
        c.close();
        wr.close();
        return result;
    }

    /**
     * Deletes the account's profile image row and all its file rows together.
     */
    public void deleteByAccount(String accountNumber){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        wr.execSQL("DELETE FROM instagram_file WHERE accountNumber = ?;",new Object[]{accountNumber});
        wr.close();
    }

    public void deleteByVideoPath(String videoPath){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        wr.execSQL("DELETE FROM instagram_file WHERE videoPath = ?;",new Object[]{videoPath});
        wr.close();
    }

    /**
     * Setting updateTime to now moves the row to the front of queries ordered by updateTime desc,
     * such as getLatestOtherFile and listRecentFiles.
     */
    public void updateTimeByImgPath(String imgPath){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        wr.execSQL("update instagram_file SET updateTime = ? WHERE imgPath = ?;",new Object[]{System.currentTimeMillis(),imgPath});
        wr.close();
    }

    public void updateTimeByVideoPath(String videoPath){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        wr.execSQL("update instagram_file SET updateTime = ? WHERE videoPath = ?;",new Object[]{System.currentTimeMillis(),videoPath});
        wr.close();
    }

    /**
     * Touches only the account's profile image rows. showStatus is declared varchar, so SQLite's
     * text affinity stores the int 1 as the text '1', which matches what the String overloads
     * write.
     */
    public void updateImgPathAndShowStatus(String accountNumber,String imgPath,int showStatus){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        wr.execSQL("update instagram_file SET imgPath = ?,showStatus = ? WHERE userImg = 1 and accountNumber = ?;",new Object[]{imgPath,showStatus,accountNumber});
        wr.close();
    }



    public void updateShowStatusByAccount(String accountNumber,String showStatus){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        wr.execSQL("update instagram_file SET showStatus = ? WHERE userImg = 1 and accountNumber = ?;",new Object[]{showStatus,accountNumber});
        wr.close();
    }

    /**
     * Like updateShowStatusByAccount, but also sets the profile image row's updateTime, which
     * changes its place in listUserFiles.
     */
    public void updateShowStatusAndTime(String accountNumber,String showStatus,long updateTime){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        wr.execSQL("update instagram_file SET showStatus = ?,updateTime = ? WHERE userImg = 1 and accountNumber = ?;",new Object[]{showStatus,updateTime,accountNumber});
        wr.close();
    }

    public void updateImgPath(int id,String imgPath){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        wr.execSQL("update instagram_file SET imgPath = ? WHERE id = ?;",new Object[]{imgPath,id});
        wr.close();
    }

    public void updateVideoPath(int id,String videoPath){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        wr.execSQL("update instagram_file SET videoPath = ? WHERE id = ?;",new Object[]{videoPath,id});
        wr.close();

    }

    /**
     * Runs the same statement as updateVideoPath.
     */
    public void refreshVideoPath(int id,String videoPath){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        wr.execSQL("update instagram_file SET videoPath = ? WHERE id = ?;",new Object[]{videoPath,id});
        wr.close();

    }

    /**
     * Refreshes updateTime together with the like flag, so listLatestLiked and listLikedVisible
     * put the most recently liked or unliked row first.
     */
    public void updateLikeStatus(int id,int likeStatus){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        wr.execSQL("update instagram_file SET likeStatus = ?,updateTime = ? WHERE id = ?;",new Object[]{likeStatus,System.currentTimeMillis(),id});
        wr.close();

    }

    /**
     * Applies to every row of the account, not only the profile image. Its files therefore drop
     * out of listLikedVisible and countLikedVisible, which require hideStatus = 0.
     */
    public void updateHideStatusByAccount(String accountNumber,int hideStatus){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        wr.execSQL("update instagram_file SET hideStatus = ? WHERE accountNumber = ?;",new Object[]{hideStatus,accountNumber});
        wr.close();

    }


    /**
     * Returns an empty item, not null, when the account has no file rows; null comes back only for
     * a null account. The limit of 1 means the loop sets the paths at most once.
     */
    public InstaGramItem getLatestOtherFile(String accountNumber){
        if(accountNumber == null){
            return null;
        }
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        Cursor cursor = wr.rawQuery("select imgPath,videoPath  from instagram_file where accountNumber = ? and userImg != 1 order by updateTime desc limit 1", new String[]{accountNumber});
        InstaGramItem item = new InstaGramItem();
        while (cursor.moveToNext()) {
            item.setImgPath(cursor.getString(0));
            item.setVideoPath(cursor.getString(1));
        }
        cursor.close();
        wr.close();
        return item;
    }

    public List<InstaGramItem> getOtherFilesByAccount(String accountNumber){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        // No order clause, so the list follows whatever order SQLite returns.
        Cursor cursor = wr.rawQuery("select imgPath,videoPath  from instagram_file where accountNumber = ? and userImg != 1", new String[]{accountNumber});
        List<InstaGramItem> result = new ArrayList<>();

        while (cursor.moveToNext()) {
            InstaGramItem item = new InstaGramItem();
            item.setImgPath(cursor.getString(0));
            item.setVideoPath(cursor.getString(1));
            result.add(item);
        }
        cursor.close();
        wr.close();
        return result;
    }



    public List<InstaGramItem> listFilesByAccount(String accountNumber){
        DatabaseHelper helper = new DatabaseHelper(MainActivity.activity);
        SQLiteDatabase wr = helper.getWritableDatabase();
        // Orders by id desc, so with autoincrement ids the most recently inserted file comes
        // first, whatever its updateTime.
        Cursor cursor = wr.rawQuery("select username,accountNumber,imgPath,videoPath,status,id from instagram_file where userImg != 1 and accountNumber = ? Order by id desc;", new String[]{accountNumber});
        List<InstaGramItem> data = new ArrayList<>();

        while (cursor.moveToNext()) {
            InstaGramItem item = new InstaGramItem();
            item.setUsername(cursor.getString(0));
            item.setAccountNumber(cursor.getString(1));
            item.setImgPath(cursor.getString(2));
            item.setVideoPath(cursor.getString(3));
            item.setStatus(cursor.getString(4));
            item.setId(cursor.getInt(5));
            data.add(item);
        }
        cursor.close();
        wr.close();
        return data;
    }

    /**
     * Returns a list of zero or one item: the visible liked row with the latest updateTime across
     * all accounts. updateTime is selected but not copied into the item.
     */
    public List<InstaGramItem> listLatestLiked(){
        DatabaseHelper helper = new DatabaseHelper(MainActivity.activity);
        SQLiteDatabase wr = helper.getWritableDatabase();
        Cursor cursor = wr.rawQuery("select imgPath,videoPath,updateTime from instagram_file where likeStatus = 1 and hideStatus = 0 order by updateTime desc LIMIT 1;", new String[]{});
        List<InstaGramItem> data = new ArrayList<>();

        while (cursor.moveToNext()) {
            InstaGramItem item = new InstaGramItem();
            item.setImgPath(cursor.getString(0));
            item.setVideoPath(cursor.getString(1));
            data.add(item);
        }
        cursor.close();
        wr.close();
        return data;
    }

    public int countLikedVisible(){

        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        // SQLite treats == the same as =.
        Cursor cursor = wr.rawQuery("select count(*) from instagram_file where likeStatus = 1 and hideStatus == 0;", new String[]{});
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        wr.close();
        return count;
    }

    /**
     * Returns 0 when no row has this path; AUTOINCREMENT ids start at 1, so 0 is never a real id.
     * If several rows share the path, the last row read wins.
     */
    public int getIdByVideoPath(String videoPath){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        Cursor cursor = wr.rawQuery("select id from instagram_file where videoPath = ?", new String[]{videoPath});
        int id = 0;
        while (cursor.moveToNext()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        wr.close();
        return id;
    }


    // With a limit: takes the most recent rows, then returns them oldest first
    public List<InstaGramItem> listRecentFiles(String accountNumber,String limit){
        // A null account gives null here, while the other list methods give an empty list when
        // nothing matches.
        if(accountNumber == null){
            return null;
        }

        DatabaseHelper helper = new DatabaseHelper(MainActivity.activity);
        String sql;
        String[] params;
        // Without a limit, all file rows come back newest first.
        if(limit == null){
            params = new String[]{accountNumber};
            sql = "select username,accountNumber,imgPath,videoPath,status,downPath,id,likeStatus,id from instagram_file where userImg != 1 and accountNumber = ? Order by updateTime desc;";
        }else {
            params = new String[]{accountNumber, String.valueOf(limit)};
            // The inner query keeps updateTime so the outer query can sort again. Example: with
            // limit "3" and updateTime values 10, 20, 30 and 40, the inner query keeps 40, 30 and
            // 20 and the outer query returns them as 20, 30, 40.
            sql = "select username,accountNumber,imgPath,videoPath,status,downPath,id,likeStatus,id from (select username,accountNumber,imgPath,videoPath,status,downPath,id,updateTime,likeStatus from instagram_file where userImg != 1 and accountNumber = ? order by updateTime desc limit ?) s order by s.updateTime asc;";
        }

        SQLiteDatabase wr = helper.getWritableDatabase();
        Cursor cursor = wr.rawQuery(sql, params);
        List<InstaGramItem> data = new ArrayList<>();

        while (cursor.moveToNext()) {
            InstaGramItem item = new InstaGramItem();
            item.setUsername(cursor.getString(0));
            item.setAccountNumber(cursor.getString(1));
            item.setImgPath(cursor.getString(2));
            item.setVideoPath(cursor.getString(3));
            item.setStatus(cursor.getString(4));
            item.setDownPath(cursor.getString(5));
            item.setId(cursor.getInt(6));
            item.setLikeStatus(cursor.getInt(7));
            item.setId(cursor.getInt(8));
            data.add(item);
        }
        cursor.close();
        wr.close();
        return data;
    }

    /**
     * Lists liked rows from every account whose hideStatus is 0, latest like change first.
     */
    public List<InstaGramItem> listLikedVisible(){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        Cursor cursor = wr.rawQuery("select username,accountNumber,imgPath,videoPath,status,downPath,id,likeStatus from instagram_file where likeStatus = 1 and hideStatus = 0 order by updateTime desc;", new String[]{});
        List<InstaGramItem> data = new ArrayList<>();

        while (cursor.moveToNext()) {
            InstaGramItem item = new InstaGramItem();
            item.setUsername(cursor.getString(0));
            item.setAccountNumber(cursor.getString(1));
            item.setImgPath(cursor.getString(2));
            item.setVideoPath(cursor.getString(3));
            item.setStatus(cursor.getString(4));
            item.setDownPath(cursor.getString(5));
            item.setId(cursor.getInt(6));
            item.setLikeStatus(cursor.getInt(7));
            data.add(item);
        }
        cursor.close();
        wr.close();
        return data;
    }

    public List<InstaGramItem> listUserFiles(){

        List<InstaGramItem> data = new ArrayList<>();

        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        // Hidden accounts are filtered in Java below, not in SQL.
        Cursor cursor = wr.rawQuery("select username,accountNumber,imgPath,status,showStatus,hideStatus,id from instagram_file where userImg = 1 order by updateTime desc", new String[]{});

        while (cursor.moveToNext()) {
            InstaGramItem item = new InstaGramItem();
            String username = cursor.getString(0);

            item.setUsername(username);
            item.setAccountNumber(cursor.getString(1));
            item.setUsername(username);
            item.setImgPath(cursor.getString(2));
            item.setStatus(cursor.getString(3));
            item.setShowStatus(cursor.getString(4));
            int hideStatus = cursor.getInt(5);
            item.setId(cursor.getInt(6));
            // Any hideStatus other than 1 keeps the row, so a NULL read by getInt as 0 is kept
            // too.
            if(hideStatus!=1){
                data.add(item);
            }
        }
        cursor.close();
        wr.close();
        return data;
    }

    public List<InstaGramItem> listHiddenUserAccounts(){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        List<InstaGramItem> data = new ArrayList<>();
        // Lists profile image rows of hidden accounts, newest updateTime first; id and hideStatus
        // are not set on the items.
        Cursor cursor = wr.rawQuery("select username,accountNumber,imgPath,status,showStatus from instagram_file where userImg = 1 and hideStatus = 1 order by updateTime desc", new String[]{});

        while (cursor.moveToNext()) {
            InstaGramItem item = new InstaGramItem();
            String username = cursor.getString(0);
            item.setUsername(username);
            item.setAccountNumber(cursor.getString(1));
            item.setUsername(username);
            item.setImgPath(cursor.getString(2));
            item.setStatus(cursor.getString(3));
            item.setShowStatus(cursor.getString(4));
            data.add(item);
        }
        cursor.close();
        wr.close();
        return data;
    }

    public List<InstaGramItem> listHiddenUserImages(){
        List<InstaGramItem> data = new ArrayList<>();
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        // Returns the same rows and fields as listHiddenUserAccounts.
        Cursor cursor = wr.rawQuery("select username,accountNumber,imgPath,status,showStatus from instagram_file where userImg = 1 and hideStatus = 1 order by updateTime desc", new String[]{});

        while (cursor.moveToNext()) {
            InstaGramItem item = new InstaGramItem();
            item.setUsername(cursor.getString(0));
            item.setAccountNumber(cursor.getString(1));
            item.setImgPath(cursor.getString(2));
            item.setStatus(cursor.getString(3));
            item.setShowStatus(cursor.getString(4));
            data.add(item);
        }
        cursor.close();
        wr.close();
        return data;
    }

    /**
     * Counts rows of the account, of any userImg value, that already have this image path. A null
     * account returns 0 without a query.
     */
    public Integer countByAccountAndImg(String accountNumber,String imgPath){
        if(accountNumber == null){
            return 0;
        }
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        Cursor cursor = wr.rawQuery("select count(*) from instagram_file where accountNumber = ? and imgPath = ?", new String[]{accountNumber,imgPath});
        cursor.getCount();
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        wr.close();
        return count;
    }

    public Integer countByAccountAndVideo(String accountNumber,String videoPath){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        // Counts rows of the account, of any userImg value, that have this video path.
        Cursor cursor = wr.rawQuery("select count(*) from instagram_file where accountNumber = ? and videoPath = ?", new String[]{accountNumber,videoPath});
        cursor.getCount();
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        wr.close();
        return count;
    }

    public Integer countUserFiles(String accountNumber){
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        // Counts the account's profile image rows; a result above 1 means the duplicate cleanup
        // methods have rows to remove.
        Cursor cursor = wr.rawQuery("select count(*) from instagram_file where accountNumber = ? and userImg = 1", new String[]{accountNumber});
        cursor.getCount();
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        wr.close();
        return count;
    }

    /**
     * Runs the same count as countUserFiles, but returns 0 for a null account without opening the
     * database.
     */
    public int countUserImagesForAccount(String accountNumber){
        if(accountNumber == null){
            return 0;
        }

        int count = 0;
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        Cursor cursor = wr.rawQuery("select count(*) from instagram_file where userImg = 1 and accountNumber = ?", new String[]{accountNumber});
        cursor.getCount();
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        wr.close();
        return count;
    }

    /**
     * Returns 0 when the account has no profile image row. With several profile image rows, the
     * last one read decides the result.
     */
    public int getHideStatus(String accountNumber){
        if(accountNumber == null){
            return 0;
        }
        int hideStatus = 0;
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        Cursor cursor = wr.rawQuery("select hideStatus from instagram_file where  userImg = 1 and accountNumber = ?", new String[]{accountNumber});

        while (cursor.moveToNext()) {
            hideStatus = cursor.getInt(0);
        }
        cursor.close();
        wr.close();
        return hideStatus;
    }




    /**
     * A null account gives an empty string, but an account with no profile image row gives null,
     * so callers must handle both. With duplicate rows, the last imgPath read is returned.
     */
    public String getUserImgPath(String accountNumber){
        if(accountNumber == null){
            return "";
        }
        SQLiteDatabase wr = new DatabaseHelper(MainActivity.activity).getWritableDatabase();
        Cursor cursor = wr.rawQuery("select imgPath  from instagram_file where accountNumber = ? and userImg == 1", new String[]{accountNumber});
        String data = null;
        while (cursor.moveToNext()) {
            data = cursor.getString(0);
        }
        cursor.close();
        wr.close();
        return data;
    }
}
