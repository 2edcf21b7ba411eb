/*
 * Holds one table's creation SQL and optional migration pairs for DataBaseHelper. Update statement
 * j is paired with column name j and runs only when that column is absent. The two-argument
 * constructor leaves both arrays null, which means no migration.
 */
package com.brivovia.payment.lib.database;

public class CreateUpdateSql {

	private String _tableName;
	private String _createSql;
	private String[] _updateSqlArray;
	private String[] _updateColumnNameArray;
	
	public CreateUpdateSql(String table,String createSql,String[] updateSqlArray,String[] updateColumnNameArray){
		_createSql = createSql;
		_tableName = table;
		_updateSqlArray = updateSqlArray;
		_updateColumnNameArray = updateColumnNameArray;
	}

	public CreateUpdateSql(String table,String createSql){
		_tableName = table;
		_createSql = createSql;
	}


	public String getTableName(){
		return _tableName;
	}
	
	public String getCreateSql(){
		return _createSql;
	}
	
	public String[] getUpdateSqlArray(){
		return _updateSqlArray;
	}
	
	public String[] getUpdateColumnNameArray(){
		return _updateColumnNameArray;
	}
}
