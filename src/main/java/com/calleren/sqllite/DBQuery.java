package com.calleren.sqllite;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a query in which each '?' is replaced, in order, by the parameters added.
 */
public class DBQuery {

	private String sql;
	private List<String> parameters;
	
	/**
	 * Use '?' for parameters in the query.
	 */
	public DBQuery(String sql){
		this.sql=sql;
		this.parameters=new ArrayList<String>();
	}
	
	/**
	 * Add an int parameter for the query (the next parameter) 
	 */
	public void setInt(int value){
		// Parameters are consumed in the order they are added; the first one added fills the first
		// '?'.
		parameters.add(""+value);
	}
	
	/**
	 * Add a long parameter for the query (the next parameter)
	 */
	public void setLong(long value){
		parameters.add(""+value);
	}
	

	/**
	 * Add a string parameter for the query (the next parameter), quoted and with single quotes escaped
	 */
	public void setString(String value){
		// A null value becomes the quoted text 'null', not SQL NULL.
		parameters.add("'"+String.valueOf(value).replace("'", "''")+"'");
	}
	
	
	
	/**
	 * Returns final evaluated query
	 */
	public String getQueryToExecute(){
		String tempSql=sql;
		String parsedSql="";
		for(String param:parameters){
			// Only the text after the last replacement is searched, so a '?' inside an inserted
			// value is never replaced again.
			int pos=tempSql.indexOf("?");
			// Extra parameters beyond the number of '?' are ignored; unfilled '?' stay in the
			// result.
			if(pos>-1){
				parsedSql=parsedSql+tempSql.substring(0, pos)+param;
				tempSql=tempSql.substring(pos+1);
			}
		}
		parsedSql=parsedSql+tempSql;
		return parsedSql;
	}
}
