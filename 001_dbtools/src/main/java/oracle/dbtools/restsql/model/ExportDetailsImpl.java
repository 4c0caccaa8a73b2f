/*
 * An immutable ExportDetails whose values come from a mutable Builder. The builder stores boxed
 * and nullable fields so that "unset" means null. The private constructor swaps each null for a
 * default: CSV format, comma delimiter, UTF8 encoding, empty terminators and enclosures, false
 * flags, a row interval of 0, and null for the three names. A builder can be reused, and each
 * build snapshots its current values.
 */
package oracle.dbtools.restsql.model;

public class ExportDetailsImpl implements ExportDetails{
	private final String format;
	private final String lineTerminator;
	private final String leftEnclosure;
	private final String rightEnclosure;
	private final String delimiter;
	private final String encoding;
	private final String dataName;
	private final String queryName;
	private final String tableName;
	
	private final boolean isQuerySaved;
	private final boolean isDeployCloud;
	private final boolean isSeparateDataFile;
	private final boolean header;
	private final boolean isInsertCommit;
	private final boolean isCompressed;
	
	private final Number rowInterval;
	
	private ExportDetailsImpl(ExportDetailsImpl.Builder builder) {		
		// Example: a builder with format unset and delimiter set to ";" yields format "CSV" and
		// delimiter ";".
		this.format = builder.format!=null?builder.format:"CSV";
		this.lineTerminator = builder.lineTerminator!=null? builder.lineTerminator:"";
		this.leftEnclosure = builder.leftEnclosure!=null? builder.leftEnclosure:"";
		this.rightEnclosure = builder.rightEnclosure!=null? builder.rightEnclosure:"";
		// Boxed builder values let an explicit false be told apart from unset, though both end up
		// as false here.
		this.header = builder.header!=null? builder.header.booleanValue():false;
		this.delimiter = builder.delimiter!=null? builder.delimiter:",";
		this.isSeparateDataFile = builder.isSeparateDataFile!=null? builder.isSeparateDataFile.booleanValue():false;
		this.encoding = builder.encoding!=null? builder.encoding:"UTF8";
		// Unlike the other strings, the three name fields stay null when unset, so callers of
		// dataName, queryName and tableName must handle null.
		this.dataName = builder.dataName!=null? builder.dataName:null;
		this.isQuerySaved = builder.isQuerySaved!=null? builder.isQuerySaved.booleanValue():false;
		this.queryName = builder.queryName!=null? builder.queryName:null;
		this.isDeployCloud = builder.isDeployCloud!=null? builder.isDeployCloud.booleanValue():false;	
		this.tableName =  builder.tableName!=null? builder.tableName:null;
		this.isInsertCommit =  builder.isInsertCommit!=null? builder.isInsertCommit.booleanValue():false;
		// Integer 0 is autoboxed as the default Number; a supplied Number is stored as the same
		// reference.
		this.rowInterval =  builder.rowInterval!=null? builder.rowInterval:0;
		this.isCompressed =  builder.isCompressed!=null? builder.isCompressed.booleanValue():false;
	}
		
	@Override
	public boolean header() {
		return this.header;
	}
	
	@Override
	public String leftEnclosure() {
		return this.leftEnclosure;
	}
	
	@Override
	public String rightEnclosure() {
		return this.rightEnclosure;
	}
			
	@Override
	public String format() {
		return this.format;
	}
	
	@Override
	public String lineTerminator() {
		return this.lineTerminator;
	}
	
	@Override
	public String delimiter() {
		return this.delimiter;
	}

	@Override
	public boolean separateDataFile() {
		return this.isSeparateDataFile;
	}
	
	@Override	
	public String encoding() {
		return this.encoding;
	}
	
	@Override
	public String dataName() {
		return this.dataName;
	}
	
	@Override
	public boolean isQuerySaved() {
		return this.isQuerySaved;
	}
	
	@Override
	public String queryName() {
		return this.queryName;
	}
	
	@Override
	public boolean isDeployCloud() {
		return this.isDeployCloud;
	}
	
	@Override
	public String tableName() {
		return this.tableName;
	}
	
	@Override
	public Number rowInterval() {
		return this.rowInterval;
	}
	
	@Override
	public boolean isInsertCommit() {
		return this.isInsertCommit;
	}
	
	@Override
	public boolean isCompressed() {
		return this.isCompressed;
	}

	/**
	 * Setters accept null, which restores the default at build time, and every setter returns this
	 * for chaining.
	 */
	public static class Builder implements ExportDetails.Builder {
		private String format;
		private String lineTerminator;
		private String leftEnclosure;
		private String rightEnclosure;
		private String delimiter;
		private String encoding;
		private String dataName;
		private String queryName;
		private String tableName;
		
		private Boolean isQuerySaved;
		private Boolean isDeployCloud;
		private Boolean isSeparateDataFile;
		private Boolean header;
		private Boolean isInsertCommit;
		private Boolean isCompressed;
		
		private Number rowInterval;
		
		/**
		 * This can be called repeatedly; later setter calls do not change details already built,
		 * because the constructor copies each value into its own final fields.
		 */
		@Override
		public ExportDetails build() {
			return new ExportDetailsImpl(this);
		}
		
		public Builder header(Boolean header) {
			this.header = header;
			return this;
		}
		
		public Builder leftEnclosure(String leftEnclosure) {
			this.leftEnclosure = leftEnclosure;
			return this;
		}
		
		public Builder rightEnclosure(String rightEnclosure) {
			this.rightEnclosure = rightEnclosure;
			return this;
		}
		
		public Builder format(String format) {
			this.format=format;
			return this;
		}

		public Builder lineTerminator(String lineTerminator) {
			this.lineTerminator=lineTerminator;
			return this;
		}
		public Builder delimiter(String delimiter) {
			this.delimiter=delimiter;
			return this;
		}
		
		public Builder separateDataFile(Boolean isSeparateDataFile) {
			this.isSeparateDataFile = isSeparateDataFile;
			return this;
		}
		
		public Builder encoding(String encoding) {
			this.encoding = encoding;
			return this;
		}
		
		public Builder dataName(String dataName) {
			this.dataName = dataName;
			return this;
		}
		
		public Builder isQuerySaved(Boolean isQuerySaved) {
			this.isQuerySaved = isQuerySaved;
			return this;
		}
		
		public Builder queryName(String queryName) {
			this.queryName = queryName;
			return this;
		}
		
		public Builder isDeployCloud(Boolean isDeployCloud) {
			this.isDeployCloud = isDeployCloud;
			return this;
		}	
		
		public Builder tableName(String tableName) {
			this.tableName = tableName;
			return this;
		}	
		
		/**
		 * Any Number subtype is accepted and kept as given, e.g. a Long 1000 stays a Long.
		 */
		public Builder rowInterval(Number rowInterval) {
			 this.rowInterval = rowInterval;
			 return this;
		}
		
		public Builder isInsertCommit(Boolean isInsertCommit) {
			 this.isInsertCommit = isInsertCommit;
			 return this;
		}
		
		public Builder isCompressed(Boolean isCompressed) {
			 this.isCompressed = isCompressed;
			 return this;
		}

	}
}
