/*
 * A read-only description of export settings: output format, delimiters and enclosures, header and
 * encoding, data, query and table names, and insert-commit and compression flags with a row
 * interval.
 */
package oracle.dbtools.restsql.model;

	public interface ExportDetails {
		public boolean header();
		
		public String leftEnclosure();
		
		public String rightEnclosure();
		
		public String format();
		
		public String lineTerminator();
		
		public String delimiter();
		
		public boolean separateDataFile();
		
		public String encoding();
		
		public String dataName();
		
		public boolean isQuerySaved();
		
		public String queryName();
		
		public boolean isDeployCloud();
		
		public String tableName();	
				
		public Number rowInterval();
		
		public boolean isInsertCommit();
		
		public boolean isCompressed();
		

	    public interface Builder {
	         public ExportDetails build();
	    }

	}
