/*
 * Keeps saved postcode entries in a local SQLite database with a single table, zipcode. The
 * constructor builds the helper and opens the database at once. insert, delete and select reopen
 * the database first if it was closed, and they catch and print their own exceptions, so callers
 * get no failure signal. insert skips a zipcode that is already stored, so zcode acts as unique at
 * the application level, although the schema only indexes it. select turns rows back into
 * PostEntity objects.
 */
package kr.co.zentalor.bundlekit.proc;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import kr.co.zentalor.bundlekit.vo.PostEntity;

public class PostCodeDB {
	
	  private static final String DATABASE_NAME = "bundelkit.db";
	  private static final int DATABASE_VERSION = 1;
	  private boolean running = false;
	   
	  private final Context context;
	  private OpenHelper dbHelper;
	  private SQLiteDatabase db;
	  
	  public PostCodeDB(Context _context) {
		  context = _context;
		  dbHelper = new OpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		  open();
	  }
	  
	  public boolean isRunning()                 {return running;}
	  /**
	   * After close, isOpen reports false, so the next insert, delete or select reopens the
	   * database through open().
	   */
	  public void close()                             {Log.d("DB", "**************** [ DB CLOSE ] **********************"); db.close();}
	  public boolean isOpen()                         {return (db == null) ? false : db.isOpen();}
	  
	  /**
	   * SQLiteOpenHelper runs OpenHelper.onCreate on the first getter call when the database file
	   * is new. If the read-only fallback is taken, later writes fail inside the catch blocks of
	   * insert and delete.
	   */
	  public void open() throws SQLiteException { // writable, falls back to read only
		  try 	   {db = dbHelper.getWritableDatabase();}
		  catch (SQLiteException ex) {db = dbHelper.getReadableDatabase();}
		  Log.d("DB", "**************** [ DB OPEN ] **********************");
	  }

	  /**
	   * "R", in any letter case, opens read-only, and any other value uses the writable open with
	   * its fallback. If the readable open fails, db keeps its previous value.
	   */
	  public void open(String RW) throws SQLiteException {
	    if(RW.equalsIgnoreCase("R"))
	    	try {
	    		db = dbHelper.getReadableDatabase();
	    	}catch (SQLiteException ex) {}
	    else 
	    	open();
	  }
	  
	  public void insert(PostEntity entity){
		  String ZIPCODE_TABLE = "zipcode";
		  String[] columns = new String[]{"count(*)"};

		  Cursor cursor = null;
		  try{
			  //open
			  if(!isOpen()){open();}
			  

			  //중복제거
			  int cnt = -1;
			  // count(*) always yields exactly one row, so cnt normally ends up 0 or more. It
			  // stays -1 only if the cursor has no row, and in that case nothing is inserted.
			  cursor = db.query(
					  ZIPCODE_TABLE, //테이블명
					  columns,  		//가져올 컬럼명
					  "zcode=?", 			//where 조건
					  new String[]{entity.getZipcode()}, 	//where 조건 값
					  null, //Group by
					  null, 	//Having
					  null 	//Order by
					  );
			  if(cursor.moveToFirst()) cnt = cursor.getInt(0);
			  
			  // Only a zipcode that is not stored yet is inserted. The same zipcode with a
			  // different address is skipped, and the existing count is logged.
			  if(cnt == 0){
				  String sql = "insert into zipcode (zcode,address,address_eng) values(?,?,?)";
				  Object[] obj = new Object[] { 
						  entity.getZipcode(),
						  entity.getAddress(),
						  entity.getAddressEng()
						  };
					// Values are bound as arguments rather than joined into the SQL text, so
					// quotes inside addresses do not change the statement.
					db.execSQL(sql, obj);
					
					Log.d("DB", "db insert ");
			  }else{
				  Log.d("DB", "db count != 0 :  "+cnt);
			  }
			  
		  }catch(Exception e){
			  e.printStackTrace();
		  }finally{
			  if(cursor != null)
				  cursor.close();
		  }
		  
	  }
	  
	  public void delete(String zipcode){
		  try{
			  if(!isOpen()){open();	}
			    
			  // Removes every row with this zcode. If none match, nothing happens.
			  db.execSQL("delete from zipcode where zcode=?",new String[]{zipcode});
			  
			  Log.d("DB", "db delete ");
		  }catch(Exception e){
			  e.printStackTrace();
		  }
	  }
	  
	  /**
	   * Rows come back in table order, since there is no ORDER BY. An empty table or a failed
	   * query gives null, not an empty array.
	   */
	  public PostEntity[] select(){
		  ArrayList<PostEntity> result = null;
		  Cursor cursor = null;
		  try{
			  //open
			  if(!isOpen()){open();}
			  
			  cursor = db.query(
					  "zipcode", //테이블명
					  new String[]{"zcode","address","address_eng"},  		//가져올 컬럼명
					  null, 			//where 조건
					  null, 	//where 조건 값
					  null, //Group by
					  null, 	//Having
					  null 	//Order by
			  );
			  
			  // This projection always has three columns, so the else branch is reached only when
			  // the cursor is null.
			  if(cursor != null && cursor.getColumnCount() != 0){
				  // An empty table returns null here, and the finally block still closes the
				  // cursor.
				  if(!cursor.moveToFirst()) return null;
				  result = new ArrayList<PostEntity>();
				  
				  do{
					  PostEntity entity = new PostEntity();
					  entity.setZipcode(cursor.getString(0));
					  entity.setAddress(cursor.getString(1));
					  entity.setAddressEng(cursor.getString(2));
					  
					  result.add(entity);
				  }while(cursor.moveToNext());
				  
				  Log.d("DB", "db seelct ");
			  }else{
				  return null;
			  }
		  }catch(Exception e){
			  e.printStackTrace();
		  }finally{
			  if(cursor != null)	cursor.close();
			  
		  }
		  
		  // If an exception is thrown partway through the loop, result keeps the rows read so far.
		  // For example, a failure on the third row returns an array of two entries.
		  return result == null ? null : result.toArray(new PostEntity[0]);
	  }
	  
	  private static class OpenHelper extends SQLiteOpenHelper {
	    public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
	      super(context, name, factory, version);
	      Log.d("DB", "OpenHelper version : "+version+" name: "+name);
	    }
	    
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	      StringBuffer create_sql = new StringBuffer();
	      create_sql.append("CREATE TABLE zipcode( ");
	      // The autoincrement code column is never read or queried here; rows are found by zcode.
	      create_sql.append("\tcode integer primary key AutoIncrement, ");
	      create_sql.append("\tzcode \t\ttext not null, ");
	      create_sql.append("\taddress \ttext null, ");
	      create_sql.append("\taddress_eng\ttext null ");
	      create_sql.append(")");
	      
	      db.execSQL(create_sql.toString());
	      // The index speeds up the zcode lookups in insert and delete. It is not unique, so
	      // duplicates are prevented only by the count check in insert.
	      db.execSQL("CREATE INDEX index_idx1 on zipcode(zcode)");
	      
		  Log.d("DB", "onCreate(SQLiteDatabase db) - open dbVer: " + db.getVersion());
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		  // Only logs, so raising DATABASE_VERSION leaves the existing schema unchanged.
		  Log.d("DB", "onUpgrade dbVer: " + db.getVersion() + " (" + oldVersion+ " > "+newVersion+")");
	    }
	  }
}
